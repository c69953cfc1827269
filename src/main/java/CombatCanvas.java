/*
 * Runs the in-game screen of a crosshair shooter. Each call to paint both draws and advances play
 * by one tick, while the key handlers only record a direction, a shot, a pause or a phase change
 * for the next paint to act on. Levels 1–4 copy six enemy slots from per-level tables
 * (startLevel1, loadLevel2–4), and each slot cycles through inactive, active and dying states on
 * timers and coin flips; level 5 replaces the slots with a scripted gunner that has two heads.
 * phase picks briefing, play, results or failure, and reaching killGoal or 200 damage ends play
 * through commitScore. Images load when the canvas is shown and are swapped per level.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in fields that paint, keyPressed and keyReleased share, so the fields are
 * the hand-off between input and the next frame. The per-slot working arrays are six long in every
 * level and are indexed by slot number. Slot numbers choose the sprite, timing and position code
 * in paint, so each row of a level table must match the behaviour coded for that index.
 */
final class CombatCanvas extends FullCanvas {
    UrbanCombat_N60 midlet;            // owning MIDlet
    /**
     * startLevel1 leaves this field unchanged; keyPressed sets it to 2, 3 and 4, and paint sets it
     * to 5 after level 4 is completed.
     */
    byte level;                        // current level (1-4, 5 = final scene)
    byte phase;                        // 0=playing, 1=level complete, 2=briefing, 3=ambassador killed

    // === Screen Geometry & Timing ===
    int screenWidth;
    /**
     * Copied from the midlet at construction and used to centre the crosshair and the text. Other
     * drawing uses fixed coordinates such as 250, 285 and 228, so those do not follow the screen
     * size.
     */
    int screenHeight;
    /**
     * Guards loadImages and unloadImages so that repeated showNotify calls do not reload. It is
     * set after the load attempt whether or not every image loaded.
     */
    boolean imagesLoaded;
    /**
     * resetLevelState resets it to 0, as do several boss transitions. Many timings test it modulo
     * a small number. The counter runs 0..1000, which is 1001 values, before wrapping, so each
     * modulo check sees one short gap per wrap; for example, a %10 check fires at both 1000 and
     * the 0 that follows it.
     */
    int frameCounter;                  // per-level frame tick counter
    /**
     * Running sum of every levelScore that commitScore adds. Nothing in this class resets it.
     */
    int totalScore;
    /**
     * Drawn as a red bar of width health/2 inside a 100-pixel frame, so 0 shows an empty bar and
     * 200 fills it. Each enemy muzzle flash adds 1 and each boss flash adds 2, and play ends once
     * the value reaches 200. resetLevelState zeroes it but loadFinalScene does not, so damage
     * taken in level 4 carries into the final scene.
     */
    int health;                        // damage taken (0 = full, 200 = dead)
    /**
     * Kills in the current level. In the final scene it instead ticks up after the boss falls, and
     * that increment is what meets the killGoal of 1.
     */
    int killCount;
    /**
     * Grows by one every ten play ticks, on each multiple of 10 of frameCounter. It is added to
     * the level score only when the player ends the level with health below 200.
     */
    int timeBonus;
    /**
     * Points for the level just finished, computed by commitScore and shown on the level-complete
     * screen.
     */
    int levelScore;
    /**
     * Set to 35, 40, 45 and 49 for levels 1 to 4, and to 1 for the final scene.
     */
    int killGoal;                      // kills needed to complete the level
    /**
     * Unlike frameCounter, this counter also runs on the non-play screens. Every tenth value adds
     * one to midlet.stats.playTime.
     */
    int animFrame;                     // global frame tick counter
    /**
     * While true, paint only draws the pause banner and returns, which freezes every counter.
     * keyPressed ignores every key except the pause toggle, and keyReleased ignores all keys.
     */
    boolean paused;
    /**
     * Shared source for every coin flip (enemy spawn, retreat or shoot) and for the boss's patrol
     * choice. Each use takes Math.abs of nextInt() modulo a small number, so results are never
     * negative.
     */
    Random random;

    // === Images ===
    Image background;
    /**
     * The crosshair image also supplies the box size for hitBoxOverlap, so a different image
     * changes how large an area counts as a hit.
     */
    Image crosshair;
    Image topPanel;
    Image bottomPanel;
    /**
     * Drawn on every play tick beside the crosshair and lifted on the tick a shot resolves.
     */
    Image gun;
    /**
     * Drawn only in level 4, at fixed position (137,73). It is drawn before the enemy slots, so
     * enemies appear over it.
     */
    Image door;
    /**
     * Indexed by blastFrame, which is 0 or 1, while blastPhase is 1.
     */
    Image[] blastImages;               // explosion flash frames
    /**
     * Four frames. Once smoke runs, smokeFrame cycles 1..3, so index 0 appears only before the
     * first smoke frame advance after a level reset.
     */
    Image[] smokeImages;               // smoke cloud frames
    Image enemyStandA;
    Image enemyCrouchA;
    Image enemyRunA;
    Image enemyRunB;
    /**
     * In levels 1–4 this is slot 3's idle frame, and enemyGunB is its shooting frame. The final
     * scene reloads both, and they alternate as the walking gunner's two frames.
     */
    Image enemyGunA;
    Image enemyGunB;
    /**
     * In levels 1–4 this is slot 5's idle sprite, with enemyHeadB shown while it shoots.
     * loadFinalScene reloads both as the final scene's two heads, where hitting the B image fails
     * the mission.
     */
    Image enemyHeadA;
    Image enemyHeadB;
    /**
     * Slot 4's walking poses alternate between A and B across its walk phases, and C is its
     * stationary shooting pose.
     */
    Image enemyBodyA;
    Image enemyBodyB;
    Image enemyBodyC;
    /**
     * Enemy muzzle flashes: A serves slots 0, 1, 4 and 5 and the boss, and B serves slots 2 and 3.
     * Every flash paint draws is paired with damage to the player.
     */
    Image fireFlashA;
    Image fireFlashB;
    Image bloodA;
    Image bloodB;
    /**
     * The player's own muzzle flash, drawn only on the tick a shot resolves.
     */
    Image muzzleFire;
    /**
     * Corpse frames: deadStandA/B for slots 0 and 1, deadRunA/B for slots 2 and 3, and deadBodyA/B
     * for the walker in slot 4.
     */
    Image deadStandA;
    Image deadStandB;
    Image deadRunA;
    Image deadRunB;
    Image deadBodyA;
    Image deadBodyB;
    /**
     * In levels 1–4 these are slot 5's two death frames. In the final scene A becomes the gunner's
     * body sprite and hit area, and B is the image drawn after the boss is beaten.
     */
    Image enemyFallA;
    Image enemyFallB;
    /**
     * Drawn centred under the walker in slot 4 at each walk phase, 51 pixels below the sprite's
     * top.
     */
    Image shadow;

    // === Player Input ===
    int centerX;                       // crosshair X
    /**
     * Crosshair aim point, which both hit tests use as their reference. Paint steps it while it is
     * inside roughly 8..232 horizontally and 40..268 vertically, and every level start recentres
     * it.
     */
    int centerY;                       // crosshair Y
    int moveDirection;                 // key held: 0=none, 2=up, 4=left, 6=right, 8=down
    /**
     * Set to 1 when a shot key is pressed. The next play tick tests it against every visible
     * sprite, draws the recoil and clears it, so one key press counts as exactly one shot.
     */
    int fireRequested;

    // === Enemy AI State Machines ===
    // per-enemy state: 0=inactive, 1=active, 2=dying
    int[] enemyStates;
    // per-enemy screen X,Y position
    int[] enemyX;
    /**
     * Working per-slot positions. startLevel1 and loadLevel2–4 replace them with fresh copies of
     * the level's tables. For slot 4 this is the walker's starting point rather than a fixed spot.
     */
    int[] enemyY;
    // per-enemy alternate (shooting) position
    int[] enemyAltX;
    /**
     * Alternate spot used while a slot shoots. It differs from the base spot only for slots 3 and
     * 4 in level 1, and for slots 3, 4 and 5 from level 2 on.
     */
    int[] enemyAltY;
    // per-enemy muzzle flash position
    int[] effectX;
    /**
     * Where the slot's muzzle flash image is drawn, anchored at its top-left corner.
     */
    int[] effectY;
    // per-enemy behaviour and death animation phases
    int[] enemyPhases;
    /**
     * For slots 2 to 5 this is the dying frame: a kill sets it to 0, and it steps to 1 on a
     * frameCounter multiple of 3. Slots 0 and 1 have a single dying frame.
     */
    int[] deathPhases;
    // per-enemy tick counter
    int[] enemyTimers;

    // === Level 1 Enemy Data ===
    int[] initialStates;
    /**
     * Level 1 tables with one entry per slot. startLevel1 copies them into the working arrays, so
     * the tables themselves stay unchanged between plays.
     */
    int[] baseX;
    int[] baseY;
    int[] altBaseX;
    int[] altBaseY;
    int[] baseEffectX;
    int[] baseEffectY;

    // === Level 2 Enemy Data ===
    int[] level2States;
    /**
     * Level 2 tables, copied by loadLevel2. Like the other levels' tables they need six entries,
     * because the copy loops run to initialStates.length.
     */
    int[] level2StartX;
    int[] level2StartY;
    int[] level2AltX;
    int[] level2AltY;
    int[] level2EffectX;
    int[] level2EffectY;

    // === Level 3 Enemy Data ===
    int[] level3States;
    /**
     * Level 3 tables, copied by loadLevel3.
     */
    int[] level3X;
    int[] level3Y;
    int[] level3AltX;
    int[] level3AltY;
    int[] level3EffX;
    int[] level3EffY;

    // === Level 4 Enemy Data ===
    int[] level4States;
    /**
     * Level 4 tables. Slot 1 holds zeros because its start state of 3 keeps it out of play.
     */
    int[] level4X;
    int[] level4Y;
    int[] level4AltX;
    int[] level4AltY;
    int[] level4EffX;
    int[] level4EffY;

    // === Final Scene ===
    int bossX;                         // first head X
    int bossY;                         // first head Y
    int boss2X;                        // second head X
    int boss2Y;                        // second head Y
    int gunnerX;                       // gunner body X
    int gunnerY;                       // gunner body Y
    int bossMode;                      // 0=fighting, 1=defeated
    int bossState;                     // 0=patrol, 1=leaning out, 2=shooting, 3=returning
    /**
     * Chosen as 1 + |nextInt() % 5|, so it ranges from 1 to 5. Value 1 leans out at once, 2 and 4
     * walk right, 3 and 5 walk left, and 0 means waiting for the next pick.
     */
    int bossSubState;                  // patrol sub-state
    /**
     * Head X saved before leaning out. The lean ends 6 pixels left of this value, and the return
     * ends back at it.
     */
    int bossTargetX;                   // head X before leaning out
    int bossFrame;                     // gunner animation frame (0 or 1)

    // === Explosion Animation ===
    int[] spawnX;                      // active explosion X positions
    int[] spawnY;                      // active explosion Y positions
    /**
     * Explosion points per level, copied into spawnX/spawnY. Level 4 has no table because it draws
     * no explosions.
     */
    int[] level1SpawnX;
    int[] level1SpawnY;
    int[] level2SpawnX;
    int[] level2SpawnY;
    int[] level3SpawnX;
    int[] level3SpawnY;
    int blastFrame;                    // explosion flash frame (0-1)
    int smokeFrame;                    // smoke cloud frame (1-3)
    int blastPhase;                    // 0=idle, 1=flash, 2=smoke

    // === Collision Detection Flags ===
    boolean enemy1Hit;
    /**
     * Last hit-test result per slot; enemy0Hit, enemy1Hit and enemy2Hit also serve as the final
     * scene's head and body results. Some kill checks refuse a shot while another slot's flag is
     * set, so a shot over overlapping sprites takes only one. Flags for slots tested later in the
     * loop still hold the previous tick's value when they are read.
     */
    boolean enemy2Hit;
    boolean enemy3Hit;
    boolean enemy4Hit;
    boolean enemy5Hit;
    boolean enemy0Hit;

