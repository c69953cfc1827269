/*
 * Sends the player's score as an HTTP GET and reports the outcome. setResult loads the score and
 * name, lists the details and adds OK; OK starts a countdown that tick() advances until sendScore
 * runs at 10. Success clears the form and returns to the main menu; failure shows a failure line
 * and swaps OK for retry, which restarts the countdown. pressCount lets only the first OK or retry
 * press after each reset start a send.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 기록 제출 폼 - 서버로 점수 전송
 */
final class ScoreSubmitForm extends Form implements CommandListener {

    UrbanCombat_N60 midlet;
    int score, countdown, pressCount;
    String name;
    Command okCommand, retryCommand, backCommand;

    ScoreSubmitForm(UrbanCombat_N60 urbancombat) {
        super("Zarba");
        midlet = urbancombat;
        okCommand = new Command("OK", Command.SCREEN, 1); // ok
        retryCommand = new Command("Qaytatdan", Command.SCREEN, 1); // retry
        backCommand = new Command("Orqaga", Command.CANCEL, 1); // back

        // 초기에는 백 버튼만 표시
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * The increment comes first, so OK setting countdown to 1 sends on the ninth tick; countdown
     * keeps growing afterwards and only the value 10 sends, so each start sends once.
     */
    public final void tick() {
        if (countdown > 0) {
            countdown++;
        }
        if (countdown == 10) {
            sendScore();
        }
    }

    private void sendScore() {
        HttpConnection connection = null;
        try {
            // Spaces in the name become '_' before encoding, so they arrive as underscores rather
            // than %20.
            connection = (HttpConnection) Connector.open(
                    "http://www.game-backend.example/backend/scoresubmission.asp?game=UrbanCombat&name="
                            + encode(name.replace(' ', '_')) + "&achko=" + score + "&series=N240_320&email=" +
                            encode(midlet.scoreEntry.email) + "&mamlakat=" + encode(midlet.scoreEntry.country) + "&UID=" + midlet.user.uid);
            // getResponseCode sends the request and waits for the status; only the status is
            // checked and the body is never read.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP error");
            }
            while (size() > 0) {
                delete(size() - 1);
            }
            removeCommand(okCommand);
            removeCommand(retryCommand);
            UrbanCombat_N60.screen = 2;
            midlet.display.setCurrent(midlet.mainMenu);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Failure swaps OK for retry, replaces every item with the one failure line and resets
            // pressCount so the next retry press counts as the first.
            removeCommand(okCommand);
            addCommand(retryCommand);
            while (size() >= 1) {
                delete(size() - 1);
            }
            pressCount = 0;
            append("Aloqa yopiq");
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // Percent-encodes a query value, so that the player's text stays one parameter
    private static String encode(String s) throws IOException {
        // Works on UTF-8 bytes: letters, digits, '_', '-' and '.' pass through, and each other
        // byte becomes '%' plus two upper-case hex digits, so "a+b" becomes "a%2Bb"; getBytes may
        // throw UnsupportedEncodingException, an IOException.
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                buffer.append((char) c);
            } else {
                buffer.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return buffer.toString();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) { // back
            while (size() > 0) {
                delete(size() - 1);
            }
            // Removing OK and retry leaves only back, the state setResult expects before adding OK
            // again.
            removeCommand(okCommand);
            removeCommand(retryCommand);
            UrbanCombat_N60.screen = 2;
            midlet.display.setCurrent(midlet.mainMenu);
            pressCount = 0;
        } else if (command == okCommand) { // ok
            pressCount++;
            // Only the first press starts a countdown, so extra presses while waiting don't
            // trigger another send.
            if (pressCount == 1) {
                countdown = 1;
                append("Kuting...");
            }
        } else if (command == retryCommand) { // retry
            pressCount++;
            if (pressCount == 1) {
                countdown = 1;
                // Keeps the first item, which after a failed send is the failure line, and appends
                // the waiting line below it.
                while (size() > 1) {
                    delete(size() - 1);
                }
                append("Kuting...");
            }
        }
    }

    /**
     * ScoreEntryForm calls this before showing the form; the email and country shown are read from
     * the entry form's fields.
     */
    public final void setResult(int totalScore, String playerName) {
        score = totalScore;
        countdown = 0;
        pressCount = 0;
        name = playerName;
        append("Ism: " + playerName + "\n" + "Email: " + midlet.scoreEntry.email + "\n" + "Mamlakat: " +
                midlet.scoreEntry.country + "\n" + "Achko: " + score + "\n");
        addCommand(okCommand);
    }
}
