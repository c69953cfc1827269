/*
 * Fetches a remote top-ten list and shows it on this form, paced by tick(): once timer is made
 * positive, tick counts it up, shows a waiting line at 1 and calls fetchScores at 10. fetchScores
 * reads the whole response into rawData and hands it to parseScores, which splits it into name and
 * score pairs, rewrites the form with ten numbered lines, sets timer to 0 and adds the back
 * command. A failure sends the player to the main menu behind an error alert.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 명예의 전당 폼 - 서버에서 최고 점수 가져오기
 */
final class HighScoreForm extends Form implements CommandListener {

    HttpConnection connection;
    /**
     * Rows of name and score text, rebuilt as 11 rows on every fetch by fetchScores and filled by
     * parseScores.
     */
    private String[][] scoreTable;
    private String rawData;
    private Command backCommand;
    private Alert errorAlert;
    UrbanCombat_N60 midlet;
    int timer;

    HighScoreForm(UrbanCombat_N60 urbancombat) {
        super("Dunyo achkosi"); // highscore
        midlet = urbancombat;
        backCommand = new Command("Orqaga", Command.BACK, 1); // back

        errorAlert = new Alert("Connection Error");
        errorAlert.setString("Kunda xatolik."); // Error connecting
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(3000);
        setCommandListener(this);
    }

    /**
     * Tests run before the increment, so a timer started at 1 shows the waiting line on that tick
     * and fetches nine ticks later; only the value 10 fetches, so each start fetches once, and a
     * successful parse stops the counting by zeroing timer.
     */
    public final void tick() {
        if (timer == 10) {
            fetchScores();
        }
        if (timer == 1) {
            append("Kuting...");
        }
        if (timer > 0) {
            timer++;
        }
    }

    private void fetchScores() {
        DataInputStream inputstream = null;
        try {
            scoreTable = new String[11][2];
            rawData = "";
            connection = (HttpConnection) Connector.open("http://www.game-backend.example/backend/globalhighscore.asp?game=UrbanCombat&series=N240_320&top=10");
            inputstream = connection.openDataInputStream();
            // getLength returns -1 when the server sends no length, which selects the
            // read-until-end loop below; in both loops each byte becomes one char with no charset
            // decoding.
            int length = (int) connection.getLength();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP error");
            }
            if (length > 0) {
                byte[] bytes = new byte[length];
                inputstream.readFully(bytes);
                for (int l = 0; l < bytes.length; l++) {
                    rawData += (char) bytes[l];
                }
            } else {
                int k;
                while ((k = inputstream.read()) != -1) {
                    rawData += (char) k;
                }
            }
            parseScores();
        } catch (Exception exception) {
            UrbanCombat_N60.screen = 2;
            // The alert shows for its 3000 ms timeout and then gives way to the main menu;
            // emptying the form readies it for the next run.
            midlet.display.setCurrent(errorAlert, midlet.mainMenu);
            while (size() > 0) {
                delete(size() - 1);
            }
            exception.printStackTrace();
            return;
        } finally {
            try {
                if (inputstream != null) {
                    inputstream.close();
                }
                connection.close();
                connection = null;
                System.gc();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private void parseScores() {
        int i = 0;
        int j = 0;
        // Expects the waiting line appended at timer 1 to be the first item.
        delete(0);
        scoreTable[0][0] = "";
        for (int k = 0; k < rawData.length(); k++) {
            // Each "~~" closes a cell: after a name it moves to the score column, after a score to
            // the next row, and the new cell starts as "" so appends never start from null.
            // Example: "Ann~~500~~Bob~~300" gives rows {Ann, 500} and {Bob, 300}; the eleventh row
            // takes anything after a tenth score's delimiter and is never shown.
            if (rawData.charAt(k) == '~' && rawData.charAt(k + 1) == '~') {
                if (j == 1) {
                    i++;
                    j = 0;
                } else {
                    j++;
                }
                scoreTable[i][j] = "";
                k++;
            } else {
                scoreTable[i][j] += rawData.charAt(k);
            }
        }
        while (size() > 0) {
            delete(size() - 1);
        }
        append("10 talik\n"); // 10 high scores
        for (int l = 0; l < 10; l++) {
            // Rows the data never reached stay null and print the no-player line.
            if (scoreTable[l][0] != null && scoreTable[l][0].length() != 0 && !scoreTable[l][0].equals("null")) {
                append("" + (l + 1) + ". " + scoreTable[l][0] + " - " + scoreTable[l][1] + "\n");
            } else {
                append("O'yinchi yo'q"); // No player
            }
        }
        timer = 0;
        addCommand(backCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) { // back
            try {
                // Any exception from closing is printed and ignored, so the return to the main
                // menu still happens.
                midlet.highScore.connection.close();
                midlet.highScore.connection = null;
                System.gc();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            UrbanCombat_N60.screen = 2;
            midlet.display.setCurrent(midlet.mainMenu);
            while (size() > 0) {
                delete(size() - 1);
            }
            // The back command comes back only with the next successful parse.
            removeCommand(backCommand);
        }
    }
}