    /**
     * Builds the six-slot working arrays and every level's fixed tables, sets the boss start
     * positions, copies the screen size from the midlet and centres the crosshair. Level data
     * comes later from startLevel1 or loadLevel2–4, and images come from loadImages.
     */
    public CombatCanvas(UrbanCombat_N60 midlet) {
        // Default-seeded, so spawn timing and patrol choices differ between runs.
        this.random = new Random();
        this.enemyStates = new int[]{0, 0, 0, 0, 0, 0};
        this.enemyX = new int[]{0, 0, 0, 0, 0, 0};
        this.enemyY = new int[]{0, 0, 0, 0, 0, 0};
        this.enemyAltX = new int[]{0, 0, 0, 0, 0, 0};
        this.enemyAltY = new int[]{0, 0, 0, 0, 0, 0};
        this.effectX = new int[]{0, 0, 0, 0, 0, 0};
        this.effectY = new int[]{0, 0, 0, 0, 0, 0};
        this.enemyPhases = new int[]{0, 0, 0, 0, 0, 0};
        this.deathPhases = new int[]{0, 0, 0, 0, 0, 0};
        this.enemyTimers = new int[]{0, 0, 0, 0, 0, 0};
        this.initialStates = new int[]{0, 0, 0, 0, 0, 0};
        // Per-slot positions for level 1 in screen pixels: the base spot, the alternate (shooting)
        // spot and the muzzle flash spot.
        this.baseX = new int[]{219, 193, 119, 166, 40, 39};
        this.baseY = new int[]{128, 68, 133, 144, 157, 140};
        this.altBaseX = new int[]{219, 193, 119, 160, 78, 39};
        this.altBaseY = new int[]{128, 68, 133, 144, 157, 140};
        this.baseEffectX = new int[]{218, 195, 124, 161, 83, 58};
        this.baseEffectY = new int[]{130, 68, 136, 147, 168, 152};
        this.level2States = new int[]{0, 0, 0, 0, 0, 0};
        this.level2StartX = new int[]{12, 191, 48, 133, 0, 225};
        this.level2StartY = new int[]{115, 126, 164, 168, 205, 195};
        this.level2AltX = new int[]{12, 191, 48, 127, 38, 212};
        this.level2AltY = new int[]{115, 126, 164, 168, 205, 195};
        this.level2EffectX = new int[]{11, 190, 53, 128, 43, 205};
        this.level2EffectY = new int[]{117, 128, 167, 171, 216, 207};
        this.level3States = new int[]{0, 0, 0, 0, 0, 0};
        this.level3X = new int[]{50, 208, 0, 156, 0, 225};
        this.level3Y = new int[]{111, 43, 111, 111, 191, 195};
        this.level3AltX = new int[]{50, 208, 0, 150, 38, 212};
        this.level3AltY = new int[]{111, 43, 111, 111, 191, 195};
        this.level3EffX = new int[]{49, 210, 5, 151, 43, 205};
        this.level3EffY = new int[]{113, 43, 114, 114, 202, 207};
        // Slot 1 starts in state 3, which none of paint's slot branches (0, 1, 2) handles. In
        // level 4 it therefore never spawns, draws or counts.
        this.level4States = new int[]{0, 3, 0, 0, 0, 0};
        this.level4X = new int[]{57, 0, 23, 74, 0, 225};
        this.level4Y = new int[]{91, 0, 105, 106, 165, 150};
        this.level4AltX = new int[]{57, 0, 23, 68, 100, 212};
        this.level4AltY = new int[]{91, 0, 105, 106, 165, 150};
        this.level4EffX = new int[]{56, 0, 28, 69, 105, 205};
        this.level4EffY = new int[]{93, 0, 108, 109, 176, 162};
        // The boss positions are set only here, so the final scene starts from these values. The
        // first head sits 11 pixels right of the gunner's X.
        this.bossX = 170;
        this.bossY = 140;
        this.boss2X = 169;
        this.boss2Y = 142;
        this.gunnerX = 159;
        this.gunnerY = 151;
        // One-entry placeholder. startLevel1, loadLevel2 and loadLevel3 replace it with the
        // level's table.
        this.spawnX = new int[]{0};
        this.spawnY = new int[]{0};
        this.level1SpawnX = new int[]{107, 207};
        this.level1SpawnY = new int[]{183, 248};
        this.level2SpawnX = new int[]{35, 95};
        this.level2SpawnY = new int[]{216, 159};
        this.level3SpawnX = new int[]{88, 205};
        this.level3SpawnY = new int[]{155, 203};
        this.midlet = midlet;
        this.screenWidth = midlet.screenWidth;
        this.screenHeight = midlet.screenHeight;
        // The crosshair starts centred; resetLevelState and loadFinalScene recentre it the same
        // way.
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
    }

    /**
     * Loads the level's sprite set plus the images shared by all levels, once per imagesLoaded
     * cycle. The main menu's images are released first, so menu and game images are not held at
     * the same time. The per-level switch reads this.level, and a value outside 1..5 loads only
     * the shared images.
     */
    public final void loadImages() {
        if (!this.imagesLoaded) {
            this.midlet.mainMenu.releaseImages();
            try {
                // Levels 2 to 4 differ only in background. Level 1 uses the en51l/en52l head pair
                // instead of the r pair.
                switch (this.level) {
                    case 1: {
                        this.background = Image.createImage("/bg1.png");
                        this.enemyHeadA = Image.createImage("/en51l.png");
                        this.enemyHeadB = Image.createImage("/en52l.png");
                        this.enemyFallA = Image.createImage("/en5d1.png");
                        this.enemyFallB = Image.createImage("/en5d2.png");
                        this.enemyGunA = Image.createImage("/en31.png");
                        this.enemyGunB = Image.createImage("/en32.png");
                        break;
                    }
                    case 2: {
                        this.background = Image.createImage("/bg2.png");
                        this.enemyHeadA = Image.createImage("/en51r.png");
                        this.enemyHeadB = Image.createImage("/en52r.png");
                        this.enemyFallA = Image.createImage("/en5d1.png");
                        this.enemyFallB = Image.createImage("/en5d2.png");
                        this.enemyGunA = Image.createImage("/en31.png");
                        this.enemyGunB = Image.createImage("/en32.png");
                        break;
                    }
                    case 3: {
                        this.background = Image.createImage("/bg3.png");
                        this.enemyHeadA = Image.createImage("/en51r.png");
                        this.enemyHeadB = Image.createImage("/en52r.png");
                        this.enemyFallA = Image.createImage("/en5d1.png");
                        this.enemyFallB = Image.createImage("/en5d2.png");
                        this.enemyGunA = Image.createImage("/en31.png");
                        this.enemyGunB = Image.createImage("/en32.png");
                        break;
                    }
                    case 4: {
                        this.background = Image.createImage("/bg4.png");
                        this.enemyHeadA = Image.createImage("/en51r.png");
                        this.enemyHeadB = Image.createImage("/en52r.png");
                        this.enemyFallA = Image.createImage("/en5d1.png");
                        this.enemyFallB = Image.createImage("/en5d2.png");
                        this.enemyGunA = Image.createImage("/en31.png");
                        this.enemyGunB = Image.createImage("/en32.png");
                        break;
                    }
                    // Level 5 shares the level 4 background and loads the mf frames into the gun
                    // fields.
                    case 5: {
                        this.background = Image.createImage("/bg4.png");
                        this.enemyHeadA = Image.createImage("/en51r.png");
                        this.enemyHeadB = Image.createImage("/en52r.png");
                        this.enemyFallA = Image.createImage("/en5d1.png");
                        this.enemyFallB = Image.createImage("/en5d2.png");
                        this.enemyGunA = Image.createImage("/mf1.png");
                        this.enemyGunB = Image.createImage("/mf2.png");
                        break;
                    }
                }
                // The images from here on are shared by every level.
                this.crosshair = Image.createImage("/zx.png");
                this.topPanel = Image.createImage("/panel.png");
                this.bottomPanel  = Image.createImage("/panel2.png");
                this.gun = Image.createImage("/gun.png");
                this.enemyStandA = Image.createImage("/en01.png");
                this.enemyCrouchA = Image.createImage("/en11.png");
                this.enemyRunA = Image.createImage("/en21.png");
                this.enemyRunB= Image.createImage("/en22.png");
                this.enemyBodyA = Image.createImage("/en41.png");
                this.enemyBodyB= Image.createImage("/en42.png");
                this.enemyBodyC= Image.createImage("/en43.png");
                this.fireFlashA = Image.createImage("/efire1.png");
                this.fireFlashB = Image.createImage("/efire2.png");
                this.muzzleFire= Image.createImage("/fire.png");
                this.deadStandA= Image.createImage("/en0d.png");
                this.deadStandB= Image.createImage("/en1d.png");
                this.deadRunA = Image.createImage("/en2d1.png");
                this.deadRunB = Image.createImage("/en2d2.png");
                this.deadBodyA = Image.createImage("/en4d1.png");
                this.deadBodyB = Image.createImage("/en4d2.png");
                this.bloodA= Image.createImage("/blood1.png");
                this.bloodB= Image.createImage("/blood2.png");
                this.door  = Image.createImage("/door.png");
                // Each array is sized to its frame count: two flash frames indexed by blastFrame,
                // and four smoke frames indexed by smokeFrame.
                this.blastImages = new Image[2];
                this.blastImages[0] = Image.createImage("/bz1.png");
                this.blastImages[1] = Image.createImage("/bz2.png");
                this.smokeImages = new Image[4];
                this.smokeImages[0] = Image.createImage("/smoke1.png");
                this.smokeImages[1] = Image.createImage("/smoke2.png");
                this.smokeImages[2] = Image.createImage("/smoke3.png");
                this.smokeImages[3] = Image.createImage("/smoke4.png");
                this.shadow = Image.createImage("/shd2.png");
            }
            catch (Exception e) {
                System.out.println("Error in image loading" + e);
            }
            // Set even after a failed load, so only unloadImages permits another attempt.
            this.imagesLoaded = true;
        }
    }

    /**
     * Drops the image references so the collector can reclaim them, then asks for a collection. It
     * does nothing unless images are loaded. imagesLoaded is cleared only after every listed
     * reference has been nulled.
     */
    public final void unloadImages() {
        if (this.imagesLoaded) {
            try {
                this.crosshair = null;
                this.topPanel = null;
                this.gun = null;
                this.enemyStandA = null;
                this.enemyCrouchA = null;
                this.enemyRunA = null;
                this.enemyRunB = null;
                this.enemyBodyA = null;
                this.enemyBodyB = null;
                this.enemyBodyC = null;
                this.fireFlashA = null;
                this.fireFlashB = null;
                this.muzzleFire = null;
                this.deadStandA = null;
                this.deadStandB = null;
                this.deadRunA = null;
                this.deadRunB = null;
                this.deadBodyA = null;
                this.deadBodyB = null;
                this.bloodA = null;
                this.bloodB = null;
                this.door = null;
                this.background = null;
                this.enemyHeadA = null;
                this.enemyHeadB = null;
                this.enemyFallA = null;
                this.enemyFallB = null;
                this.enemyGunA = null;
                this.enemyGunB = null;
                this.blastImages[0] = null;
                this.blastImages[1] = null;
                this.smokeImages[0] = null;
                this.smokeImages[1] = null;
                this.smokeImages[2] = null;
                this.smokeImages[3] = null;
                this.shadow = null;
                System.gc();
                this.imagesLoaded = false;
            }
            catch (Exception e) {
                System.out.println("Error in image loading" + e);
            }
        }
    }

    /**
     * The platform calls this each time the canvas becomes visible, so returning from the menu
     * reloads any images that were unloaded in the meantime.
     */
    public final void showNotify() {
        this.loadImages();
    }

