/*
 * Plays the game through emulator key presses on the single MIDlet that Game keeps for the whole
 * JVM, so each test starts from Game.mainMenu's reset. Helpers jump to the wanted state by writing
 * game fields inside onEventThread, so the writes land between frames. They then wait on screen,
 * phase or frame counts. Some tests drive paint on an offscreen Graphics, or reach private hit
 * tests by reflection, to check the rules exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 2-9 played with the keys, and the rules they rest on. */
public class GameTest {

    /** From the main menu: new game, the given mission (the last one reached), past its briefing into play. */
    private static UrbanCombat_N60 playMission(final int mission) {
        final UrbanCombat_N60 midlet = Game.mainMenu();
        // Missions up to index stageCount are reached, so the list offers the wanted one as its
        // last entry.
        midlet.mainMenu.stageCount = mission;
        Game.press(Game.FIRE);
        // Fire on menu item 0 starts a new game on the story screen, 20. A second fire opens the
        // mission list on screen 3.
        Game.waitForScreen(20);
        Game.press(Game.FIRE);
        Game.waitForScreen(3);
        // The list selection starts at 0, so mission presses of DOWN land on it without wrapping.
        for (int i = 0; i < mission; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor("briefing", new Game.Check() {
            public boolean holds() {
                return midlet.display.getCurrent() == midlet.gameCanvas && midlet.gameCanvas.phase == 2;
            }
        });
        Game.press(Game.FIRE);
        // Fire on the briefing (phase 2) starts play, phase 0.
        assertEquals(0, midlet.gameCanvas.phase);
        return midlet;
    }

    /** Plays mission 4 to its end, which opens the final scene. */
    private static UrbanCombat_N60 finalScene() {
        // Index 3 is mission 4. Meeting its kill goal on the event thread moves the game to level
        // 5, the final scene.
        final UrbanCombat_N60 midlet = playMission(3);
        Game.onEventThread(new Runnable() {
            public void run() {
                midlet.gameCanvas.killCount = midlet.gameCanvas.killGoal;
            }
        });
        Game.waitFor("final scene", new Game.Check() {
            public boolean holds() {
                return midlet.gameCanvas.level == 5 && midlet.gameCanvas.phase == 0;
            }
        });
        Game.frames(2);
        return midlet;
    }

    /** Puts the crosshair so that the shot's point lands at (x, y), then waits a frame. */
    private static void aimAt(final int x, final int y) {
        final CombatCanvas game = Game.midlet.gameCanvas;
        Game.onEventThread(new Runnable() {
            public void run() {
                // The shot lands at (centerX - 1, centerY + 6), so these offsets undo that. For
                // example, aimAt(100, 94) sets centerX 101 and centerY 88.
                game.centerX = x + 1;
                game.centerY = y - 6;
            }
        });
        Game.frames(1);
    }

    @Test
    public void mainMenuSelectionWrapsAndOpensItems() {
        UrbanCombat_N60 midlet = Game.mainMenu();
        // UP from index 0 wraps to the last index, 6, and DOWN wraps back to 0.
        Game.press(Game.UP);
        assertEquals(6, midlet.mainMenu.menuIndex);
        Game.press(Game.DOWN);
        assertEquals(0, midlet.mainMenu.menuIndex);
        // Three DOWNs from 0 select index 3, which opens screen 23.
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(23, UrbanCombat_N60.screen);
    }

    @Test
    public void newGameGoesThroughStoryAndReachedMissionsToPlay() {
        UrbanCombat_N60 midlet = Game.mainMenu();
        // A stale total is planted to show that starting a new game resets it to 0.
        midlet.gameCanvas.totalScore = 50;
        midlet.mainMenu.stageCount = 1;
        Game.press(Game.FIRE);
        assertEquals(20, UrbanCombat_N60.screen);
        assertEquals(0, midlet.gameCanvas.totalScore);
        Game.press(Game.FIRE);
        assertEquals(3, UrbanCombat_N60.screen);
        // only missions 1 and 2 are reached: the selection wraps between them
        Game.press(Game.DOWN);
        assertEquals(1, midlet.mainMenu.missionIndex);
        Game.press(Game.DOWN);
        assertEquals(0, midlet.mainMenu.missionIndex);
        Game.press(Game.UP);
        assertEquals(1, midlet.mainMenu.missionIndex);
        Game.press(Game.FIRE);
        // Mission index 1 is level 2, whose kill goal is 40, and it opens on its briefing.
        assertEquals(2, midlet.gameCanvas.level);
        assertEquals(2, midlet.gameCanvas.phase);
        assertEquals(40, midlet.gameCanvas.killGoal);
        Game.press(Game.FIRE);
        assertEquals(0, midlet.gameCanvas.phase);
    }

    @Test
    public void playingAMissionKillsTakesDamageAndEndsAtTheKillGoal() {
        final UrbanCombat_N60 midlet = playMission(0);
        final CombatCanvas game = midlet.gameCanvas;
        assertEquals(1, game.level);
        int x = game.centerX;
        // Holding RIGHT for three frames moves the crosshair at least 8 pixels. The move stops
        // with the key: moveDirection is back to 0.
        Game.hold(Game.RIGHT, 3);
        assertTrue(game.centerX >= x + 8);
        assertEquals(0, game.moveDirection);

        // an enemy standing under the crosshair dies when shot
        Game.onEventThread(new Runnable() {
            public void run() {
                // Enemy 0 is set up with state 1, phase 0 and timer 1. The crosshair is put 6
                // right and 10 below the enemy's corner, so a shot finds it.
                game.enemyStates[0] = 1;
                game.enemyPhases[0] = 0;
                game.enemyTimers[0] = 1;
                game.centerX = game.enemyX[0] + 6;
                game.centerY = game.enemyY[0] + 10;
            }
        });
        Game.frames(1);
        Game.press(Game.FIRE);
        Game.frames(1);
        assertEquals(1, game.killCount);
        // The kill counts once and leaves the enemy in state 2.
        assertEquals(2, game.enemyStates[0]);

        // an enemy that shoots raises the damage bar
        Game.onEventThread(new Runnable() {
            public void run() {
                game.enemyStates[0] = 1;
                game.enemyPhases[0] = 1;
                game.enemyTimers[0] = 1;
            }
        });
        // Phase 1 is the enemy's shooting; after three frames health is above 0, so health counts
        // damage upward.
        Game.frames(3);
        assertTrue(game.health > 0);

        // the kill goal ends the level: kills plus the time bonus for a survivor
        Game.onEventThread(new Runnable() {
            public void run() {
                game.killCount = game.killGoal;
                game.timeBonus = 7;
            }
        });
        Game.waitFor("level score", new Game.Check() {
            public boolean holds() {
                return game.phase == 1;
            }
        });
        // A survivor's level score is kills plus the bonus, here killGoal + 7, and it is added to
        // the total.
        assertEquals(game.killGoal + game.timeBonus, game.levelScore);
        assertEquals(game.levelScore, game.totalScore);

        // fire: the next mission's briefing, and that mission is unlocked
        Game.press(Game.FIRE);
        assertEquals(2, game.level);
        assertEquals(2, game.phase);
        // Finishing mission 1 reaches mission 2, stageCount 1, as well as opening its briefing.
        assertEquals(1, midlet.mainMenu.stageCount);
    }

    @Test
    public void anEnemysVolleyRunsOnItsOwnTimer() {
        final CombatCanvas game = playMission(0).gameCanvas;
        final int[] phases = new int[2];
        Game.onEventThread(new Runnable() {
            public void run() {
                // The paints run inside one event-thread step, directly on an offscreen 240x320
                // image, so the frame count is exactly what the loops call.
                Graphics g = Image.createImage(240, 320).getGraphics();
                game.enemyStates[5] = 1;
                game.enemyPhases[5] = 1;
                game.enemyTimers[5] = 1;
                // Enemy 3's timer starts at 5 and enemy 5's at 1. Counting one per paint, nine
                // paints carry enemy 3 to 14 while enemy 5 is only at 10, so its volley goes on.
                // Four more paints bring enemy 5 to 14, and its volley ends.
                game.enemyStates[3] = 0;
                game.enemyTimers[3] = 5;
                for (int i = 0; i < 9; i++) {
                    game.paint(g);
                }
                phases[0] = game.enemyPhases[5];
                for (int i = 0; i < 4; i++) {
                    game.paint(g);
                }
                phases[1] = game.enemyPhases[5];
            }
        });
        assertEquals("still shooting while another enemy's timer passes 14", 1, phases[0]);
        assertEquals("the volley ends after 14 of its own frames", 0, phases[1]);
    }

    @Test
    public void pauseAndTheInGameMenu() {
        final UrbanCombat_N60 midlet = playMission(0);
        // The right soft key pauses play.
        Game.press(Game.RIGHT_SOFT);
        assertTrue(midlet.gameCanvas.paused);
        Game.press(Game.LEFT_SOFT); // no menu while paused
        assertEquals(3, UrbanCombat_N60.screen);
        // Key code 35 (KEY_POUND) unpauses. Key code 42 (KEY_STAR) opens the in-game menu on
        // screen 100 with nextScreen 0.
        Game.press(35);
        assertFalse(midlet.gameCanvas.paused);

        Game.press(42);
        Game.waitForScreen(100);
        assertEquals(0, midlet.mainMenu.nextScreen);
        // Resume sets nextScreen back to 2, which switches the loop in UrbanCombat_N60.run to
        // repainting the game canvas.
        Game.press(Game.FIRE); // resume
        assertEquals(2, midlet.mainMenu.nextScreen);
        Game.shown(midlet.gameCanvas);

        Game.press(Game.LEFT_SOFT);
        Game.waitForScreen(100);
        // The third in-game item returns to the main menu. Item 0 there turns into "Davomidan",
        // and firing it resumes the same game.
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE); // main menu
        assertEquals(2, UrbanCombat_N60.screen);
        assertEquals("Davomidan", midlet.mainMenu.mainMenuItems[0]);
        Game.press(Game.FIRE); // resumes
        assertEquals(2, midlet.mainMenu.nextScreen);
        Game.shown(midlet.gameCanvas);

        Game.press(Game.LEFT_SOFT);
        Game.waitForScreen(100);
        // The second in-game item starts a new game. It goes through the logo screen, 88888,
        // before the story, 20, and drops the resume option.
        Game.press(Game.DOWN, Game.FIRE); // new game: the logo, then the story
        assertEquals(88888, UrbanCombat_N60.screen);
        Game.waitForScreen(20);
        assertFalse(midlet.mainMenu.resumeAvailable);
    }

