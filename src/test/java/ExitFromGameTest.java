/*
 * Three fire presses reach mission 1's briefing, and a fourth starts play. The left soft key then
 * opens the in-game menu on screen 100, and UP wraps to its last item. Choosing that item must end
 * the MIDlet and stop its loop.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: "Chiqish" in the in-game menu ends the MIDlet. */
public class ExitFromGameTest {

    @Test
    public void exitFromTheInGameMenu() throws InterruptedException {
        UrbanCombat_N60 midlet = Game.mainMenu();
        Game.press(Game.FIRE, Game.FIRE, Game.FIRE);
        Game.shown(midlet.gameCanvas);
        Game.press(Game.FIRE, Game.LEFT_SOFT);
        Game.waitForScreen(100);
        Game.press(Game.UP);
        assertEquals("Chiqish", midlet.mainMenu.pauseMenuItems[midlet.mainMenu.pauseIndex]);
        Game.press(Game.FIRE);
        ExitTest.assertEnded(midlet);
    }
}
