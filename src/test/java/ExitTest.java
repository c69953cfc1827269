import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 10: "Chiqish" in the main menu ends the MIDlet. */
public class ExitTest {

    static void assertEnded(final UrbanCombat_N60 midlet) throws InterruptedException {
        Game.waitFor("the MIDlet's end", new Game.Check() {
            public boolean holds() {
                // Once destroyed, the emulator no longer holds this MIDlet as current.
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
        // the game loop stopped: after the round it was in, nothing ticks the world top ten any more
        Thread.sleep(200);
        // If the loop still ticked, the list's timer could move off 11 within these 300 ms.
        midlet.highScore.timer = 11;
        Thread.sleep(300);
        assertEquals(11, midlet.highScore.timer);
    }

    @Test
    public void exitFromTheMainMenu() throws InterruptedException {
        UrbanCombat_N60 midlet = Game.mainMenu();
        // UP from the first item wraps to the last.
        Game.press(Game.UP);
        assertEquals("Chiqish", midlet.mainMenu.mainMenuItems[midlet.mainMenu.menuIndex]);
        Game.press(Game.FIRE);
        assertEnded(midlet);
    }
}