    @Test
    public void fullDamageEndsTheGameWithoutTimeBonus() {
        final UrbanCombat_N60 midlet = playMission(0);
        final CombatCanvas game = midlet.gameCanvas;
        Game.onEventThread(new Runnable() {
            public void run() {
                game.killCount = 3;
                game.timeBonus = 7;
                // Health 200 is full damage and ends the game on screen 9. The level score is the
                // 3 kills only, with the bonus of 7 dropped, unlike the kill-goal end at 565.
                game.health = 200;
            }
        });
        Game.waitForScreen(9);
        assertEquals(3, game.levelScore);
        Game.press(Game.FIRE);
        // Two fire presses go from screen 9 to 99 and then to 13.
        assertEquals(99, UrbanCombat_N60.screen);
        Game.press(Game.FIRE);
        assertEquals(13, UrbanCombat_N60.screen);
    }

    @Test
    public void shootingTheAmbassadorEndsTheGame() {
        UrbanCombat_N60 midlet = finalScene();
        CombatCanvas game = midlet.gameCanvas;
        // This point lies inside the second boss sprite. The shot sets phase 3, and fire then
        // leads to screen 9.
        aimAt(game.boss2X + 7, game.boss2Y + 8);
        Game.press(Game.FIRE);
        Game.frames(1);
        assertEquals(3, game.phase);
        Game.press(Game.FIRE);
        Game.waitForScreen(9);
    }

