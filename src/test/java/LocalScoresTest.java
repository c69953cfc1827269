/*
 * Covers the local score table kept in RMS across restarts. Helpers put the game straight on
 * screen 13 with a chosen total and answer the prompt with key 35. For a score that places, they
 * fill the details form and press its OK command directly. The tests then restart the MIDlet
 * through Game.restart and check what the main menu, the saved details and the form fields read
 * back from ScoreStorage.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Jobs 11 and 12: the local top five and the missions reached, kept in RMS across restarts. */
public class LocalScoresTest {

    /** A game ends with the score, and at "Submit your score?" the player answers No. */
    private static UrbanCombat_N60 declineToSubmit(int score) {
        UrbanCombat_N60 midlet = Game.mainMenu();
        midlet.gameCanvas.totalScore = score;
        // Screen 13 is set directly, with no game played; key code 35 chooses No.
        UrbanCombat_N60.screen = 13;
        Game.press(35);
        return midlet;
    }

    /** ... and enters the name at the details form. */
    private static void enterScore(int score, String name) {
        UrbanCombat_N60 midlet = declineToSubmit(score);
        Game.shown(midlet.scoreEntry);
        midlet.scoreEntry.nameField.setString(name);
        midlet.scoreEntry.emailField.setString(name + "@mail.uz");
        midlet.scoreEntry.countryField.setString("Uzbekistan");
        // OK is sent straight to the form's listener rather than through a soft key.
        midlet.scoreEntry.commandAction(midlet.scoreEntry.okCommand, midlet.scoreEntry);
    }

    @Test
    public void enteredScoresAreSortedSavedAndBackAfterARestart() {
        UrbanCombat_N60 midlet = Game.mainMenu();
        int[] scores = {50, 40, 30, 20, 10, 0};
        // The table is seeded with six descending scores, so the expected order below can be
        // traced.
        System.arraycopy(scores, 0, midlet.mainMenu.scores, 0, 6);

        String saved = ScoreStorage.load();
        enterScore(45, "");      // no name: refused
        assertEquals(13, UrbanCombat_N60.screen);
        // The refused entry wrote nothing to the record store.
        assertEquals(saved, ScoreStorage.load());

        enterScore(60, "Ali");   // first
        assertEquals(2, UrbanCombat_N60.screen);
        enterScore(35, "Bek");   // in the middle
        enterScore(31, "Cho");   // last of the five
        declineToSubmit(5);      // below all five: straight back to the main menu
        assertEquals(2, UrbanCombat_N60.screen);

        midlet = Game.restart();
        // Each insert pushes the lowest entry out. 60 goes above 50 and drops 0, 35 goes between
        // 40 and 30 and drops 10, and 31 goes between 35 and 30 and drops 20, which leaves 60, 50,
        // 40, 35, 31, 30.
        assertArrayEquals(new String[]{"Ali", "A", "B", "Bek", "Cho", "C"}, midlet.mainMenu.names);
        assertArrayEquals(new int[]{60, 50, 40, 35, 31, 30}, midlet.mainMenu.scores);
        // The last details entered are saved with the table and prefill the form after the
        // restart.
        assertEquals("Cho::Cho@mail.uz::Uzbekistan::lv", midlet.savedData);
        assertEquals("Cho", midlet.scoreEntry.nameField.getString());
        assertEquals("Cho@mail.uz", midlet.scoreEntry.emailField.getString());
        assertEquals("Uzbekistan", midlet.scoreEntry.countryField.getString());
    }

    @Test
    public void aTableSavedWithoutDetailsBringsNoDetailsBack() {
        Game.mainMenu();
        // A record written without details restores no savedData after the restart, and it leaves
        // stageCount at 1.
        ScoreStorage.save("A@0/B*0~C^0(D)0!E#0%F&01");
        UrbanCombat_N60 midlet = Game.restart();
        assertNull(midlet.savedData);
        assertEquals(1, midlet.mainMenu.stageCount);
    }

    @Test
    public void aReachedMissionStaysUnlockedAfterARestart() {
        final UrbanCombat_N60 midlet = Game.mainMenu();
        // Four fire presses go through the story, the mission list and mission 1's briefing into
        // play.
        Game.press(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
        Game.onEventThread(new Runnable() {
            public void run() {
                midlet.gameCanvas.killCount = midlet.gameCanvas.killGoal;
            }
        });
        Game.waitFor("level score", new Game.Check() {
            public boolean holds() {
                return midlet.gameCanvas.phase == 1;
            }
        });
        Game.press(Game.FIRE);
        assertEquals(1, midlet.mainMenu.stageCount);

        // The unlocked mission survives the restart because it is written to RMS.
        assertEquals(1, Game.restart().mainMenu.stageCount);
    }
}