    // Tests whether the crosshair box overlaps the sprite box at (spriteX, spriteY)
    private static boolean hitBoxOverlap(Image crosshair, Image image, int x, int y, int spriteX, int spriteY) {
        // The crosshair box has the crosshair image's size, with its left edge 5 pixels left of
        // the aim X and its top at the aim Y. The sprite box has the sprite image's size at
        // (spriteX, spriteY). Each clause below accepts one arrangement of the two boxes' edges.
        int width = crosshair.getWidth();
        int height = crosshair.getHeight();
        int spriteWidth = image.getWidth();
        int spriteHeight = image.getHeight();
        // Example with a 10x10 crosshair and a 20x30 sprite at (100,50): aim (104,45) gives a box
        // spanning 99..109 by 45..55. That box straddles the sprite's left and top edges, so this
        // first clause returns true.
        if (((x -= 5) <= spriteX && x + width >= spriteX && x + width <= spriteX + spriteWidth) && (y <= spriteY && y + height >= spriteY && y + height <= spriteY + spriteHeight)) {
            return true;
        }
        // Box within the sprite's width, straddling its top edge.
        if (x >= spriteX && x <= spriteX + spriteWidth && x + width <= spriteX + spriteWidth && y <= spriteY && y + height >= spriteY && y + height <= spriteY + spriteHeight) {
            return true;
        }
        // Box straddling the sprite's right and top edges.
        if (x >= spriteX && x <= spriteX + spriteWidth && x + width >= spriteX + spriteWidth && y <= spriteY && y + height >= spriteY && y + height <= spriteY + spriteHeight) {
            return true;
        }
        // Box straddling the sprite's left and bottom edges.
        if (x <= spriteX && x + width >= spriteX && x + width <= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + height >= spriteY + spriteHeight) {
            return true;
        }
        // Box within the sprite's width, straddling its bottom edge.
        if (x >= spriteX && x <= spriteX + spriteWidth && x + width <= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + height >= spriteY + spriteHeight) {
            return true;
        }
        // Box straddling the sprite's right and bottom edges.
        if (x >= spriteX && x <= spriteX + spriteWidth && x + width >= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + height >= spriteY + spriteHeight) {
            return true;
        }
        // Box straddling the right edge while within the sprite's height.
        if (x >= spriteX && x <= spriteX + spriteWidth && x + width >= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + height <= spriteY + spriteHeight) {
            return true;
        }
        // Box straddling the left edge while within the sprite's height.
        if (x <= spriteX && x + width >= spriteX && x + width <= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + height <= spriteY + spriteHeight) {
            return true;
        }
        // Box fully inside the sprite; the horizontal tests are strict here.
        if (x > spriteX && x < spriteX + spriteWidth && x + width < spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + height <= spriteY + spriteHeight) {
            return true;
        }
        // Box covering the whole sprite, as happens when the sprite is smaller than the crosshair.
        if (x <= spriteX && x + width >= spriteX && x + width >= spriteX + spriteWidth && y <= spriteY && y + height >= spriteY && y + height >= spriteY + spriteHeight) {
            return true;
        }
        // Box straddling the left edge while spanning the sprite's full height.
        if (x <= spriteX && x + width >= spriteX && x + width <= spriteX + spriteWidth && y <= spriteY && y + height >= spriteY && y + height >= spriteY + spriteHeight) {
            return true;
        }
        // Box spanning the sprite's full width while straddling its top edge.
        if (x <= spriteX && x + width >= spriteX && x + width >= spriteX + spriteWidth && y <= spriteY && y + height >= spriteY && y + height <= spriteY + spriteHeight) {
            return true;
        }
        if (x <= spriteX && x + width >= spriteX && x + width <= spriteX + spriteWidth && y <= spriteY && y + height >= spriteY && y + height >= spriteY + spriteHeight) {
            return true;
        }
        // Box straddling the right edge while spanning the sprite's full height.
        if (x >= spriteX && x <= spriteX + spriteWidth && x + width >= spriteX + spriteWidth && y <= spriteY && y + height >= spriteY && y + height >= spriteY + spriteHeight) {
            return true;
        }
        // Every clause requires the two boxes to overlap on both axes, so boxes that do not touch
        // always end here.
        return false;
    }

    // Tests a single point just below the crosshair centre against the sprite box at (spriteX, spriteY)
    private static boolean hitPointOverlap(Image crosshair, Image image, int x, int y, int spriteX, int spriteY) {
        // Uses the same edge-case scheme as hitBoxOverlap, but the probe is a 1x1 square at (x-1,
        // y+6). The crosshair's top edge is drawn at the aim Y, so the probe sits 6 pixels into
        // the crosshair image. Only the final scene uses this test, and its two heads start 1
        // pixel apart in X and 2 in Y.
        int spriteWidth = image.getWidth();
        int spriteHeight = image.getHeight();
        // Example: aim (175,145) becomes probe (174,151). Against a 12x20 head at (170,140), the
        // probe is strictly inside horizontally and within 140..160 vertically, so the
        // strict-inside clause returns true.
        x -= 1;
        y += 6;
        if ((x <= spriteX && x + 1 >= spriteX && x + 1 <= spriteX + spriteWidth) && y <= spriteY && y + 1 >= spriteY && y + 1 <= spriteY + spriteHeight) {
            return true;
        }
        if (x >= spriteX && x <= spriteX + spriteWidth && x + 1 <= spriteX + spriteWidth && y <= spriteY && y + 1 >= spriteY && y + 1 <= spriteY + spriteHeight) {
            return true;
        }
        if (x >= spriteX && x <= spriteX + spriteWidth && x + 1 >= spriteX + spriteWidth && y <= spriteY && y + 1 >= spriteY && y + 1 <= spriteY + spriteHeight) {
            return true;
        }
        if (x <= spriteX && x + 1 >= spriteX && x + 1 <= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + 1 >= spriteY + spriteHeight) {
            return true;
        }
        if (x >= spriteX && x <= spriteX + spriteWidth && x + 1 <= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + 1 >= spriteY + spriteHeight) {
            return true;
        }
        if (x >= spriteX && x <= spriteX + spriteWidth && x + 1 >= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + 1 >= spriteY + spriteHeight) {
            return true;
        }
        if (x >= spriteX && x <= spriteX + spriteWidth && x + 1 >= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + 1 <= spriteY + spriteHeight) {
            return true;
        }
        if (x <= spriteX && x + 1 >= spriteX && x + 1 <= spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + 1 <= spriteY + spriteHeight) {
            return true;
        }
        // Probe strictly inside the sprite horizontally and within its height, which is the usual
        // case for a point.
        if (x > spriteX && x < spriteX + spriteWidth && x + 1 < spriteX + spriteWidth && y >= spriteY && y <= spriteY + spriteHeight && y + 1 <= spriteY + spriteHeight) {
            return true;
        }
        if (x <= spriteX && x + 1 >= spriteX && x + 1 >= spriteX + spriteWidth && y <= spriteY && y + 1 >= spriteY && y + 1 >= spriteY + spriteHeight) {
            return true;
        }
        if (x <= spriteX && x + 1 >= spriteX && x + 1 <= spriteX + spriteWidth && y <= spriteY && y + 1 >= spriteY && y + 1 >= spriteY + spriteHeight) {
            return true;
        }
        if (x <= spriteX && x + 1 >= spriteX && x + 1 >= spriteX + spriteWidth && y <= spriteY && y + 1 >= spriteY && y + 1 <= spriteY + spriteHeight) {
            return true;
        }
        if (x <= spriteX && x + 1 >= spriteX && x + 1 <= spriteX + spriteWidth && y <= spriteY && y + 1 >= spriteY && y + 1 >= spriteY + spriteHeight) {
            return true;
        }
        if (x >= spriteX && x <= spriteX + spriteWidth && x + 1 >= spriteX + spriteWidth && y <= spriteY && y + 1 >= spriteY && y + 1 >= spriteY + spriteHeight) {
            return true;
        }
        // As with hitBoxOverlap, every clause requires overlap on both axes, so a probe outside
        // the sprite returns false.
        return false;
    }