    @Test
    public void shootingTheTerroristsHeadWins() {
        final UrbanCombat_N60 midlet = finalScene();
        final CombatCanvas game = midlet.gameCanvas;
        // the top rows of his head stand above the ambassador's
        aimAt(game.bossX + 7, game.bossY);
        Game.press(Game.FIRE);
        Game.waitFor("score screen", new Game.Check() {
            public boolean holds() {
                return game.phase == 1;
            }
        });
        // A head shot sets bossMode 1 and ends on the score phase. The screens that follow are 10
        // and then 13.
        assertEquals(1, game.bossMode);
        Game.press(Game.FIRE);
        Game.waitForScreen(10);
        Game.press(Game.FIRE);
        assertEquals(13, UrbanCombat_N60.screen);
    }

    @Test
    public void helpAndAboutPageAndReturn() {
        UrbanCombat_N60 midlet = Game.mainMenu();
        // Index 1 opens screen 21.
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(21, UrbanCombat_N60.screen);
        Game.press(Game.DOWN); // a single page: the next paint keeps it
        Game.waitFor("page 1", new Game.Check() {
            public boolean holds() {
                return Game.midlet.mainMenu.page == 1;
            }
        });
        Game.press(Game.FIRE);
        // Leaving a page keeps menuIndex, so four DOWNs from 1 select 5. That opens screen 25, and
        // returning from it still leaves index 5.
        assertEquals(2, UrbanCombat_N60.screen);
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(25, UrbanCombat_N60.screen);
        Game.press(Game.FIRE);
        assertEquals(2, UrbanCombat_N60.screen);
        assertEquals(5, midlet.mainMenu.menuIndex);
    }

