import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts UrbanCombat_N60 once in this JVM in MicroEmulator, as a player's phone would,
 * and presses its keys through the emulator's own event queue.
 */
final class Game {

    /**
     * Key codes for keyPressed; tests also press 35 and 42, the MIDP pound and star keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Check {
        boolean holds();
    }

    /**
     * One MIDlet per JVM, shared by every test class; state carries over between tests, which
     * mainMenu resets.
     */
    static UrbanCombat_N60 midlet;

    static UrbanCombat_N60 start() {
        if (midlet == null) {
            // The system class loader lets the cast below and the field reads see the MIDlet's own
            // classes; 240 by 320 matches the images the tests paint into.
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "UrbanCombat_N60"});
            midlet = (UrbanCombat_N60) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Quits from the main menu and starts the MIDlet again, as a player coming back to the game. */
    static UrbanCombat_N60 restart() {
        final UrbanCombat_N60 old = mainMenu();
        // UP wraps to the exit item, FIRE chooses it.
        press(UP, FIRE);
        waitFor("the MIDlet's end", new Check() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != old;
            }
        });
        // The static survives in this JVM, unlike on a phone.
        UrbanCombat_N60.screen = 0; // as a new VM loads the class
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The new instance replaces the cached one for later presses.
        midlet = (UrbanCombat_N60) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Starts the game if need be and shows the main menu as a fresh start leaves it. */
    static UrbanCombat_N60 mainMenu() {
        start();
        // The reset runs on the event thread so no key or paint handler sees it half done.
        onEventThread(new Runnable() {
            public void run() {
                MainMenuCanvas menu = midlet.mainMenu;
                UrbanCombat_N60.screen = 2;
                // A paused game replaces this first item with the resume text.
                menu.mainMenuItems[0] = "Boshlash";
                menu.resumeAvailable = false;
                // nextScreen 0 keeps the loop animating the menu rather than repainting the game.
                menu.menuIndex = menu.missionIndex = menu.pauseIndex = menu.stageCount = menu.nextScreen = 0;
                midlet.gameCanvas.paused = false;
                midlet.display.setCurrent(menu);
            }
        });
        shown(midlet.mainMenu);
        return midlet;
    }

    static void shown(final Displayable displayable) {
        waitFor(displayable + " shown", new Check() {
            public boolean holds() {
                return midlet.display.getCurrent() == displayable;
            }
        });
    }

    static void press(int... keys) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int key : keys) {
            // Each key goes down and up, then the queue is drained so its handlers have run before
            // the caller checks.
            access.keyPressed(key);
            access.keyReleased(key);
            onEventThread(null);
        }
    }

    /** Holds the key down while the game canvas paints the given number of frames. */
    static void hold(int key, int frameCount) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(key);
        // The canvas sees the key down for the whole span.
        frames(frameCount);
        access.keyReleased(key);
        onEventThread(null);
    }

    /** Runs the step (if any) on the emulator's event thread, after all that is queued, and waits for it. */
    static void onEventThread(final Runnable step) {
        final Object done = new Object();
        // An array so the inner class can set it.
        final boolean[] ran = {false};
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                if (step != null) {
                    step.run();
                }
                // Set and notified under the lock; the waiter checks the flag under the same lock,
                // so a notify before its wait is not lost.
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // A stuck event thread fails the test after 5 s instead of hanging it.
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        Assert.assertTrue("event thread did not answer", ran[0]);
    }

    static void waitFor(String what, Check check) {
        // Polls every 20 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForScreen(final int screen) {
        waitFor("screen " + screen, new Check() {
            public boolean holds() {
                return UrbanCombat_N60.screen == screen;
            }
        });
    }

    /** Waits until the game canvas has painted a few more frames. */
    static void frames(int count) {
        // The target is fixed before waiting, so frames painted meanwhile count.
        final int target = midlet.gameCanvas.animFrame + count;
        waitFor(count + " frames", new Check() {
            public boolean holds() {
                return midlet.gameCanvas.animFrame >= target;
            }
        });
    }
}