    /**
     * Draws one frame and, during play, advances the game by one tick. The order is: crosshair
     * movement, explosions or the boss script, enemy slots, shot resolution, HUD, and then the win
     * or loss check. Because every update happens here, state advances only when a repaint occurs,
     * and the game runs at the repaint rate.
     */
    public final void paint(Graphics g) {
        // Returns before any counter changes, so pausing freezes the game at the exact tick.
        if (this.paused) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(255, 255, 255);
            g.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
            g.setColor(0, 0, 0);
            g.drawString("PAUZA", this.screenWidth / 2, this.screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Runs 0..1000 and wraps. Every tenth tick records one unit of play time, on every screen
        // while not paused.
        this.animFrame = this.animFrame < 1000 ? this.animFrame + 1 : 0;
        if (this.animFrame % 10 == 0) {
            this.midlet.stats.playTime++;
        }
        // Clears a fixed 250x250 area to black before any screen draws.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 250, 250);
        // phase selects the screen: 0 is play, 1 level complete, 2 briefing and 3 the failure
        // message. Each non-play case returns after drawing.
        switch (this.phase) {
            case 0: {
                // The per-level tick. It drives every spawn, animation and timing check below, and
                // the time bonus gains one point per ten ticks.
                this.frameCounter = this.frameCounter < 1000 ? this.frameCounter + 1 : 0;
                if (this.frameCounter % 10 == 0) {
                    ++this.timeBonus;
                }
                // The background is drawn first, so everything after it lands on top.
                g.drawImage(this.background, this.screenWidth / 2, 31, Graphics.TOP | Graphics.HCENTER);
                // Move the crosshair; the final scene moves it slower
                switch (this.moveDirection) {
                    // Each held direction moves the crosshair once per tick: 4 pixels in levels
                    // 1–4 and 1 pixel in the final scene. The bound is tested before the move, so
                    // the crosshair can pass it by up to one step; for example, centerY 42 moves
                    // up to 38 and then stops.
                    case 2: {
                        if (this.centerY <= 40) break;
                        switch (this.level) {
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                this.centerY -= 4;
                                break;
                            }
                            case 5: {
                                this.centerY -= 1;
                                break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (this.centerX <= 8) break;
                        switch (this.level) {
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                this.centerX -= 4;
                                break;
                            }
                            case 5: {
                                this.centerX -= 1;
                                break;
                            }
                        }
                        break;
                    }
                    case 6: {
                        if (this.centerX >= 232) break;
                        switch (this.level) {
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                this.centerX += 4;
                                break;
                            }
                            case 5: {
                                this.centerX += 1;
                                break;
                            }
                        }
                        break;
                    }
                    case 8: {
                        if (this.centerY >= 268) break;
                        switch (this.level) {
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                this.centerY += 4;
                                break;
                            }
                            case 5: {
                                this.centerY += 1;
                                break;
                            }
                        }
                        break;
                    }
                }
                // Labelled block. Levels 1–4 leave the switch and fall into the door and
                // enemy-slot code below, while the final scene and unknown levels break out of the
                // label and skip that code.
                levelScene: {
                    switch (this.level) {
                        case 1:
                        case 2:
                        case 3: {
                            // Explosion cycle for levels 1–3: idle until frameCounter reaches a
                            // multiple of 150, then two flash frames, then smoke. Example from a
                            // level start: tick 150 arms the flash, 151 shows frame 0, 152
                            // switches to frame 1, 154 draws frame 0 once more and moves to smoke,
                            // and 155 starts the smoke cycle at frame 1.
                            switch (this.blastPhase) {
                                case 0: {
                                    if (this.frameCounter % 150 == 0) {
                                        this.blastPhase = 1;
                                        this.blastFrame = 0;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (this.frameCounter % 2 == 0) {
                                        if (this.blastFrame < 1) {
                                            ++this.blastFrame;
                                        } else {
                                            this.blastFrame = 0;
                                            this.blastPhase = 2;
                                        }
                                    }
                                    for (int i = 0; i < this.spawnX.length; ++i) {
                                        g.drawImage(this.blastImages[this.blastFrame], this.spawnX[i], this.spawnY[i], Graphics.VCENTER | Graphics.HCENTER);
                                    }
                                    break;
                                }
                                case 2: {
                                    // Smoke loops through frames 1, 2 and 3, advancing every five
                                    // ticks. This switch never returns blastPhase to 0, so the
                                    // smoke continues until resetLevelState.
                                    if (this.frameCounter % 5 == 0) {
                                        this.smokeFrame = this.smokeFrame < 3 ? this.smokeFrame + 1 : 1;
                                    }
                                    for (int i = 0; i < this.spawnX.length; ++i) {
                                        // Smoke is anchored by its bottom edge 5 pixels below each
                                        // blast point, while the flash frames are centred on the
                                        // point.
                                        g.drawImage(this.smokeImages[this.smokeFrame], this.spawnX[i], this.spawnY[i] + 5, Graphics.BOTTOM | Graphics.HCENTER);
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        // Level 4 has no explosions. Breaking here still lets it fall through to
                        // the door and enemy code.
                        case 4: {
                            break;
                        }
                        // Final scene: a scripted gunner with two heads replaces the enemy slots.
                        // bossMode 0 runs the patrol, lean and shoot script plus the hit tests;
                        // mode 1 shows the fallen image until killCount reaches the goal.
                        case 5: {
                            switch (this.bossMode) {
                                case 0: {
                                    bossAi:
                                    switch (this.bossState) {
                                        case 0: {
                                            // Patrol. The gunner stands until a multiple of 20
                                            // ticks picks a sub-state, then walks or leans out.
                                            // Walking sub-states also lean out on every multiple
                                            // of 40 ticks, by falling out of this inner switch
                                            // into the lean-out setup after it.
                                            switch (this.bossSubState) {
                                                case 0: {
                                                    if (this.frameCounter % 20 == 0) {
                                                        // Math.abs keeps the remainder in 0..4, so the pick
                                                        // is 1..5.
                                                        this.bossSubState = 1 + Math.abs(this.random.nextInt() % 5);
                                                    }
                                                    g.drawImage(this.enemyGunA, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                                    break bossAi;
                                                }
                                                case 1: {
                                                    this.bossTargetX = this.bossX;
                                                    this.bossState = 1;
                                                    g.drawImage(this.enemyGunA, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                                    break bossAi;
                                                }
                                                case 2:
                                                case 4: {
                                                    // Walks right 2 pixels every 8 ticks and moves the
                                                    // gunner and both heads together, so their offsets
                                                    // stay fixed. It alternates the two gunner frames
                                                    // every 4 ticks and turns to walking left once X
                                                    // reaches 125.
                                                    if (this.gunnerX < 125) {
                                                        if (this.frameCounter % 4 == 0) {
                                                            this.bossFrame = this.bossFrame < 1 ? this.bossFrame + 1 : 0;
                                                        }
                                                        switch (this.bossFrame) {
                                                            case 0: {
                                                                g.drawImage(this.enemyGunA, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                                                break;
                                                            }
                                                            case 1: {
                                                                g.drawImage(this.enemyGunB, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                                                break;
                                                            }
                                                        }
                                                        if (this.frameCounter % 8 == 0) {
                                                            this.gunnerX += 2;
                                                            this.bossX += 2;
                                                            this.boss2X += 2;
                                                        }
                                                    } else {
                                                        this.bossSubState = 3;
                                                    }
                                                    // On a multiple of 40, the plain break below exits
                                                    // only the inner switch and reaches the lean-out
                                                    // setup. Otherwise the whole script step ends here.
                                                    if (this.frameCounter % 40 != 0) break bossAi;
                                                    break;
                                                }
                                                case 3:
                                                case 5: {
                                                    // Mirror of the right walk; it turns back to walking
                                                    // right once X falls to 10.
                                                    if (this.gunnerX > 10) {
                                                        if (this.frameCounter % 4 == 0) {
                                                            this.bossFrame = this.bossFrame < 1 ? this.bossFrame + 1 : 0;
                                                        }
                                                        switch (this.bossFrame) {
                                                            case 0: {
                                                                g.drawImage(this.enemyGunA, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                                                break;
                                                            }
                                                            case 1: {
                                                                g.drawImage(this.enemyGunB, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                                                break;
                                                            }
                                                        }
                                                        if (this.frameCounter % 8 == 0) {
                                                            this.gunnerX -= 2;
                                                            this.bossX -= 2;
                                                            this.boss2X -= 2;
                                                        }
                                                    } else {
                                                        this.bossSubState = 2;
                                                    }
                                                    if (this.frameCounter % 40 != 0) break bossAi;
                                                    break;
                                                }
                                                default: {
                                                    break bossAi;
                                                }
                                            }
                                            // Lean-out setup: records the head's X so the lean and
                                            // the return know their end points.
                                            this.bossTargetX = this.bossX;
                                            this.bossState = 1;
                                            break;
                                        }
                                        // Leaning. The first head moves 1 pixel left every 2 ticks
                                        // until it is 6 pixels left of bossTargetX, which takes
                                        // about 12 ticks; then frameCounter restarts at 0 and
                                        // shooting begins. bossSubState is cleared here so that
                                        // patrol later resumes from waiting.
                                        case 1: {
                                            g.drawImage(this.enemyGunA, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                            this.bossSubState = 0;
                                            if (this.bossX > this.bossTargetX - 6) {
                                                if (this.frameCounter % 2 == 0) {
                                                    --this.bossX;
                                                }
                                                break;
                                            }
                                            this.frameCounter = 0;
                                            this.bossState = 2;
                                            break;
                                        }
                                        // Shooting lasts until frameCounter reaches 20. The flash
                                        // test further down also fires on the tick that enters
                                        // this state, at frameCounter 0. A volley therefore
                                        // flashes at 0, 3, 6, 9, 12, 15 and 18: seven flashes
                                        // costing 14 health.
                                        case 2: {
                                            g.drawImage(this.enemyGunA, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                            if (this.frameCounter % 20 == 0) {
                                                this.frameCounter = 0;
                                                this.bossState = 3;
                                            }
                                            break;
                                        }
                                        // Returning. The head moves back 1 pixel every 2 ticks
                                        // until it reaches bossTargetX. The script then resets to
                                        // waiting patrol with frameCounter at 0, so the next pick
                                        // comes 20 ticks later.
                                        case 3: {
                                            g.drawImage(this.enemyGunA, this.gunnerX + 15, this.gunnerY + 28, Graphics.TOP | Graphics.HCENTER);
                                            if (this.bossX < this.bossTargetX) {
                                                if (this.frameCounter % 2 == 0) {
                                                    ++this.bossX;
                                                }
                                                break;
                                            }
                                            this.frameCounter = 0;
                                            this.bossSubState = 0;
                                            this.bossState = 0;
                                            break;
                                        }
                                    }
                                    // Drawn after the script so this tick's positions are shown:
                                    // the gunner frame first, then head A, the gunner body over
                                    // it, and head B on top.
                                    g.drawImage(this.enemyHeadA, this.bossX, this.bossY, Graphics.TOP | Graphics.LEFT);
                                    g.drawImage(this.enemyFallA, this.gunnerX + 15, this.gunnerY, Graphics.TOP | Graphics.HCENTER);
                                    g.drawImage(this.enemyHeadB, this.boss2X, this.boss2Y, Graphics.TOP | Graphics.LEFT);
                                    // Only a hit on the first head beats the boss, and only if the
                                    // second head and the body were not hit. Those two flags are
                                    // read before they are recomputed below, so they hold the
                                    // previous tick's results.
                                    this.enemy0Hit = CombatCanvas.hitPointOverlap(this.crosshair, this.enemyHeadA, this.centerX, this.centerY, this.bossX, this.bossY);
                                    if (this.fireRequested == 1 && this.enemy0Hit && !this.enemy1Hit && !this.enemy2Hit) {
                                        this.bossMode = 1;
                                        this.frameCounter = 1;
                                    }
                                    // A hit on the second head or the gunner body sets phase 3,
                                    // the failure screen. Both checks run even after a boss win on
                                    // the same tick, so a failure set here takes over.
                                    this.enemy1Hit = CombatCanvas.hitPointOverlap(this.crosshair, this.enemyHeadB, this.centerX, this.centerY, this.boss2X, this.boss2Y);
                                    if (this.fireRequested == 1 && this.enemy1Hit) {
                                        this.phase = 3;
                                    }
                                    this.enemy2Hit = CombatCanvas.hitPointOverlap(this.crosshair, this.enemyFallA, this.centerX, this.centerY, this.gunnerX, this.gunnerY);
                                    if (this.fireRequested == 1 && this.enemy2Hit) {
                                        this.phase = 3;
                                    }
                                    // Damage applies only in state 2 on multiples of 3, and each
                                    // flash is drawn at the gunner's position.
                                    if (this.bossState == 2 && this.frameCounter % 3 == 0) {
                                        g.drawImage(this.fireFlashA, this.gunnerX + 2, this.gunnerY + 1, Graphics.VCENTER | Graphics.HCENTER);
                                        this.health += 2;
                                    }
                                    break;
                                }
                                // Defeat sets frameCounter to 1. After the increment at the top of
                                // play, killCount reaches 1 when frameCounter hits 10, nine ticks
                                // after the shot, and the goal check then ends the level.
                                case 1: {
                                    g.drawImage(this.enemyFallB, this.gunnerX + 15, this.gunnerY, Graphics.TOP | Graphics.HCENTER);
                                    if (this.frameCounter % 10 == 0) {
                                        ++this.killCount;
                                    }
                                    break;
                                }
                            }
                            break levelScene;
                        }
                        default: {
                            break levelScene;
                        }
                    }
                    // Only levels 1–4 reach this point, so the door is drawn here, outside the
                    // level switch.
                    if (this.level == 4) {
                        g.drawImage(this.door, 137, 73, Graphics.TOP | Graphics.LEFT);
                    }
                    // Each slot is a small state machine: 0 is inactive (waiting to appear), 1 is
                    // active (idle or shooting) and 2 is dying. Slots are processed in index order
                    // every tick, which determines which hit flags are fresh when another slot
                    // reads them.
                    for (int n = 0; n < this.enemyStates.length; ++n) {
                        if (this.enemyStates[n] == 0) {
                            // Inactive enemies randomly appear
                            switch (n) {
                                // Inactive slots count ticks, and on their own period (11, 10, 13,
                                // 15, 18 and 12 ticks for slots 0–5) they flip a coin. A result of
                                // 1 activates the slot at phase 0 with a fresh timer, and 0 keeps
                                // it waiting. Example: slot 4 gets a 50% chance every 18 ticks.
                                case 0: {
                                    this.enemyTimers[0]++;
                                    if (this.enemyTimers[0] % 11 == 0) {
                                        this.enemyStates[0] = Math.abs(this.random.nextInt() % 2);
                                        if (this.enemyStates[0] == 1) {
                                            this.enemyPhases[0] = 0;
                                            this.enemyTimers[0] = 0;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    this.enemyTimers[1]++;
                                    if (this.enemyTimers[1] % 10 == 0) {
                                        this.enemyStates[1] = Math.abs(this.random.nextInt() % 2);
                                        if (this.enemyStates[1] == 1) {
                                            this.enemyPhases[1] = 0;
                                            this.enemyTimers[1] = 0;
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    // Clearing this hidden slot's hit flag keeps a flag left from
                                    // a visible moment from blocking kills in the slots that check
                                    // it.
                                    this.enemy2Hit = false;
                                    this.enemyTimers[2]++;
                                    if (this.enemyTimers[2] % 13 == 0) {
                                        this.enemyStates[2] = Math.abs(this.random.nextInt() % 2);
                                        if (this.enemyStates[2] == 1) {
                                            this.enemyPhases[2] = 0;
                                            this.enemyTimers[2] = 0;
                                        }
                                    }
                                    break;
                                }
                                case 3: {
                                    this.enemy3Hit = false;
                                    this.enemyTimers[3]++;
                                    if (this.enemyTimers[3] % 15 == 0) {
                                        this.enemyStates[3] = Math.abs(this.random.nextInt() % 2);
                                        if (this.enemyStates[3] == 1) {
                                            this.enemyPhases[3] = 0;
                                            this.enemyTimers[3] = 0;
                                        }
                                    }
                                    break;
                                }
                                case 4: {
                                    this.enemyTimers[4]++;
                                    if (this.enemyTimers[4] % 18 == 0) {
                                        this.enemyStates[4] = Math.abs(this.random.nextInt() % 2);
                                        if (this.enemyStates[4] == 1) {
                                            this.enemyPhases[4] = 0;
                                            this.enemyTimers[4] = 0;
                                        }
                                    }
                                    break;
                                }
                                case 5: {
                                    this.enemy5Hit = false;
                                    this.enemyTimers[5]++;
                                    if (this.enemyTimers[5] % 12 == 0) {
                                        this.enemyStates[5] = Math.abs(this.random.nextInt() % 2);
                                        if (this.enemyStates[5] == 1) {
                                            this.enemyPhases[5] = 0;
                                            this.enemyTimers[5] = 0;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if (this.enemyStates[n] == 1) {
                            // Active slots show phase 0 at the base spot. Phase 1, or the walker's
                            // later phases, shows the enemy shooting, damaging the player on a
                            // fixed period.
                            switch (n) {
                                case 0: {
                                    // Each slot's own timer drives its phase periods, separately
                                    // from frameCounter.
                                    this.enemyTimers[0]++;
                                    switch (this.enemyPhases[0]) {
                                        case 0: {
                                            g.drawImage(this.enemyStandA, this.enemyX[0], this.enemyY[0], Graphics.TOP | Graphics.LEFT);
                                            this.enemy0Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyStandA, this.centerX, this.centerY, this.enemyX[0], this.enemyY[0]);
                                            // Slot 0 refuses the kill while slot 2 or 3 was under
                                            // the crosshair on the previous tick, which leaves the
                                            // shot to that slot. A kill moves the slot to dying,
                                            // clears its flag and counts once.
                                            if (this.fireRequested == 1 && this.enemy0Hit && !this.enemy2Hit && !this.enemy3Hit) {
                                                this.enemyStates[0] = 2;
                                                this.deathPhases[0] = 0;
                                                this.enemy0Hit = false;
                                                ++this.killCount;
                                            }
                                            // After 30 ticks exposed, a coin flip either hides the
                                            // slot (0) or starts it shooting (1). The timer
                                            // restarts either way.
                                            if (this.enemyTimers[0] % 30 == 0) {
                                                this.enemyStates[0] = Math.abs(this.random.nextInt() % 2);
                                                if (this.enemyStates[0] == 1) {
                                                    this.enemyPhases[0] = 1;
                                                }
                                                this.enemyTimers[0] = 0;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            g.drawImage(this.enemyStandA, this.enemyAltX[0], this.enemyAltY[0], Graphics.TOP | Graphics.LEFT);
                                            this.enemy0Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyStandA, this.centerX, this.centerY, this.enemyAltX[0], this.enemyAltY[0]);
                                            if (this.fireRequested == 1 && this.enemy0Hit && !this.enemy2Hit && !this.enemy3Hit) {
                                                this.enemyStates[0] = 2;
                                                this.deathPhases[0] = 0;
                                                this.enemy0Hit = false;
                                                ++this.killCount;
                                            }
                                            // Shooting draws a flash and deals 1 damage every 2
                                            // ticks, then returns to idle after 10 ticks. Example:
                                            // flashes on ticks 2, 4, 6, 8 and 10, so one volley
                                            // costs 5 health.
                                            if (this.enemyTimers[0] % 2 == 0) {
                                                g.drawImage(this.fireFlashA, this.effectX[0], this.effectY[0], Graphics.TOP | Graphics.LEFT);
                                                ++this.health;
                                            }
                                            if (this.enemyTimers[0] % 10 == 0) {
                                                this.enemyPhases[0] = 0;
                                                this.enemyTimers[0] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    this.enemyTimers[1]++;
                                    switch (this.enemyPhases[1]) {
                                        case 0: {
                                            // Slot 1 crouches in levels 1 and 3 and stands in
                                            // level 2. Level 4 needs no branch because the slot
                                            // starts in state 3 there, and the final scene never
                                            // reaches this loop.
                                            switch (this.level) {
                                                case 1:
                                                case 3: {
                                                    g.drawImage(this.enemyCrouchA, this.enemyX[1], this.enemyY[1], Graphics.TOP | Graphics.LEFT);
                                                    this.enemy1Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyCrouchA, this.centerX, this.centerY, this.enemyX[1], this.enemyY[1]);
                                                    if (this.fireRequested == 1 && this.enemy1Hit) {
                                                        this.enemyStates[1] = 2;
                                                        this.deathPhases[1] = 0;
                                                        this.enemy1Hit = false;
                                                        ++this.killCount;
                                                    }
                                                    // Slot 1 stays exposed for 25 ticks before its
                                                    // hide-or-shoot flip.
                                                    if (this.enemyTimers[1] % 25 == 0) {
                                                        this.enemyStates[1] = Math.abs(this.random.nextInt() % 2);
                                                        if (this.enemyStates[1] == 1) {
                                                            this.enemyPhases[1] = 1;
                                                        }
                                                        this.enemyTimers[1] = 0;
                                                    }
                                                    break;
                                                }
                                                case 2: {
                                                    g.drawImage(this.enemyStandA, this.enemyX[1], this.enemyY[1], Graphics.TOP | Graphics.LEFT);
                                                    this.enemy1Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyStandA, this.centerX, this.centerY, this.enemyX[1], this.enemyY[1]);
                                                    if (this.fireRequested == 1 && this.enemy1Hit) {
                                                        this.enemyStates[1] = 2;
                                                        this.deathPhases[1] = 0;
                                                        this.enemy1Hit = false;
                                                        ++this.killCount;
                                                    }
                                                    if (this.enemyTimers[1] % 25 == 0) {
                                                        this.enemyStates[1] = Math.abs(this.random.nextInt() % 2);
                                                        if (this.enemyStates[1] == 1) {
                                                            this.enemyPhases[1] = 1;
                                                        }
                                                        this.enemyTimers[1] = 0;
                                                    }
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        // Shooting follows the same level split and the same
                                        // 2-tick flash and 10-tick volley as slot 0.
                                        case 1: {
                                            switch (this.level) {
                                                case 1:
                                                case 3: {
                                                    g.drawImage(this.enemyCrouchA, this.enemyAltX[1], this.enemyAltY[1], Graphics.TOP | Graphics.LEFT);
                                                    this.enemy1Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyCrouchA, this.centerX, this.centerY, this.enemyX[1], this.enemyY[1]);
                                                    if (this.fireRequested == 1 && this.enemy1Hit) {
                                                        this.enemyStates[1] = 2;
                                                        this.deathPhases[1] = 0;
                                                        this.enemy1Hit = false;
                                                        ++this.killCount;
                                                    }
                                                    if (this.enemyTimers[1] % 2 == 0) {
                                                        g.drawImage(this.fireFlashA, this.effectX[1], this.effectY[1], Graphics.TOP | Graphics.LEFT);
                                                        ++this.health;
                                                    }
                                                    if (this.enemyTimers[1] % 10 == 0) {
                                                        this.enemyPhases[1] = 0;
                                                        this.enemyTimers[1] = 0;
                                                    }
                                                    break;
                                                }
                                                case 2: {
                                                    g.drawImage(this.enemyStandA, this.enemyAltX[1], this.enemyAltY[1], Graphics.TOP | Graphics.LEFT);
                                                    this.enemy1Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyStandA, this.centerX, this.centerY, this.enemyX[1], this.enemyY[1]);
                                                    if (this.fireRequested == 1 && this.enemy1Hit) {
                                                        this.enemyStates[1] = 2;
                                                        this.deathPhases[1] = 0;
                                                        this.enemy1Hit = false;
                                                        ++this.killCount;
                                                    }
                                                    if (this.enemyTimers[1] % 2 == 0) {
                                                        g.drawImage(this.fireFlashA, this.effectX[1], this.effectY[1], Graphics.TOP | Graphics.LEFT);
                                                        ++this.health;
                                                    }
                                                    if (this.enemyTimers[1] % 10 == 0) {
                                                        this.enemyPhases[1] = 0;
                                                        this.enemyTimers[1] = 0;
                                                    }
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Slot 2 shows sprite A at the base spot while idle and sprite B
                                // at the alternate spot while shooting.
                                case 2: {
                                    this.enemyTimers[2]++;
                                    switch (this.enemyPhases[2]) {
                                        case 0: {
                                            g.drawImage(this.enemyRunA, this.enemyX[2], this.enemyY[2], Graphics.TOP | Graphics.LEFT);
                                            this.enemy2Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyRunA, this.centerX, this.centerY, this.enemyX[2], this.enemyY[2]);
                                            // Slot 2 yields the shot while slot 4 was hit on the
                                            // previous tick.
                                            if (this.fireRequested == 1 && this.enemy2Hit && !this.enemy4Hit) {
                                                this.enemyStates[2] = 2;
                                                this.deathPhases[2] = 0;
                                                this.enemy2Hit = false;
                                                ++this.killCount;
                                            }
                                            // Slot 2 stays exposed for 35 ticks before its flip.
                                            if (this.enemyTimers[2] % 35 == 0) {
                                                this.enemyStates[2] = Math.abs(this.random.nextInt() % 2);
                                                if (this.enemyStates[2] == 1) {
                                                    this.enemyPhases[2] = 1;
                                                }
                                                this.enemyTimers[2] = 0;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            g.drawImage(this.enemyRunB, this.enemyAltX[2], this.enemyAltY[2], Graphics.TOP | Graphics.LEFT);
                                            this.enemy2Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyRunB, this.centerX, this.centerY, this.enemyAltX[2], this.enemyAltY[2]);
                                            if (this.fireRequested == 1 && this.enemy2Hit && !this.enemy4Hit) {
                                                this.enemyStates[2] = 2;
                                                this.deathPhases[2] = 0;
                                                this.enemy2Hit = false;
                                                ++this.killCount;
                                            }
                                            // Slower fire: a flash every 4 ticks and a 14-tick
                                            // volley. Ticks 4, 8 and 12 flash, so one volley costs
                                            // 3 health.
                                            if (this.enemyTimers[2] % 4 == 0) {
                                                g.drawImage(this.fireFlashB, this.effectX[2], this.effectY[2], Graphics.TOP | Graphics.LEFT);
                                                ++this.health;
                                            }
                                            if (this.enemyTimers[2] % 14 == 0) {
                                                this.enemyPhases[2] = 0;
                                                this.enemyTimers[2] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Slot 3 works like slot 2, with a 32-tick exposure and the same
                                // 4/14 volley. No other slot's flag blocks its kill.
                                case 3: {
                                    this.enemyTimers[3]++;
                                    switch (this.enemyPhases[3]) {
                                        case 0: {
                                            g.drawImage(this.enemyGunA, this.enemyX[3], this.enemyY[3], Graphics.TOP | Graphics.LEFT);
                                            this.enemy3Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyGunA, this.centerX, this.centerY, this.enemyX[3], this.enemyY[3]);
                                            if (this.fireRequested == 1 && this.enemy3Hit) {
                                                this.enemyStates[3] = 2;
                                                this.deathPhases[3] = 0;
                                                this.enemy3Hit = false;
                                                ++this.killCount;
                                            }
                                            if (this.enemyTimers[3] % 32 == 0) {
                                                this.enemyStates[3] = Math.abs(this.random.nextInt() % 2);
                                                if (this.enemyStates[3] == 1) {
                                                    this.enemyPhases[3] = 1;
                                                }
                                                this.enemyTimers[3] = 0;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            g.drawImage(this.enemyGunB, this.enemyAltX[3], this.enemyAltY[3], Graphics.TOP | Graphics.LEFT);
                                            this.enemy3Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyGunB, this.centerX, this.centerY, this.enemyAltX[3], this.enemyAltY[3]);
                                            if (this.fireRequested == 1 && this.enemy3Hit) {
                                                this.enemyStates[3] = 2;
                                                this.deathPhases[3] = 0;
                                                this.enemy3Hit = false;
                                                ++this.killCount;
                                            }
                                            if (this.enemyTimers[3] % 4 == 0) {
                                                g.drawImage(this.fireFlashB, this.effectX[3], this.effectY[3], Graphics.TOP | Graphics.LEFT);
                                                ++this.health;
                                            }
                                            if (this.enemyTimers[3] % 14 == 0) {
                                                this.enemyPhases[3] = 0;
                                                this.enemyTimers[3] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 4: {
                                    // Slot 4 is the walker. Its step counter, enemyPhases,
                                    // advances on frameCounter multiples of 3 rather than on its
                                    // own timer, while its shooting rhythm uses enemyTimers.
                                    this.enemyTimers[4]++;
                                    // Walking enemy: steps across the scene, then stops and shoots
                                    if (this.level < 4) {
                                        // Levels 1–3: three walk poses at X offsets 0, 15 and 25
                                        // from the start, then phase 3 stands at the alternate
                                        // spot. The increment stops at 3, so afterwards phases 3
                                        // and 4 only swap with each other.
                                        if (this.frameCounter % 3 == 0 && this.enemyPhases[4] < 3) {
                                            this.enemyPhases[4]++;
                                        }
                                        switch (this.enemyPhases[4]) {
                                            case 0: {
                                                g.drawImage(this.shadow, this.enemyX[4] + 19, this.enemyY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyA, this.enemyX[4], this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyA, this.centerX, this.centerY, this.enemyX[4], this.enemyY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                break;
                                            }
                                            case 1: {
                                                g.drawImage(this.shadow, this.enemyX[4] + 16, this.enemyY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyB, this.enemyX[4] + 15, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyB, this.centerX, this.centerY, this.enemyX[4] + 15, this.enemyY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                break;
                                            }
                                            case 2: {
                                                g.drawImage(this.shadow, this.enemyX[4] + 19 + 25, this.enemyY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyA, this.enemyX[4] + 25, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyA, this.centerX, this.centerY, this.enemyX[4] + 25, this.enemyY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                break;
                                            }
                                            case 3: {
                                                g.drawImage(this.shadow, this.enemyAltX[4] + 13, this.enemyAltY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyC, this.enemyAltX[4], this.enemyAltY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyC, this.centerX, this.centerY, this.enemyAltX[4], this.enemyAltY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                // Once its own timer reaches a multiple of 10, the
                                                // walker starts shooting (phase 4). The only states
                                                // written for it here are 1 and 2, so once active it
                                                // stays until it is shot.
                                                if (this.enemyTimers[4] % 10 == 0) {
                                                    this.enemyStates[4] = 1;
                                                    if (this.enemyStates[4] == 1) {
                                                        this.enemyPhases[4] = 4;
                                                    }
                                                    this.enemyTimers[4] = 0;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                g.drawImage(this.shadow, this.enemyAltX[4] + 13, this.enemyAltY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyC, this.enemyAltX[4], this.enemyAltY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyC, this.centerX, this.centerY, this.enemyAltX[4], this.enemyAltY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                // A flash and 1 damage every 3 ticks, then back to
                                                // standing after 12 ticks, so a volley costs 4
                                                // health. Standing then lasts 10 ticks, giving a
                                                // 22-tick cycle per 4 damage.
                                                if (this.enemyTimers[4] % 3 == 0) {
                                                    g.drawImage(this.fireFlashA, this.effectX[4], this.effectY[4], Graphics.TOP | Graphics.LEFT);
                                                    ++this.health;
                                                }
                                                if (this.enemyTimers[4] % 12 == 0) {
                                                    this.enemyPhases[4] = 3;
                                                    this.enemyTimers[4] = 0;
                                                }
                                                break;
                                            }
                                        }
                                    } else {
                                        // This branch serves level 4 only, since the final scene
                                        // skips the loop. There are five walk poses 22 pixels
                                        // apart (offsets 0 to 88) before the walker stands at the
                                        // alternate spot in phase 5. Phases 5 and 6 then alternate
                                        // the same way as 3 and 4 above.
                                        if (this.frameCounter % 3 == 0 && this.enemyPhases[4] < 5) {
                                            this.enemyPhases[4]++;
                                        }
                                        switch (this.enemyPhases[4]) {
                                            case 0: {
                                                g.drawImage(this.shadow, this.enemyX[4] + 19, this.enemyY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyA, this.enemyX[4], this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyA, this.centerX, this.centerY, this.enemyX[4], this.enemyY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                break;
                                            }
                                            case 1: {
                                                g.drawImage(this.shadow, this.enemyX[4] + 16 + 22, this.enemyY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyB, this.enemyX[4] + 22, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyB, this.centerX, this.centerY, this.enemyX[4] + 22, this.enemyY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                break;
                                            }
                                            case 2: {
                                                g.drawImage(this.shadow, this.enemyX[4] + 19 + 44, this.enemyY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyA, this.enemyX[4] + 44, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyA, this.centerX, this.centerY, this.enemyX[4] + 44, this.enemyY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                break;
                                            }
                                            case 3: {
                                                g.drawImage(this.shadow, this.enemyX[4] + 16 + 66, this.enemyY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyB, this.enemyX[4] + 66, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyB, this.centerX, this.centerY, this.enemyX[4] + 66, this.enemyY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                g.drawImage(this.shadow, this.enemyX[4] + 88 + 19, this.enemyY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyA, this.enemyX[4] + 88, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyA, this.centerX, this.centerY, this.enemyX[4] + 88, this.enemyY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                break;
                                            }
                                            case 5: {
                                                g.drawImage(this.shadow, this.enemyAltX[4] + 13, this.enemyAltY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyC, this.enemyAltX[4], this.enemyAltY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyC, this.centerX, this.centerY, this.enemyAltX[4], this.enemyAltY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                if (this.enemyTimers[4] % 10 == 0) {
                                                    this.enemyStates[4] = 1;
                                                    if (this.enemyStates[4] == 1) {
                                                        this.enemyPhases[4] = 6;
                                                    }
                                                    this.enemyTimers[4] = 0;
                                                }
                                                break;
                                            }
                                            case 6: {
                                                g.drawImage(this.shadow, this.enemyAltX[4] + 13, this.enemyAltY[4] + 51, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(this.enemyBodyC, this.enemyAltX[4], this.enemyAltY[4], Graphics.TOP | Graphics.LEFT);
                                                this.enemy4Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyBodyC, this.centerX, this.centerY, this.enemyAltX[4], this.enemyAltY[4]);
                                                if (this.fireRequested == 1 && this.enemy4Hit && !this.enemy5Hit) {
                                                    this.enemyStates[4] = 2;
                                                    this.deathPhases[4] = 0;
                                                    this.enemy4Hit = false;
                                                    ++this.killCount;
                                                }
                                                if (this.enemyTimers[4] % 3 == 0) {
                                                    g.drawImage(this.fireFlashA, this.effectX[4], this.effectY[4], Graphics.TOP | Graphics.LEFT);
                                                    ++this.health;
                                                }
                                                if (this.enemyTimers[4] % 12 == 0) {
                                                    this.enemyPhases[4] = 5;
                                                    this.enemyTimers[4] = 0;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Slot 5 follows slot 2's rhythm: a 25-tick exposure, a flash
                                // every 4 ticks and a 14-tick volley. It draws head image A while
                                // idle and B while shooting.
                                case 5: {
                                    this.enemyTimers[5]++;
                                    switch (this.enemyPhases[5]) {
                                        case 0: {
                                            g.drawImage(this.enemyHeadA, this.enemyX[5], this.enemyY[5], Graphics.TOP | Graphics.LEFT);
                                            this.enemy5Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyHeadA, this.centerX, this.centerY, this.enemyX[5], this.enemyY[5]);
                                            if (this.fireRequested == 1 && this.enemy5Hit) {
                                                this.enemyStates[5] = 2;
                                                this.deathPhases[5] = 0;
                                                this.enemy5Hit = false;
                                                ++this.killCount;
                                            }
                                            if (this.enemyTimers[5] % 25 == 0) {
                                                this.enemyStates[5] = Math.abs(this.random.nextInt() % 2);
                                                if (this.enemyStates[5] == 1) {
                                                    this.enemyPhases[5] = 1;
                                                }
                                                this.enemyTimers[5] = 0;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            g.drawImage(this.enemyHeadB, this.enemyAltX[5], this.enemyAltY[5], Graphics.TOP | Graphics.LEFT);
                                            this.enemy5Hit = CombatCanvas.hitBoxOverlap(this.crosshair, this.enemyHeadB, this.centerX, this.centerY, this.enemyAltX[5], this.enemyAltY[5]);
                                            if (this.fireRequested == 1 && this.enemy5Hit) {
                                                this.enemyStates[5] = 2;
                                                this.deathPhases[5] = 0;
                                                this.enemy5Hit = false;
                                                ++this.killCount;
                                            }
                                            if (this.enemyTimers[5] % 4 == 0) {
                                                g.drawImage(this.fireFlashA, this.effectX[5], this.effectY[5], Graphics.TOP | Graphics.LEFT);
                                                ++this.health;
                                            }
                                            if (this.enemyTimers[5] % 14 == 0) {
                                                this.enemyPhases[5] = 0;
                                                this.enemyTimers[5] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if (this.enemyStates[n] == 2) {
                            // Death animations
                            switch (n) {
                                // Dying slots stay in place, show a corpse and blood, then return
                                // to inactive with their phase and timer cleared. These steps key
                                // off frameCounter rather than the slot's timer, so durations
                                // vary. Example: a slot 0 kill at frameCounter 12 shows its corpse
                                // on ticks 13–15 and is cleared at 15.
                                case 0: {
                                    switch (this.deathPhases[0]) {
                                        case 0: {
                                            g.drawImage(this.deadStandA, this.enemyX[0] - 4, this.enemyY[0] + 2, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(this.bloodA, this.enemyX[0] - 4 + 6, this.enemyY[0] - 5, Graphics.TOP | Graphics.LEFT);
                                            if (this.frameCounter % 5 == 0) {
                                                this.enemyStates[0] = 0;
                                                this.enemyPhases[0] = 0;
                                                this.enemyTimers[0] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    switch (this.deathPhases[1]) {
                                        case 0: {
                                            // The slot 1 corpse follows the same level split as
                                            // its live sprite.
                                            switch (this.level) {
                                                case 1:
                                                case 3: {
                                                    g.drawImage(this.deadStandB, this.enemyX[1], this.enemyY[1], Graphics.TOP | Graphics.LEFT);
                                                    g.drawImage(this.bloodB, this.enemyX[1] + 5, this.enemyY[1] - 2, Graphics.TOP | Graphics.LEFT);
                                                    if (this.frameCounter % 5 == 0) {
                                                        this.enemyStates[1] = 0;
                                                        this.enemyPhases[1] = 0;
                                                        this.enemyTimers[1] = 0;
                                                    }
                                                    break;
                                                }
                                                case 2: {
                                                    g.drawImage(this.deadStandA, this.enemyX[1] - 4, this.enemyY[1] + 2, Graphics.TOP | Graphics.LEFT);
                                                    g.drawImage(this.bloodB, this.enemyX[1] - 4 + 6, this.enemyY[1] - 5, Graphics.TOP | Graphics.LEFT);
                                                    if (this.frameCounter % 5 == 0) {
                                                        this.enemyStates[1] = 0;
                                                        this.enemyPhases[1] = 0;
                                                        this.enemyTimers[1] = 0;
                                                    }
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Two-frame fall: the first frame holds until a multiple of 3, and
                                // the second until a later multiple of 5.
                                case 2: {
                                    switch (this.deathPhases[2]) {
                                        case 0:
                                        case 3: {
                                            g.drawImage(this.deadRunA, this.enemyX[2], this.enemyY[2] + 10, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(this.bloodB, this.enemyX[2] + 5, this.enemyY[2] + 10, Graphics.TOP | Graphics.LEFT);
                                            if (this.frameCounter % 3 == 0) {
                                                this.deathPhases[2] = 1;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            g.drawImage(this.deadRunB, this.enemyX[2], this.enemyY[2] + 26, Graphics.TOP | Graphics.LEFT);
                                            if (this.frameCounter % 5 == 0) {
                                                this.enemyStates[2] = 0;
                                                this.enemyPhases[2] = 0;
                                                this.enemyTimers[2] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Slot 3's corpse is drawn about 11 pixels left of its base spot.
                                case 3: {
                                    switch (this.deathPhases[3]) {
                                        case 0: {
                                            g.drawImage(this.deadRunA, this.enemyX[3] - 11, this.enemyY[3] + 10, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(this.bloodB, this.enemyX[3] + 5 - 11, this.enemyY[3] + 10, Graphics.TOP | Graphics.LEFT);
                                            if (this.frameCounter % 3 == 0) {
                                                this.deathPhases[3] = 1;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            g.drawImage(this.deadRunB, this.enemyX[3] - 10, this.enemyY[3] + 26, Graphics.TOP | Graphics.LEFT);
                                            if (this.frameCounter % 5 == 0) {
                                                this.enemyStates[3] = 0;
                                                this.enemyPhases[3] = 0;
                                                this.enemyTimers[3] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 4: {
                                    switch (this.deathPhases[4]) {
                                        case 0: {
                                            // The walker's corpse appears where it was when shot.
                                            // The kill leaves enemyPhases[4] unchanged, so the
                                            // phase still selects the matching walk offset, or the
                                            // alternate spot for the standing and shooting phases.
                                            if (this.level < 4) {
                                                switch (this.enemyPhases[4]) {
                                                    case 0: {
                                                        g.drawImage(this.deadBodyA, this.enemyX[4], this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyX[4] + 6, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 1: {
                                                        g.drawImage(this.deadBodyA, this.enemyX[4] + 15, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyX[4] + 15 + 6, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 2: {
                                                        g.drawImage(this.deadBodyA, this.enemyX[4] + 25, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyX[4] + 25 + 6, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 3:
                                                    case 4: {
                                                        g.drawImage(this.deadBodyA, this.enemyAltX[4], this.enemyAltY[4], Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyAltX[4] + 6, this.enemyAltY[4], Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                switch (this.enemyPhases[4]) {
                                                    case 0: {
                                                        g.drawImage(this.deadBodyA, this.enemyX[4], this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyX[4] + 6, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 1: {
                                                        g.drawImage(this.deadBodyA, this.enemyX[4] + 22, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyX[4] + 22 + 6, this.enemyY[4], Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 2: {
                                                        g.drawImage(this.deadBodyA, this.enemyX[4] + 44, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyX[4] + 44 + 6, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 3: {
                                                        g.drawImage(this.deadBodyA, this.enemyX[4] + 66, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyX[4] + 66 + 6, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 4: {
                                                        g.drawImage(this.deadBodyA, this.enemyX[4] + 88, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyX[4] + 88 + 6, this.enemyY[4] + 8, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 5:
                                                    case 6: {
                                                        g.drawImage(this.deadBodyA, this.enemyAltX[4], this.enemyAltY[4], Graphics.TOP | Graphics.LEFT);
                                                        g.drawImage(this.bloodA, this.enemyAltX[4] + 6, this.enemyAltY[4], Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                }
                                            }
                                            if (this.frameCounter % 3 == 0) {
                                                this.deathPhases[4] = 1;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (this.level < 4) {
                                                switch (this.enemyPhases[4]) {
                                                    case 0: {
                                                        g.drawImage(this.deadBodyB, this.enemyX[4], this.enemyY[4] + 8 + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 1: {
                                                        g.drawImage(this.deadBodyB, this.enemyX[4] + 15, this.enemyY[4] + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 2: {
                                                        g.drawImage(this.deadBodyB, this.enemyX[4] + 25, this.enemyY[4] + 8 + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 3:
                                                    case 4: {
                                                        g.drawImage(this.deadBodyB, this.enemyAltX[4], this.enemyAltY[4] + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                switch (this.enemyPhases[4]) {
                                                    case 0: {
                                                        g.drawImage(this.deadBodyB, this.enemyX[4], this.enemyY[4] + 8 + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 1: {
                                                        g.drawImage(this.deadBodyB, this.enemyX[4] + 22, this.enemyY[4] + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 2: {
                                                        g.drawImage(this.deadBodyB, this.enemyX[4] + 44, this.enemyY[4] + 8 + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 3: {
                                                        g.drawImage(this.deadBodyB, this.enemyX[4] + 66, this.enemyY[4] + 8 + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 4: {
                                                        g.drawImage(this.deadBodyB, this.enemyX[4] + 88, this.enemyY[4] + 8 + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                    case 5:
                                                    case 6: {
                                                        g.drawImage(this.deadBodyB, this.enemyAltX[4], this.enemyAltY[4] + 16, Graphics.TOP | Graphics.LEFT);
                                                        break;
                                                    }
                                                }
                                            }
                                            // Returning to inactive resets the walk, so the
                                            // walker's next appearance starts again from its start
                                            // spot.
                                            if (this.frameCounter % 5 == 0) {
                                                this.enemyStates[4] = 0;
                                                this.enemyPhases[4] = 0;
                                                this.enemyTimers[4] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // Slot 5 falls through the enemyFallA and enemyFallB frames, drawn
                                // 22 and then 53 pixels below its base.
                                case 5: {
                                    switch (this.deathPhases[5]) {
                                        case 0: {
                                            g.drawImage(this.enemyFallA, this.enemyX[5], this.enemyY[5] + 22, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(this.bloodB, this.enemyX[5] + 8, this.enemyY[5] + 22 + 3, Graphics.TOP | Graphics.LEFT);
                                            if (this.frameCounter % 3 == 0) {
                                                this.deathPhases[5] = 1;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            g.drawImage(this.enemyFallB, this.enemyX[5], this.enemyY[5] + 53, Graphics.TOP | Graphics.LEFT);
                                            if (this.frameCounter % 5 == 0) {
                                                this.enemyStates[5] = 0;
                                                this.enemyPhases[5] = 0;
                                                this.enemyTimers[5] = 0;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Shot feedback is drawn in the same tick the shot resolved: the crosshair is
                // raised 6 pixels and the gun is lifted with a muzzle flash. The request is then
                // cleared so it cannot count twice.
                if (this.fireRequested == 1) {
                    g.drawImage(this.crosshair, this.centerX, this.centerY - 6, Graphics.TOP | Graphics.HCENTER);
                    // The gun follows the crosshair, 30 pixels to its right, at 228 plus a third
                    // of the crosshair's vertical offset from the screen middle. Example: a
                    // crosshair 30 pixels below the middle puts the gun at 238, or 230 on the
                    // recoil tick.
                    g.drawImage(this.muzzleFire, this.centerX + 6, 228 + (this.centerY - this.screenHeight / 2) / 3 - 3, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(this.gun, this.centerX + 30, 228 + (this.centerY - this.screenHeight / 2) / 3 - 8, Graphics.TOP | Graphics.HCENTER);
                    this.fireRequested = 0;
                } else {
                    g.drawImage(this.crosshair, this.centerX, this.centerY, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(this.gun, this.centerX + 30, 228 + (this.centerY - this.screenHeight / 2) / 3, Graphics.TOP | Graphics.HCENTER);
                }
                // The panels are drawn after the scene, so enemies and the gun never cover them.
                g.drawImage(this.topPanel, this.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.bottomPanel, this.screenWidth / 2, 285, Graphics.TOP | Graphics.HCENTER);
                // The kill counter is hidden in the final scene, where killCount only signals the
                // win.
                if (this.level < 5) {
                    TextDraw.drawText(g, "killed: " + this.killCount, 8, 17, 0);
                }
                TextDraw.drawText(g, "health: ", 8, 8, 0);
                g.setColor(255, 255, 255);
                // Health bar: a white 100-pixel track, a red fill health/2 pixels wide and a black
                // outline. Example: 50 damage fills 25 pixels.
                g.fillRect(55, 7, 100, 6);
                g.setColor(255, 0, 0);
                g.fillRect(55, 7, this.health / 2, 6);
                g.setColor(0, 0, 0);
                g.drawRect(55, 7, 100, 6);
                // The win check comes first, so a tick that reaches both the kill goal and 200
                // damage counts as a completed level. Both paths commit the score before play
                // ends.
                if (this.killCount >= this.killGoal) {
                    this.commitScore();
                    this.phase = 1;
                } else if (this.health >= 200) {
                    this.commitScore();
                    this.showGameOver();
                    return;
                }
                break;
            }
            // Level complete. After level 4, this screen is skipped: the code switches straight to
            // the final scene in play, and the next repaint shows it.
            case 1: {
                g.setColor(85, 90, 121);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.level == 4) {
                    this.loadFinalScene();
                    this.level = 5;
                    this.phase = 0;
                    return;
                }
                // For other levels this screen shows the kills, time bonus, level score and total,
                // and the fire key then advances.
                g.drawImage(this.topPanel, this.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.bottomPanel, this.screenWidth / 2, 285, Graphics.TOP | Graphics.HCENTER);
                TextDraw.drawStyledText(g, "Achko", this.midlet.screenWidth / 2, 8, Graphics.TOP | Graphics.LEFT, 0, TextDraw.titleStyle);
                TextDraw.drawText(g, "killed: " + this.killCount, this.screenWidth / 2, this.screenHeight / 2 - 20, Graphics.TOP | Graphics.LEFT);
                TextDraw.drawText(g, "time bonus: " + this.timeBonus, this.screenWidth / 2, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                TextDraw.drawText(g, "Yo'l achkosi: " + this.levelScore, this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                TextDraw.drawText(g, "Jami achko: " + this.totalScore, this.screenWidth / 2, this.screenHeight / 2 + 15, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.midlet.mainMenu.bottomBarImage, this.screenWidth / 2, this.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }
            // Briefing before a level. The title and the paged text are stored in
            // mainMenu.helpLines and drawn by mainMenu.drawPagedText, whose last argument equals
            // each array's length. Play starts when the fire key sets phase 0.
            case 2: {
                g.setColor(85, 90, 121);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.topPanel, this.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.bottomPanel, this.screenWidth / 2, 285, Graphics.TOP | Graphics.HCENTER);
                switch (this.level) {
                    case 1: {
                        TextDraw.drawStyledText(g, "Subway Strike", this.midlet.screenWidth / 2, 8, Graphics.TOP | Graphics.LEFT, 0, TextDraw.titleStyle);
                        this.midlet.mainMenu.helpLines = new String[]{
                                "Information has reached", "you that a terror squad", "is regrouping at the", "subway for a possible",
                                "nerve gas attack.", "Launch a pre-emptive", "strike before the enemy", "carry out their plans."
                        };
                        this.midlet.mainMenu.drawPagedText(g, this.midlet.mainMenu.helpLines, 60, 8);
                        break;
                    }
                    case 2: {
                        TextDraw.drawStyledText(g, "Oil Depot Raid", this.midlet.screenWidth / 2, 8, Graphics.TOP | Graphics.LEFT, 0, TextDraw.titleStyle);
                        this.midlet.mainMenu.helpLines = new String[]{
                                "The oil depot located", "at the outskirts,", "supplies the entire fuel", "requirements of the city",
                                "and is subject to", "frequent terrorist raids.", "Shoot at sight orders", "have been issued to",
                                "protect the facility", "from any infiltrators."
                        };
                        this.midlet.mainMenu.drawPagedText(g, this.midlet.mainMenu.helpLines, 80, 10);
                        break;
                    }
                    case 3: {
                        TextDraw.drawStyledText(g, "Shopping Mall Mayhem", this.midlet.screenWidth / 2, 8, Graphics.TOP | Graphics.LEFT, 0, TextDraw.titleStyle);
                        this.midlet.mainMenu.helpLines = new String[]{
                                "A suicide squad has", "broken past security", "and entered the",
                                "Gold Plaza shopping mall", "and is wreaking havoc", "on weekend shoppers.",
                                "Eliminate them before", "civilian casualties mount."
                        };
                        this.midlet.mainMenu.drawPagedText(g, this.midlet.mainMenu.helpLines, 80, 8);
                        break;
                    }
                    case 4: {
                        TextDraw.drawStyledText(g, "Embassy Assault", this.midlet.screenWidth / 2, 8, Graphics.TOP | Graphics.LEFT, 0, TextDraw.titleStyle);
                        this.midlet.mainMenu.helpLines = new String[]{"Disguised as ", "maintenance crew,", "the enemy has ", "penetrated your countries",
                                "embassy and is holding", "the ambassador as hostage", "in exchange for their demands.",
                                "Kill the terrorists and", "rescue the ambassador."
                        };
                        this.midlet.mainMenu.drawPagedText(g, this.midlet.mainMenu.helpLines, 80, 9);
                    }
                }
                g.drawImage(this.midlet.mainMenu.bottomBarImage, this.screenWidth / 2, this.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }
            // Failure after hitting the wrong target in the final scene. The fire key then opens
            // the game-over menu.
            case 3: {
                g.setColor(85, 90, 121);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                TextDraw.drawText(g, "you killed the ambassador", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                return;
            }
        }
    }

    /**
     * The key handlers only set fields; their effects appear on the next paint. Each action
     * accepts a keypad code (KEY_NUM2–KEY_NUM8, '*' or '#') or a negative device code as
     * alternatives.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Exits to the main menu, but only during play and not while paused.
            // UrbanCombat_N60.screen is set to 15 first.
            case -6:
            case 42: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        UrbanCombat_N60.screen = 15;
                        this.midlet.display.setCurrent(this.midlet.mainMenu);
                    }
                }
                break;
            }
            // Pause toggles even while paused. Clearing moveDirection stops a key held at pause
            // time from moving the crosshair after resume, because keyReleased ignores its release
            // while paused.
            case -7:
            case 35: {
                this.paused = !this.paused;
                this.moveDirection = 0;
                this.repaint();
                break;
            }
            // Direction keys only take effect during play. Pressing one sets moveDirection, and
            // paint moves the crosshair for as long as it stays set.
            case -1:
            case 50: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        this.moveDirection = 2;
                    }
                }
                break;
            }
            case -2:
            case 56: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        this.moveDirection = 8;
                    }
                }
                break;
            }
            case -3:
            case 52: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        this.moveDirection = 4;
                    }
                }
                break;
            }
            case -4:
            case 54: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        this.moveDirection = 6;
                    }
                }
                break;
            }
            // The fire key acts per phase: it shoots in play, advances after a level, starts a
            // briefed level, or leaves the failure screen.
            case -5:
            case 53: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        // Sound plays only when soundSetting is 0. A failure to start it is
                        // ignored, so the shot still registers.
                        if (this.midlet.soundSetting == 0) {
                            try {
                                this.midlet.fireSound.start();
                            }
                            catch (Exception exception) {}
                        }
                        this.fireRequested = 1;
                        break;
                    }
                    case 1: {
                        // Each branch loads the new tables and images before level changes, and
                        // every new level opens on its briefing. Level 4 has no branch because
                        // paint moves it to the final scene itself; after the final scene, this
                        // switch opens the win menu.
                        switch (this.level) {
                            case 1: {
                                this.loadLevel2();
                                this.level = 2;
                                this.phase = 2;
                                break;
                            }
                            case 2: {
                                this.loadLevel3();
                                this.level = 3;
                                this.phase = 2;
                                break;
                            }
                            case 3: {
                                this.loadLevel4();
                                this.level = 4;
                                this.phase = 2;
                                break;
                            }
                            case 5: {
                                this.showWinMenu();
                            }
                        }
                        break;
                    }
                    case 3: {
                        this.showGameOver();
                        break;
                    }
                    // Leaving the briefing starts play with the state the loader reset.
                    case 2: {
                        this.phase = 0;
                        break;
                    }
                }
                // Unlock the reached level and save progress
                if (this.level >= 5 || this.level - 1 <= this.midlet.mainMenu.stageCount) break;
                // Runs after any fire press that leaves level below 5: stageCount rises to level -
                // 1 when that is higher, and the score entry is then submitted. Example: pressing
                // fire on the level 1 results sets level to 2, so stageCount 0 becomes 1.
                this.midlet.mainMenu.stageCount = this.level - 1;
                this.midlet.scoreEntry.submit();
            }
        }
    }

    /**
     * Releasing any direction key stops movement, even if another direction key is still held.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        this.moveDirection = 0;
                    }
                }
                break;
            }
            case -2:
            case 56: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        this.moveDirection = 0;
                    }
                }
                break;
            }
            case -3:
            case 52: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        this.moveDirection = 0;
                    }
                }
                break;
            }
            case -4:
            case 54: {
                if (this.paused) break;
                switch (this.phase) {
                    case 0: {
                        this.moveDirection = 0;
                    }
                }
            }
        }
    }

    /**
     * Switches the working data to level 2: a kill goal of 40, fresh copies of the level 2 slot
     * tables and explosion points, reset counters, and then the level-specific images swapped. The
     * old images are dropped and collected before the new ones load, so two backgrounds are not
     * held at once.
     */
    public final void loadLevel2() {
        int n;
        this.killGoal = 40;
        this.enemyStates = new int[this.level2States.length];
        this.enemyX = new int[this.level2StartX.length];
        this.enemyY = new int[this.level2StartY.length];
        this.enemyAltX = new int[this.level2AltX.length];
        this.enemyAltY = new int[this.level2AltY.length];
        this.effectX = new int[this.level2EffectX.length];
        this.effectY = new int[this.level2EffectY.length];
        // The loop runs to initialStates.length, so every level table needs at least six entries.
        // enemyPhases, deathPhases and enemyTimers keep their six-slot arrays and are only zeroed.
        for (n = 0; n < this.initialStates.length; ++n) {
            this.enemyStates[n] = this.level2States[n];
            this.enemyX[n] = this.level2StartX[n];
            this.enemyY[n] = this.level2StartY[n];
            this.enemyAltX[n] = this.level2AltX[n];
            this.enemyAltY[n] = this.level2AltY[n];
            this.effectX[n] = this.level2EffectX[n];
            this.effectY[n] = this.level2EffectY[n];
            this.enemyPhases[n] = 0;
            this.deathPhases[n] = 0;
            this.enemyTimers[n] = 0;
        }
        this.spawnX = new int[this.level2SpawnX.length];
        this.spawnY = new int[this.level2SpawnY.length];
        for (n = 0; n < this.level2SpawnX.length; ++n) {
            this.spawnX[n] = this.level2SpawnX[n];
            this.spawnY[n] = this.level2SpawnY[n];
        }
        // Resets the crosshair, counters, health, hit flags and animation state for a fresh start.
        this.resetLevelState();
        this.background = null;
        this.enemyHeadA = null;
        this.enemyHeadB = null;
        this.enemyFallA = null;
        this.enemyFallB = null;
        System.gc();
        // Only the background, heads and fall frames change between levels; the shared images and
        // gun frames stay loaded.
        try {
            this.background = Image.createImage("/bg2.png");
            this.enemyHeadA = Image.createImage("/en51r.png");
            this.enemyHeadB = Image.createImage("/en52r.png");
            this.enemyFallA = Image.createImage("/en5d1.png");
            this.enemyFallB = Image.createImage("/en5d2.png");
        }
        catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
    }

    /**
     * Same sequence as loadLevel2, using the level 3 tables and a goal of 45.
     */
    public final void loadLevel3() {
        int n;
        this.killGoal = 45;
        this.enemyStates = new int[this.level3States.length];
        this.enemyX = new int[this.level3X.length];
        this.enemyY = new int[this.level3Y.length];
        this.enemyAltX = new int[this.level3AltX.length];
        this.enemyAltY = new int[this.level3AltY.length];
        this.effectX = new int[this.level3EffX.length];
        this.effectY = new int[this.level3EffY.length];
        for (n = 0; n < this.initialStates.length; ++n) {
            this.enemyStates[n] = this.level3States[n];
            this.enemyX[n] = this.level3X[n];
            this.enemyY[n] = this.level3Y[n];
            this.enemyAltX[n] = this.level3AltX[n];
            this.enemyAltY[n] = this.level3AltY[n];
            this.effectX[n] = this.level3EffX[n];
            this.effectY[n] = this.level3EffY[n];
            this.enemyPhases[n] = 0;
            this.deathPhases[n] = 0;
            this.enemyTimers[n] = 0;
        }
        this.spawnX = new int[this.level3SpawnX.length];
        this.spawnY = new int[this.level3SpawnY.length];
        for (n = 0; n < this.level3SpawnX.length; ++n) {
            this.spawnX[n] = this.level3SpawnX[n];
            this.spawnY[n] = this.level3SpawnY[n];
        }
        this.resetLevelState();
        this.background = null;
        this.enemyHeadA = null;
        this.enemyHeadB = null;
        this.enemyFallA = null;
        this.enemyFallB = null;
        System.gc();
        try {
            this.background = Image.createImage("/bg3.png");
            this.enemyHeadA = Image.createImage("/en51r.png");
            this.enemyHeadB = Image.createImage("/en52r.png");
            this.enemyFallA = Image.createImage("/en5d1.png");
            this.enemyFallB = Image.createImage("/en5d2.png");
        }
        catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
        this.resetLevelState();
    }

    /**
     * Same sequence using the level 4 tables and a goal of 49. The explosion arrays keep their
     * level 3 values, which level 4 never draws.
     */
    public final void loadLevel4() {
        int n;
        this.killGoal = 49;
        this.enemyStates = new int[this.level4States.length];
        this.enemyX = new int[this.level4X.length];
        this.enemyY = new int[this.level4Y.length];
        this.enemyAltX = new int[this.level4AltX.length];
        this.enemyAltY = new int[this.level4AltY.length];
        this.effectX = new int[this.level4EffX.length];
        this.effectY = new int[this.level4EffY.length];
        for (n = 0; n < this.initialStates.length; ++n) {
            this.enemyStates[n] = this.level4States[n];
            this.enemyX[n] = this.level4X[n];
            this.enemyY[n] = this.level4Y[n];
            this.enemyAltX[n] = this.level4AltX[n];
            this.enemyAltY[n] = this.level4AltY[n];
            this.effectX[n] = this.level4EffX[n];
            this.effectY[n] = this.level4EffY[n];
            this.enemyPhases[n] = 0;
            this.deathPhases[n] = 0;
            this.enemyTimers[n] = 0;
        }
        this.resetLevelState();
        this.background = null;
        this.enemyHeadA = null;
        this.enemyHeadB = null;
        this.enemyFallA = null;
        this.enemyFallB = null;
        System.gc();
        try {
            this.background = Image.createImage("/bg4.png");
            this.enemyHeadA = Image.createImage("/en51r.png");
            this.enemyHeadB = Image.createImage("/en52r.png");
            this.enemyFallA = Image.createImage("/en5d1.png");
            this.enemyFallB = Image.createImage("/en5d2.png");
        }
        catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
    }

    /**
     * Prepares level 5 from paint's level-complete step: goal 1, reset counters and boss script, a
     * centred crosshair, and the per-level image fields reloaded with the final scene's sprites.
     * Health, the boss positions and bossFrame are not reset here.
     */
    private void loadFinalScene() {
        this.killGoal = 1;
        this.bossSubState = 0;
        this.timeBonus = 0;
        this.killCount = 0;
        this.fireRequested = 0;
        this.frameCounter = 0;
        this.bossMode = 0;
        this.bossState = 0;
        this.bossSubState = 0;
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        // The head, fall and gun fields are reused for the final scene's heads, gunner body,
        // fallen image and gunner frames. Paint's final-scene code reads them under these names.
        this.enemyHeadA = null;
        this.enemyHeadB = null;
        this.enemyFallA = null;
        this.enemyFallB = null;
        this.enemyGunA = null;
        this.enemyGunB = null;
        System.gc();
        try {
            this.enemyHeadA = Image.createImage("/ehead.png");
            this.enemyHeadB = Image.createImage("/mhead.png");
            this.enemyFallA = Image.createImage("/mb.png");
            this.enemyFallB = Image.createImage("/end.png");
            this.enemyGunA = Image.createImage("/mf1.png");
            this.enemyGunB = Image.createImage("/mf2.png");
        }
        catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
    }

    /**
     * Shared start-of-level reset used by every level loader. It leaves bossMode, the level tables
     * and the images alone.
     */
    private void resetLevelState() {
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        this.moveDirection = 0;
        this.timeBonus = 0;
        this.killCount = 0;
        this.health = 0;
        this.fireRequested = 0;
        this.frameCounter = 0;
        this.enemy0Hit = false;
        this.enemy1Hit = false;
        this.enemy2Hit = false;
        this.enemy3Hit = false;
        this.enemy4Hit = false;
        this.enemy5Hit = false;
        this.bossSubState = 0;
        this.bossState = 0;
        // Explosions restart idle, so the first flash comes at tick 150.
        this.blastFrame = 0;
        this.smokeFrame = 0;
        this.bossFrame = 0;
        this.frameCounter = 0;
        this.blastPhase = 0;
    }

    /**
     * Starts a run at level 1: goal 35, the level 1 tables and explosion points, a state reset,
     * and the briefing screen. It does not assign level or totalScore, so both keep whatever
     * values they already hold.
     */
    final void startLevel1() {
        this.killGoal = 35;
        this.enemyStates = new int[this.initialStates.length];
        this.enemyX = new int[this.baseX.length];
        this.enemyY = new int[this.baseY.length];
        this.enemyAltX = new int[this.altBaseX.length];
        this.enemyAltY = new int[this.altBaseY.length];
        this.effectX = new int[this.baseEffectX.length];
        this.effectY = new int[this.baseEffectY.length];
        for (int i = 0; i < this.initialStates.length; ++i) {
            this.enemyStates[i] = this.initialStates[i];
            this.enemyX[i] = this.baseX[i];
            this.enemyY[i] = this.baseY[i];
            this.enemyAltX[i] = this.altBaseX[i];
            this.enemyAltY[i] = this.altBaseY[i];
            this.effectX[i] = this.baseEffectX[i];
            this.effectY[i] = this.baseEffectY[i];
            this.enemyPhases[i] = 0;
            this.deathPhases[i] = 0;
            this.enemyTimers[i] = 0;
        }
        this.spawnX = new int[this.level1SpawnX.length];
        this.spawnY = new int[this.level1SpawnY.length];
        for (int i = 0; i < this.level1SpawnX.length; ++i) {
            this.spawnX[i] = this.level1SpawnX[i];
            this.spawnY[i] = this.level1SpawnY[i];
        }
        this.resetLevelState();
        this.phase = 2;
    }

    // The time bonus only counts when the player survived
    private void commitScore() {
        // Example: 35 kills and a time bonus of 60, finishing with health 120, add 95; the same
        // kills ending at health 200 add only 35.
        this.levelScore = this.health < 200 ? this.killCount + this.timeBonus : this.killCount;
        this.totalScore += this.levelScore;
    }

    /**
     * Returns control to the main menu with UrbanCombat_N60.screen set to 18, after the final
     * scene's results.
     */
    private void showWinMenu() {
        UrbanCombat_N60.screen = 18;
        this.midlet.display.setCurrent(this.midlet.mainMenu);
    }

    /**
     * Shows the main menu with UrbanCombat_N60.screen set to 17. This is reached on death and from
     * the failure screen.
     */
    private void showGameOver() {
        UrbanCombat_N60.screen = 17;
        this.midlet.display.setCurrent(this.midlet.mainMenu);
    }

    /**
     * Requests a repaint of the whole screen. Each repaint runs paint once, which is one game tick
     * during play.
     */
    public final void repaintScreen() {
        this.repaint(0, 0, this.screenWidth, this.screenHeight);
    }
}