    @Test
    public void soundTogglesAndTheGunshotPlaysOnlyWhileOn() {
        final UrbanCombat_N60 midlet = Game.mainMenu();
        final int[] shots = {0};
        // A proxy Player counts start calls; every call returns null.
        midlet.fireSound = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("start")) {
                            shots[0]++;
                        }
                        return null;
                    }
                });
        // Index 2 toggles sound. Game.mainMenu does not reset the setting, so the first toggle
        // turns sound off and the second turns it back on.
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("Ovoz yo'q", midlet.mainMenu.mainMenuItems[2]);
        playMission(0);
        Game.press(Game.FIRE);
        assertEquals(0, shots[0]);

        Game.mainMenu();
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("Ovoz bor", midlet.mainMenu.mainMenuItems[2]);
        playMission(0);
        Game.press(Game.FIRE);
        assertEquals(1, shots[0]);
        // The MIDlet is shared by every test in the JVM, so the counting player is removed.
        midlet.fireSound = null;
    }

    @Test
    public void hitTestsOnAndBesideASprite() throws Exception {
        Game.start();
        // The crosshair is 11x12 and the sprite is 18x40 at (100, 100), so the sprite covers x 100
        // to 117 and y 100 to 139.
        Image crosshair = Image.createImage(11, 12);
        Image sprite = Image.createImage(18, 40);
        Method box = CombatCanvas.class.getDeclaredMethod("hitBoxOverlap", Image.class, Image.class, int.class, int.class, int.class, int.class);
        Method point = CombatCanvas.class.getDeclaredMethod("hitPointOverlap", Image.class, Image.class, int.class, int.class, int.class, int.class);
        box.setAccessible(true);
        point.setAccessible(true);
        // crosshair centred on the sprite, across its top edge, and just past its right edge
        assertEquals(true, box.invoke(null, crosshair, sprite, 109, 110, 100, 100));
        // A crosshair at y 95 spans rows 95 to 106, which crosses the sprite's top row, 100. One
        // at x 124 starts right of the sprite's last column, 117.
        assertEquals(true, box.invoke(null, crosshair, sprite, 109, 95, 100, 100));
        assertEquals(false, box.invoke(null, crosshair, sprite, 124, 110, 100, 100));
        // the shot's point is one left of the centre, six below its top
        assertEquals(true, point.invoke(null, crosshair, sprite, 101, 94, 100, 100));
        assertEquals(false, point.invoke(null, crosshair, sprite, 101, 92, 100, 100));
        assertEquals(false, point.invoke(null, crosshair, sprite, 120, 110, 100, 100));
    }

    @Test
    public void pagedTextKeepsThePageWithinTheText() {
        MainMenuCanvas menu = Game.start().mainMenu;
        String[] lines = {"1", "2", "3", "4", "5", "6", "7"};
        Graphics g = Image.createImage(240, 320).getGraphics();
        menu.page = 2;
        // Seven lines at three per page make three pages, and page 2 is kept. Even a page of 9
        // leaves the count at 3.
        menu.drawPagedText(g, lines, 0, 3);
        assertEquals(3, menu.pageCount);
        assertEquals(2, menu.page);
        menu.page = 9;
        menu.drawPagedText(g, lines, 0, 3);
        assertEquals(3, menu.pageCount);
        menu.page = 0;
        // At seven per page there is a single page, and page 0 is raised to 1.
        menu.drawPagedText(g, lines, 0, 7);
        assertEquals(1, menu.page);
        assertEquals(1, menu.pageCount);
    }
}
