/*
 * Drives every menu-side screen of the game on one full-screen canvas: the loading bar and logo
 * splashes, intro, main menu, mission select, paged help, story and about text, the high-score
 * table, the end-of-level and score-submission screens, and the pause menu. The shared static
 * UrbanCombat_N60.screen code chooses what paint draws. keyPressed and handleSelect change that
 * code, and several paint cases change it too, so many transitions take effect on the next
 * repaint, which advanceAnimation requests. Hand-offs to the game canvas, score entry and
 * high-score display go through midlet.display.setCurrent. parseConfig fills the name and score
 * table and stageCount, which bounds the mission list.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuCanvas extends FullCanvas
{
   /**
    * Supplies the screen size, font, display, sound setting and the other canvases that this menu
    * switches to.
    */
   UrbanCombat_N60 midlet;
   
   /**
    * Page count of the last text drawn by drawPagedText; each call recomputes it.
    */
   int pageCount;
   
   Image loadingImage;
   Image introImage;
   Image btnSelectedImage;
   Image btnNormalImage;
   Image bottomBarImage;
   Image menuBackgroundImage;
   
   public int animTimer;
   /**
    * Current page for drawPagedText, 1-based once clamped; the up and down keys change it and
    * handleSelect resets it to 0.
    */
   public int page;
   
   /**
    * Frame counter for the loading bar and logo splashes. It grows by 5 per painted frame and
    * resets to 0 at 120, so it stays within byte range (at most 127) and one cycle lasts 24
    * frames.
    */
   byte progress;
   
   /**
    * Set when a game is paused (screen 15) and cleared when a new game starts; while set, screen
    * 20 returns straight to the game canvas instead of showing the briefing.
    */
   boolean resumeAvailable;
   
   /**
    * Six name and score slots filled by parseConfig; the table on screen 23 lists the first five,
    * and keyPressed writes the finished total into slot 5.
    */
   String names[] = {"A", "B", "C", "D", "E", "F"};
   int scores[] = {0, 0, 0, 0, 0, 0};
   
   /**
    * Entry 0 is relabelled "Boshlash", "Davomidan" or "Boshqattan" by the transition screens, and
    * handleSelect picks its action by that text; entry 2 toggles between the two sound labels.
    */
   String mainMenuItems[] = {"Boshlash", "Qo'llanma", "Ovoz bor", "Achkolar", "Dunyo achkosi", "O'yin haqida", "Chiqish"};
   String missionNames[] = {"Subway Strike", "Oil Depot Raid", "Mall Mayhem", "Embassy Assault"};
   String pauseMenuItems[] = {"Davomidan", "Yangi o'yin", "Bosh menyu", "Chiqish"};
   
   /**
    * Shared buffer for whichever paged text screen is painted; each such case assigns it anew
    * before drawing.
    */
   String helpLines[];
   
   /**
    * nextScreen is set to 2 whenever control passes to the game canvas and to 0 by the return
    * transitions; the score table on screen 23 draws only while it is 0.
    */
   int menuIndex, pauseIndex, nextScreen, missionIndex;
   /**
    * Highest selectable mission index, taken from the last character of the string given to
    * parseConfig.
    */
   int stageCount;
   
   public MainMenuCanvas(UrbanCombat_N60 midlet)
   {
      this.midlet = midlet;
      
      // All images load in one try block, so a failure leaves that image and every later one null,
      // and the exception is only printed.
      try
      {
         menuBackgroundImage = Image.createImage("/menu.png");
         
         introImage = Image.createImage("/intro.png");
         Image.createImage("/gf.png");
         Image.createImage("/gs.png");
         
         loadingImage = Image.createImage("/loading.gif");
         
         bottomBarImage = Image.createImage("/p.png");
         btnNormalImage = Image.createImage("/btn1.png");
         btnSelectedImage = Image.createImage("/btn2.png");
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Drops the menu image references and asks for garbage collection so that memory can be reused;
    * bottomBarImage stays loaded. reloadImages must run before the menu screens draw these images
    * again.
    */
   public final void releaseImages() 
   {
      menuBackgroundImage = null;
      btnSelectedImage = null;
      btnNormalImage = null;
      introImage = null;
      loadingImage = introImage = null;
      
      System.gc();
   }
   
   /**
    * Calls gameCanvas.unloadImages first, then recreates the background and both button images.
    * introImage is not restored here, which is why screens 17 and 18 load their own picture
    * afterwards. Errors are printed and leave the failed images null.
    */
   private void reloadImages()
   {
      midlet.gameCanvas.unloadImages();
      try
      {
         menuBackgroundImage = Image.createImage("/menu.png");
         
         btnNormalImage = Image.createImage("/btn1.png");
         btnSelectedImage = Image.createImage("/btn2.png");
      }
      catch(Exception e)
      {
         System.out.println("Error in image loading"+ e);
      }
   }
   
   /**
    * Besides drawing, several cases are one-frame transitions: they load images, change the screen
    * code, relabel menu entries or switch the displayed canvas. Their effect therefore depends on
    * paint being called. Screen codes with no case show only the black clear.
    */
   public final void paint(Graphics g)
   {
      g.setFont(midlet.font);
      
      g.setColor(0, 0, 0);
      // Clears a fixed 250 by 250 area to black before any screen draws, whatever the actual
      // screen size.
      g.fillRect(0, 0, 250, 250);
      
      switch (UrbanCombat_N60.screen)
      {
         case 0: 
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            
            g.drawImage(loadingImage, midlet.screenWidth/2, midlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
            
            // loading bar
            g.setColor(255, 255, 255);
            g.fillRect((midlet.screenWidth/2)-60, midlet.screenHeight-20, 120, 10);
            g.setColor(255, 0, 0);
            // Each frame widens the red bar by 5 pixels along its 120-pixel track. After 24 frames
            // progress reaches 120, and splash.mode picks the next screen: 0 goes straight to the
            // intro, 1 shows the logo splash (8888) first.
            progress+=5;
            g.fillRect((midlet.screenWidth/2)-60, midlet.screenHeight-20, progress, 10);
            g.setColor(0, 0, 0);
            g.drawRect((midlet.screenWidth/2)-60, midlet.screenHeight-20, 120, 10);
            
            if(progress >= 120)
            {
               progress = 0;
               
               switch (midlet.splash.mode)
               {
                  case 0: 
                     UrbanCombat_N60.screen = 1;
                     break;
                  case 1: 
                     UrbanCombat_N60.screen = 8888;
                     break;
               }
            }
            
            break;
         case 1: 
            try
            {
               // Music start is tried on every repaint of the intro; any exception, including one
               // from a null player, is ignored.
               midlet.player.start();
            }
            catch(Exception e){}
            
            g.drawImage(introImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            
            break;
         case 2: 
            try
            {
               // Stopping the music is likewise tried on every main-menu frame, with errors
               // ignored.
               midlet.player.stop();
            }
            catch(Exception e){}
            
            g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            // Buttons are 31 pixels apart, starting at screenHeight/6 + 35. On a 208-pixel-high
            // screen, entry 0 sits at 69 and entry 1 at 100, each label 6 pixels below its button
            // top. The selected entry uses the second button image.
            for(int i=0; i<mainMenuItems.length; i++)
            {
               if(i == menuIndex)
               {
                  g.drawImage(btnSelectedImage, midlet.screenWidth/2, ((midlet.screenHeight/6)-6) + (i*31) + 41, Graphics.TOP|Graphics.HCENTER);
                  g.setColor(255, 0, 0);
               }
               else
               {
                  g.drawImage(btnNormalImage, midlet.screenWidth/2, ((midlet.screenHeight/6)-6) + (i*31) + 41, Graphics.TOP|Graphics.HCENTER);
               }
               TextDraw.drawStyledText(g, mainMenuItems[i], (midlet.screenWidth/2), ((midlet.screenHeight/6)-6) + (i*31) + 47, Graphics.TOP|Graphics.LEFT, 0, TextDraw.accentStyle);
            }
            break;
         case 3: 
            g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            
            // Mission buttons start at screenHeight/4 + 14 and labels at screenHeight/4 + 20,
            // again 31 pixels apart.
            for(int i=0; i<missionNames.length; i++)
            {
               g.drawImage(i == missionIndex ? btnSelectedImage : btnNormalImage, midlet.screenWidth/2, ((midlet.screenHeight/4)-6) + (i*31) + 20, Graphics.TOP|Graphics.HCENTER);
               TextDraw.drawStyledText(g, missionNames[i], 
                       midlet.screenWidth/2,
                       ((midlet.screenHeight/4)) + (i*31) + 20, 
                       Graphics.TOP|Graphics.LEFT, 
                       0, TextDraw.accentStyle);
            }
            
            break;
         case 999: 
            // Busy screen (999) shown while the game canvas loads.
            drawBusyText(g);
            break;
         case 9: 
            // Screens 9 and 10 draw the same way; introImage holds the picture loaded by
            // transition 17 or 18. The selection key moves 9 to the score summary (99) and 10 to
            // the submit dialog (13).
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(introImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            g.drawImage(bottomBarImage, midlet.screenWidth/2, midlet.screenHeight-4, Graphics.BOTTOM|Graphics.HCENTER);
            
            break;
         case 10: 
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(introImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            g.drawImage(bottomBarImage, midlet.screenWidth/2, midlet.screenHeight-4, Graphics.BOTTOM|Graphics.HCENTER);
            
            break;
         case 13: 
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            // Submit-score dialog. "Ha(*)" and "Yo'q(#)" match the '*' and '#' branches in
            // keyPressed, and the seven lines fill one page of seven.
            helpLines = new String[]{"Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"};
            drawPagedText(g, helpLines, 65, 7);
            
            TextDraw.drawText(g, "Yo'q(#)", 
                    midlet.screenWidth-25, 
                    midlet.screenHeight-15, 
                    Graphics.TOP|Graphics.LEFT);
            
            TextDraw.drawText(g, "Ha(*)", 
                    35, 
                    midlet.screenHeight-15, 
                    Graphics.TOP|Graphics.LEFT);
            
            break;
         case 15: 
            // Entry into the pause menu: shows the busy text, restores the menu images, relabels
            // entry 0 "Davomidan" so the main menu offers resume, and opens the pause menu (100)
            // with its first entry selected.
            drawBusyText(g);
            
            reloadImages();
            
            mainMenuItems[0] = "Davomidan";
            
            resumeAvailable = true;
            
            pauseIndex = 0;
            UrbanCombat_N60.screen = 100;
            nextScreen = 0;
            midlet.display.setCurrent(midlet.mainMenu);
            
            break;
         case 16: 
            // Relabels entry 0 "Boshqattan" and opens the submit-score dialog (13).
            drawBusyText(g);
            
            reloadImages();
            
            mainMenuItems[0] = "Boshqattan";
            
            UrbanCombat_N60.screen = 13;
            nextScreen = 0;
            midlet.display.setCurrent(midlet.mainMenu);
            
            break;
         case 17: 
            // Transitions 17 and 18 differ only in the picture loaded into introImage and the end
            // screen chosen, 9 or 10.
            drawBusyText(g);
            
            reloadImages();
            try
            {
               introImage = Image.createImage("/gf.png");
            }
            catch(Exception e)
            {
               System.out.println("Error in image loading"+ e);
            }
            
            mainMenuItems[0] = "Boshqattan";
            nextScreen = 0;
            UrbanCombat_N60.screen = 9;
            
            midlet.display.setCurrent(midlet.mainMenu);
            break;
         case 18: 
            drawBusyText(g);
            
            reloadImages();
            try
            {
               introImage = Image.createImage("/gs.png");
            }
            catch(Exception e)
            {
               System.out.println("Error in image loading"+ e);
            }
            
            mainMenuItems[0] = "Boshqattan";
            nextScreen = 0;
            UrbanCombat_N60.screen = 10;
            
            midlet.display.setCurrent(midlet.mainMenu);
            
            break;
         case 20: 
            // With a paused game pending, screen 20 hands straight back to the game canvas.
            // Otherwise it shows the briefing, whose 15 lines fit on one page of 17.
            if(resumeAvailable)
            {
               nextScreen = 2;
               
               midlet.display.setCurrent(midlet.gameCanvas);
            }
            else
            {
               g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
               helpLines = new String[]{"Sustained urban combat", "operations have drawn", "your squad into a", "prolonged fight for", "control of the city.", "The enemy is well", "entrenched, hitting", "back with surprise", "raids in highly", "populated areas putting", "non combatants at risk.", "U have been entrusted", "with the duty of retaking", "the city with minimum", "collateral damage."};
               drawPagedText(g, helpLines, 95, 17);
               g.drawImage(bottomBarImage, midlet.screenWidth/2, midlet.screenHeight-4, Graphics.BOTTOM|Graphics.HCENTER);
            }
            break;
         case 21: 
            // Controls help: five lines shown as one page of five below the "Qo'llanma" title.
            helpLines = new String[]{"Tugma/", "Left-Right -Up-Down", "keys: Surveillance", "or locking on target", "Fire/5: To shoot"};
            
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            
            g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            
            drawPagedText(g, helpLines, 120, 5);
            TextDraw.drawStyledText(g, "Qo'llanma", 
                    midlet.screenWidth/2, 
                    90, 
                    Graphics.TOP|Graphics.LEFT, 
                    0, 
                    TextDraw.accentStyle);
            
            break;
         case 23: 
            // The score table draws only while nextScreen is 0; otherwise only the black clear
            // shows.
            if(nextScreen == 0)
            {
               int start = 140;
               
               g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
               TextDraw.drawStyledText(g, "Achkolar", 
                       midlet.screenWidth/2, 
                       90, 
                       Graphics.TOP|Graphics.LEFT, 
                       0, 
                       TextDraw.accentStyle);
               drawOutlinedText(g, "TOP 5", 30, 120, 85, 90, 121, 255, 246, 0);
               drawOutlinedText(g, "Ism", 75, 120, 85, 90, 121, 255, 246, 0);
               drawOutlinedText(g, "Achko", 145, 120, 85, 90, 121, 255, 246, 0);
               
               // Five rows, for slots 0 to 4, start at y 140 and sit 20 pixels apart, each with a
               // separator 3 pixels above it; slot 5 is not listed.
               for(int i=0; i<scores.length-1; i++, start+=20)
               {
                  g.setColor(255, 246, 0);
                  g.drawLine(10, start-3, midlet.screenWidth-10, start-3);
                  drawOutlinedText(g, ""+(i+1), 30, start+1, 85, 90, 121, 255, 246, 0);
                  drawOutlinedText(g, ""+names[i], 75, start+1, 85, 90, 121, 255, 246, 0);
                  drawOutlinedText(g, ""+scores[i], 145, start+1, 85, 90, 121, 255, 246, 0);
               }
            }
            break;
         case 24: 
            // Six lines on one page of six. "Orqaga" matches the '#' branch, which returns to the
            // main menu, and "Davomidan" matches the '*' branch, which opens the high-score
            // display.
            helpLines = new String[]{"Retrieval of", "Dunyo achkosi", "will depend on", "carrier networks", "and handset", "compatibility"};
            g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            
            drawPagedText(g, helpLines, 120, 6);
            TextDraw.drawStyledText(g, "Dunyo achkosi", 
                    (midlet.screenWidth/2), 
                    90, 
                    Graphics.TOP|Graphics.LEFT, 
                    0, 
                    TextDraw.accentStyle);
            
            TextDraw.drawText(g, "Orqaga", 
                    midlet.screenWidth-25, 
                    midlet.screenHeight-15, 
                    Graphics.TOP|Graphics.LEFT);
            
            TextDraw.drawText(g, "Davomidan", 
                    35, 
                    midlet.screenHeight-15, 
                    Graphics.TOP|Graphics.LEFT);
            
            break;
         case 25: 
            helpLines = new String[]{"Did you know that", "Pufferfish is a fatal delicacy?", "Now experience the same", "heart pounding ", "but yet deliciously", "prepared menu of games", "@ www.gamestudio.example.", "What are you waiting for?", "Get Hooked!"};
            g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            TextDraw.drawStyledText(g, "O'yin haqida", 
                    ((midlet.screenWidth/2)), 
                    90, 
                    Graphics.TOP|Graphics.LEFT, 
                    0, 
                    TextDraw.accentStyle);
            // The nine lines fit one page of nine.
            drawPagedText(g, helpLines, 120, 9);
            break;
         case 26: 
            // Exit happens inside paint: on the first frame painted with code 26 the splash
            // resources are released and the MIDlet destroys itself.
            midlet.splash.release();
            
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            
            break;
         case 99: 
            g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            TextDraw.drawText(g, "Achkolar", 
                    (midlet.screenWidth/2), 
                    ((midlet.screenHeight/2)-25), 
                    Graphics.TOP|Graphics.LEFT);
            // The score summary reads levelScore and totalScore directly from the game canvas.
            TextDraw.drawText(g, "Yo'l achkosi: "+midlet.gameCanvas.levelScore, 
                    (midlet.screenWidth/2), 
                    ((midlet.screenHeight/2)), 
                    Graphics.TOP|Graphics.LEFT);
            TextDraw.drawText(g, "Jami achko: "+midlet.gameCanvas.totalScore, 
                    (midlet.screenWidth/2), 
                    ((midlet.screenHeight/2)+15), 
                    Graphics.TOP|Graphics.LEFT);
            g.drawImage(bottomBarImage, midlet.screenWidth/2, midlet.screenHeight-4, Graphics.BOTTOM|Graphics.HCENTER);
            
            break;
         case 100: 
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(menuBackgroundImage, midlet.screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
            for(int i=0; i<pauseMenuItems.length; i++)
            {
               g.drawImage(i == pauseIndex ? btnSelectedImage : btnNormalImage, midlet.screenWidth/2, ((midlet.screenHeight/4)-6) + (i*31) + 20, Graphics.TOP|Graphics.HCENTER);
               
               TextDraw.drawStyledText(g, pauseMenuItems[i], (midlet.screenWidth/2), ((midlet.screenHeight/4)) + (i*31) + 20, Graphics.TOP|Graphics.LEFT, 0, TextDraw.accentStyle);
            }
            break;
         // Logo splash: after 24 frames it moves to the intro (1) and adds one to
         // splash.shownCount. Screen 88888 works the same but goes on to the briefing (20) and is
         // used when a new game starts in splash mode 1.
         case 8888: 
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(midlet.splash.logoImage, midlet.screenWidth/2, midlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
            
            progress+=5;
            if(progress >= 120)
            {
               progress = 0;
               UrbanCombat_N60.screen = 1;
               midlet.splash.shownCount++;
            }
            
            break;
         case 88888: 
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.drawImage(midlet.splash.logoImage, midlet.screenWidth/2, midlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
            
            progress+=5;
            if(progress >= 120)
            {
               progress = 0;
               UrbanCombat_N60.screen = 20;
               midlet.splash.shownCount++;
            }
            
            break;
      }
   }
   
   public final void advanceAnimation() 
   {
      // Cycles animTimer through 0 to 100 and requests a repaint; repeated calls are what advance
      // the loading bar, the splashes and the transition cases in paint.
      animTimer = (animTimer < 100) ? animTimer+1 : 0;
      repaint();
   }
   
   /**
    * While true, the selection key and up/down navigation are ignored.
    */
   boolean inputLocked;
   /**
    * Set when the '*' key passes from a dialog to score entry; cleared when '#' declines
    * submission.
    */
   boolean dialogOpen;
   
   public final void keyPressed(int keyCode) 
   {
      // 35, 42, 53, 50 and 56 are the character codes of '#', '*', '5', '2' and '8'; each negative
      // code shares a branch with one of them.
      switch(keyCode)
      {
         case -7:
         case 35:
            // On the world-score screen this key returns to the main menu; on the submit dialog it
            // declines submission.
            if(UrbanCombat_N60.screen == 24)
            {
               UrbanCombat_N60.screen = 2;
            }
            else if(UrbanCombat_N60.screen == 13)
            {
               dialogOpen = false;
               
               // The finished total replaces the parsed sixth entry in slot 5.
               scores[5] = midlet.gameCanvas.totalScore;
               
               // a score below all of the top five goes straight back to the main menu
               if(((midlet.gameCanvas.totalScore < scores[0]) && (midlet.gameCanvas.totalScore < scores[1]) && (midlet.gameCanvas.totalScore < scores[2]) && (midlet.gameCanvas.totalScore < scores[3]) && (midlet.gameCanvas.totalScore < scores[4])))
               {
                  UrbanCombat_N60.screen = 2;
                  midlet.display.setCurrent(midlet.mainMenu);
               }
               else 
               {
                  midlet.display.setCurrent(midlet.scoreEntry);
               }
            }
            break;
         case -6:
         case 42:
            if (UrbanCombat_N60.screen == 24)
            {
               // Opens the high-score display with its timer at 1. The screen code is now 12, so
               // the handleSelect call below matches no branch and only resets page.
               UrbanCombat_N60.screen = 12;
               midlet.highScore.timer = 1;
               midlet.display.setCurrent(midlet.highScore);
            }
            else if (UrbanCombat_N60.screen == 11)
            {
               dialogOpen = true;
               midlet.display.setCurrent(midlet.scoreEntry);
            }
            else if (UrbanCombat_N60.screen == 13)
            {
               dialogOpen = true;
               midlet.display.setCurrent(midlet.scoreEntry);
            }
            
            // The end and dialog screens 10, 7, 13 and 11 stop here, so selection logic does not
            // run on them.
            if(UrbanCombat_N60.screen == 10 || UrbanCombat_N60.screen == 7 || UrbanCombat_N60.screen == 13 || UrbanCombat_N60.screen == 11)
            {
               break;
            }
            
            handleSelect();
            break;
         case -5:
         case 53:
            // The selection key ignores 7, 13 and 11, moves 10 to the submit dialog and 9 to the
            // score summary, and runs handleSelect on every other screen.
            if(inputLocked)
            {
               break;
            }
            else if(UrbanCombat_N60.screen == 10 || UrbanCombat_N60.screen == 7 || UrbanCombat_N60.screen == 13 || UrbanCombat_N60.screen == 11 || UrbanCombat_N60.screen == 9)
            {
               if(UrbanCombat_N60.screen == 10)
               {
                  UrbanCombat_N60.screen = 13;
                  midlet.display.setCurrent(midlet.mainMenu);
               }
               else if(UrbanCombat_N60.screen == 9)
               {
                  UrbanCombat_N60.screen = 99;
                  midlet.display.setCurrent(midlet.mainMenu);
               }
            }
            else 
            {
               handleSelect();
            }
            break;
         case -1:
            // On the paged screens the up key first turns back a page. page may drop to 0, which
            // the next drawPagedText clamps back to 1.
            if(UrbanCombat_N60.screen == 25 || UrbanCombat_N60.screen == 21 || UrbanCombat_N60.screen == 20)
            {
               page--;
            }
            // falls through to the menu navigation
         case 50:
            if(!inputLocked)
            {
               if(UrbanCombat_N60.screen == 2)
               {
                  // Wraps from the first entry to the last: at 0 it becomes 0 + 6 = 6.
                  menuIndex = (menuIndex > 0) ? menuIndex-1 : menuIndex+((mainMenuItems.length)-1);
               }
               else if(UrbanCombat_N60.screen == 3)
               {
                  // Mission selection runs over 0 to stageCount inclusive, so moving up from 0
                  // jumps to stageCount.
                  missionIndex = (missionIndex > 0) ? missionIndex-1 : missionIndex+stageCount;
               }
               else if(UrbanCombat_N60.screen == 100)
               {
                  pauseIndex = (pauseIndex > 0) ? pauseIndex-1 : pauseIndex+(pauseMenuItems.length-1);
               }
            }
            break;
         case -2:
            if(UrbanCombat_N60.screen == 20 || UrbanCombat_N60.screen == 21 || UrbanCombat_N60.screen == 25)
            {
               // Paging past the last page is clamped back to pageCount on the next paint.
               page++;
            }
            // falls through to the menu navigation
         case 56:
            if(!inputLocked)
            {
               if(UrbanCombat_N60.screen == 2)
               {
                  menuIndex = (menuIndex < mainMenuItems.length-1) ? menuIndex+1 : 0;
               }
               else if(UrbanCombat_N60.screen == 3)
               {
                  // Moving down from stageCount wraps to 0; with stageCount 3 the cycle is 0, 1,
                  // 2, 3, 0.
                  missionIndex = (missionIndex < stageCount) ? missionIndex+1 : 0;
               }
               else if(UrbanCombat_N60.screen == 100)
               {
                  pauseIndex = (pauseIndex < pauseMenuItems.length-1) ? pauseIndex+1 : 0;
               }
            }
            break;
      }
   }
   
   /**
    * Acts on the selection key for the current screen code. Screens 1, 23, 21 and 25 return to the
    * main menu. On the main menu an entry maps to screen 20 plus its index (1 help, 3 scores, 4
    * world scores, 5 about, 6 exit); entry 2 toggles sound in place, and entry 0 depends on its
    * label. page is reset at the end so the next paged screen opens on its first page.
    */
   private void handleSelect()
   {
      if(UrbanCombat_N60.screen == 1 || UrbanCombat_N60.screen == 23 || UrbanCombat_N60.screen == 21 || UrbanCombat_N60.screen == 25)
      {
         UrbanCombat_N60.screen = 2;
      }
      else if (UrbanCombat_N60.screen == 2 && menuIndex == 2)
      {
         // The label and midlet.soundSetting change together: "Ovoz bor" becomes "Ovoz yo'q" with
         // setting 1, and the reverse sets 0.
         if(mainMenuItems[2].equals("Ovoz bor"))
         {
            mainMenuItems[2] = "Ovoz yo'q";
            
            midlet.soundSetting = 1;
         }
         else if(mainMenuItems[2].equals("Ovoz yo'q"))
         {
            mainMenuItems[2] = "Ovoz bor";
            
            midlet.soundSetting = 0;
         }
      }
      else if (UrbanCombat_N60.screen == 2)
      {
         // Restarting clears the pending resume and goes to the briefing, through the logo splash
         // 88888 when splash.mode is 1.
         if (mainMenuItems[0].equals("Boshqattan") && (menuIndex == 0))
         {
            resumeAvailable = false;
            if(midlet.splash.mode == 1)
            {
               UrbanCombat_N60.screen = 88888;
            }
            else
            {
               UrbanCombat_N60.screen = 20;
            }
         }
         else
         {
            // The screen is set before the label checks. For "Boshlash" the total score is reset.
            // For "Davomidan" the code is then replaced by the busy screen 999 while the game
            // images load and the game canvas is shown.
            UrbanCombat_N60.screen = 20+menuIndex;
            if ( mainMenuItems[0].equals("Boshlash") && (menuIndex == 0))
            {
               midlet.gameCanvas.totalScore = 0;
            }
            if (mainMenuItems[0].equals("Davomidan") && (menuIndex == 0))
            {
               UrbanCombat_N60.screen = 999;
               midlet.gameCanvas.loadImages();
               nextScreen = 2;
               midlet.display.setCurrent(midlet.gameCanvas);
            }
         }
      }
      else if (UrbanCombat_N60.screen == 100)
      {
         // Resume shows the busy screen and returns to the game. New game clears resume and
         // restarts like "Boshqattan". Main menu goes to 2 and leaves resume available. Exit sets
         // 26, which paint acts on.
         switch (pauseIndex)
         {
            case 0:
               UrbanCombat_N60.screen = 999;
               nextScreen = 2;
               midlet.display.setCurrent(midlet.gameCanvas);
               break;
            case 1:
               resumeAvailable = false;
               UrbanCombat_N60.screen = (midlet.splash.mode == 1) ? 88888 : 20;
               midlet.display.setCurrent(midlet.mainMenu);
               break;
            case 2:
               UrbanCombat_N60.screen = 2;
               midlet.display.setCurrent(midlet.mainMenu);
               break;
            case 3:
               UrbanCombat_N60.screen = 26;
               break;
         }
      }
      else if (UrbanCombat_N60.screen == 20)
      {
         // From the briefing the selection key opens mission select.
         UrbanCombat_N60.screen = 3;
      }
      else if (UrbanCombat_N60.screen == 99)
      {
         // From the score summary the selection key opens the submit-score dialog.
         UrbanCombat_N60.screen = 13;
         
         midlet.display.setCurrent(midlet.mainMenu);
      }
      else if (UrbanCombat_N60.screen == 3)
      {
         // Each mission index loads its level on the game canvas, then sets level to index plus
         // one and phase to 2 before the game canvas is shown.
         switch (missionIndex)
         {
            case 0:
               midlet.gameCanvas.startLevel1();
               midlet.gameCanvas.level = 1;
               midlet.gameCanvas.phase = 2;
               break;
            case 1:
               midlet.gameCanvas.loadLevel2();
               midlet.gameCanvas.level = 2;
               midlet.gameCanvas.phase = 2;
               break;
            case 2:
               midlet.gameCanvas.loadLevel3();
               midlet.gameCanvas.level = 3;
               midlet.gameCanvas.phase = 2;
               break;
            case 3:
               midlet.gameCanvas.loadLevel4();
               midlet.gameCanvas.level = 4;
               midlet.gameCanvas.phase = 2;
               break;
         }
         
         nextScreen = 2;
         midlet.display.setCurrent(midlet.gameCanvas);
      }
      page = 0;
   }
   
   /**
    * Draws "KUTING..." centred on a white 15-pixel strip at the bottom; used by the transition
    * cases that load images within the same paint.
    */
   private void drawBusyText(Graphics g)
   {
      g.setColor(255, 255, 255);
      g.fillRect(0, midlet.screenHeight-15, midlet.screenWidth, 15);
      
      g.setColor(0, 0, 0);
      g.drawString("KUTING...", midlet.screenWidth/2, midlet.screenHeight-15, Graphics.TOP|Graphics.HCENTER);
   }
   
   /**
    * Shows page number `page` of buffer, with p lines per page drawn 13 pixels apart from y start,
    * after clamping page to 1..pageCount. pageCount is the ceiling of buffer.length / p: 9 lines
    * with p 4 give 3 pages, and page 3 draws only index 8.
    */
   public final void drawPagedText(Graphics g, String[] buffer, int start,int p)
   {
      pageCount = (buffer.length%p==0)?buffer.length/p:buffer.length/p+1;
      
      if (page < 1)
      {
         page = 1;
      }
      if (page > pageCount)
      {
         page = pageCount;
      }
      
      // Covers indexes (page-1)*p to page*p-1. Reaching the last buffer index sets i to 100, which
      // ends the loop early on a short final page, as with index 8 of 9 above.
      for(int i=page*p - p;i<page*p;i++)
      {
         TextDraw.drawText(g, buffer[i], midlet.screenWidth/2, start + (i+p-page*p)*13, Graphics.TOP|Graphics.LEFT);
         if(i==buffer.length-1)
         {
            i = 100;
         }
      }
      
      // page scroll markers
      if(page != 1 || pageCount==1)
      {
         // Traced case by case: a single page gets no marker; the first of several pages gets only
         // '}'; a middle page gets '{' and '}'; the last page gets only '{'.
         if(page == pageCount && pageCount != 1)
         {
            TextDraw.drawText(g, "{", 
                    midlet.screenWidth-18, 
                    midlet.screenHeight-25, 
                    Graphics.TOP|Graphics.LEFT);
            return;
         }
         if (pageCount <= 1)
         {
            return;
         }
         TextDraw.drawText(g, "{", 
                 midlet.screenWidth-18, 
                 midlet.screenHeight-25, 
                 Graphics.TOP|Graphics.LEFT);
      }
      TextDraw.drawText(g, "}", 
              midlet.screenWidth-18, 
              midlet.screenHeight-20, 
              Graphics.TOP|Graphics.LEFT);
      return;
   }
   
   /**
    * Fakes an outline by drawing the text one pixel left, right, below and above in the outline
    * colour, then once in place in the fill colour; every draw is horizontally centred on x.
    */
   private static void drawOutlinedText(Graphics g, String text, int x, int y, int ored, int ogreen, int oblue, int red, int green, int blue)
   {
      g.setColor(ored,ogreen,oblue);
      g.drawString(text,x - 1,y,Graphics.TOP|Graphics.HCENTER);
      g.drawString(text,x + 1,y,Graphics.TOP|Graphics.HCENTER);
      g.drawString(text,x,y + 1,Graphics.TOP|Graphics.HCENTER);
      g.drawString(text,x,y - 1,Graphics.TOP|Graphics.HCENTER);
      g.setColor(red,green,blue);
      g.drawString(text,x,y,Graphics.TOP|Graphics.HCENTER);
   }
   
   // name@score/name*score~name^score(name)score!name#score%name&score[$extra], last character is the stage count
   final void parseConfig(String s)
   {
      // Each field is cut at the first occurrence of its delimiter, so names must not contain
      // delimiter characters. A missing delimiter or a non-numeric score throws inside the try.
      // The exception is printed, fields already set stay set, and later ones keep their old
      // values.
      try
      {
         names[0] = s.substring(0, s.indexOf('@'));
         scores[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
         names[1] = s.substring(s.indexOf('/') + 1, s.indexOf('*'));
         scores[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
         names[2] = s.substring(s.indexOf('~') + 1, s.indexOf('^'));
         scores[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
         names[3] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
         scores[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
         names[4] = s.substring(s.indexOf('!') + 1, s.indexOf('#'));
         scores[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
         names[5] = s.substring(s.indexOf('%') + 1, s.indexOf('&'));
         
         // Without '$', the sixth score stops one character before the end and leaves the final
         // character for stageCount: "...F&53" gives scores[5] 5 and stageCount 3.
         if(s.indexOf("$") != -1)
         {
            scores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.indexOf('$')));
            midlet.savedData = s.substring(s.indexOf('$') + 1, s.length());
         }
         else
         {
            scores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.length()-1));
         }
      }
      catch(Exception exception)
      {
         exception.printStackTrace();
      }
      
      // Runs after the try block as well, and replaces savedData with the text after '$' minus its
      // last character, the stage count.
      if(s.indexOf('$') != -1)
      {
         midlet.savedData = s.substring(s.indexOf('$') + 1, s.length()-1);
      }
      
      // Parsed outside the try, so a final character that is not a digit, or an empty string,
      // throws to the caller.
      stageCount = Integer.parseInt(s.substring(s.length()-1));
   }
}
