/*
 * Starts the game and checks that its screen number goes 0, 8888, then 1, with the splash shown
 * once, and that a FIRE press then reaches screen 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: loading bar, logo, intro picture, select -> main menu. */
public class StartTest {

    @Test
    public void loadingThenLogoThenIntroThenMainMenu() {
        UrbanCombat_N60 midlet = Game.start();
        assertEquals(0, UrbanCombat_N60.screen);
        assertEquals(1, midlet.splash.mode);

        Game.waitForScreen(8888);
        Game.waitForScreen(1);
        assertEquals(1, midlet.splash.shownCount);

        Game.press(Game.FIRE);
        Game.waitForScreen(2);
    }
}
