/*
 * Sends scores and reads the world list over HTTP, routing the game's requests through the
 * standard http.proxyHost and http.proxyPort properties. Each test picks the proxy port: the
 * ScoreServer on serverPort, a server built in the test, or a port freed with nothing listening,
 * which makes the connection fail. Helpers reach the submit prompt on screen 13 and open the list
 * from screen 24. They then poll the forms, whose StringItems text flattens into one string for
 * comparison.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Jobs 13 and 14: a score sent to the score server's stand-in, and the world top ten read back. */
public class OnlineScoresTest {

    private static HttpServer server;
    private static int serverPort;

    @BeforeClass
    public static void startScoreServer() throws IOException {
        serverPort = freePort();
        server = ScoreServer.start(serverPort);
        // Only the port changes from test to test; the host stays on this machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterClass
    public static void stopScoreServer() {
        server.stop(0);
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system choose a free port. After the close, that port can host a
        // server or serve as a port where nothing answers.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            // Every item is cast to StringItem, and each text is followed by '|', so a form with
            // two items reads "a|b|".
            text.append(((StringItem) form.get(i)).getText()).append('|');
        }
        return text.toString();
    }

    /** After a game with the score: "Submit your score?" -> Yes, the details, OK, then OK on the summary. */
    private static UrbanCombat_N60 submit(int score, String name) {
        UrbanCombat_N60 midlet = Game.mainMenu();
        midlet.gameCanvas.totalScore = score;
        UrbanCombat_N60.screen = 13;
        // Key code 42 answers Yes, which leads to the details form.
        Game.press(42);
        Game.shown(midlet.scoreEntry);
        midlet.scoreEntry.nameField.setString(name);
        midlet.scoreEntry.commandAction(midlet.scoreEntry.okCommand, midlet.scoreEntry);
        Game.shown(midlet.scoreSubmit);
        assertTrue(text(midlet.scoreSubmit).startsWith("Ism: " + name + "\n"));
        // OK on the summary sends the score, while the form shows its wait text.
        midlet.scoreSubmit.commandAction(midlet.scoreSubmit.okCommand, midlet.scoreSubmit);
        return midlet;
    }

    /** From the main menu: "Dunyo achkosi", then the left soft key. */
    private static UrbanCombat_N60 openWorldList() {
        UrbanCombat_N60 midlet = Game.mainMenu();
        // Four DOWNs select menu index 4, screen 24, and the left soft key opens the world list
        // form, which starts fetching.
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(24, UrbanCombat_N60.screen);
        Game.press(Game.LEFT_SOFT);
        Game.shown(midlet.highScore);
        return midlet;
    }

    /** Opens the world list and waits until it is read. */
    private static String worldList() {
        final UrbanCombat_N60 midlet = openWorldList();
        Game.waitFor("the list", new Game.Check() {
            public boolean holds() {
                // The list is read once timer reaches 0. The game loop ticks this form every 80
                // ms.
                return midlet.highScore.timer == 0;
            }
        });
        return text(midlet.highScore);
    }

    @Test
    public void aSubmittedScoreIsInTheWorldTopTen() {
        System.setProperty("http.proxyPort", "" + serverPort);
        final UrbanCombat_N60 midlet = submit(77, "Ali & Vali");
        assertTrue(text(midlet.scoreSubmit).endsWith("Kuting...|"));
        Game.shown(midlet.mainMenu);
        assertEquals(2, UrbanCombat_N60.screen);

        String list = worldList();
        // The list shows the name with its spaces replaced by underscores. The list has a title
        // and ten rows, eleven items in all, and empty rows read "O'yinchi yo'q".
        assertTrue(list, list.startsWith("10 talik\n|1. Ali_&_Vali - 77\n|") && list.endsWith("|O'yinchi yo'q|"));
        assertEquals(11, midlet.highScore.size());
    }

    /** A server that sends the list in two pieces, with a pause between. */
    @Test
    public void aListThatArrivesInPiecesIsReadWhole() throws IOException {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/backend/globalhighscore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The body holds ten name~~score pairs; pairs of null and 0 become the empty rows.
                byte[] body = "Ali~~77~~Bek~~12~~null~~0~~null~~0~~null~~0~~null~~0~~null~~0~~null~~0~~null~~0~~null~~0".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                // The first 6 bytes come, then a 300 ms pause, then the rest. One read would stop
                // short, so the list is only right if the reader keeps reading until the body
                // ends.
                out.write(body, 0, 6);
                out.flush();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                out.write(body, 6, body.length - 6);
                out.close();
            }
        });
        slow.start();
        try {
            System.setProperty("http.proxyPort", "" + slow.getAddress().getPort());
            assertEquals("10 talik\n|1. Ali - 77\n|2. Bek - 12\n|O'yinchi yo'q|O'yinchi yo'q|O'yinchi yo'q|O'yinchi yo'q"
                    + "|O'yinchi yo'q|O'yinchi yo'q|O'yinchi yo'q|O'yinchi yo'q|", worldList());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void withoutTheServerSubmitOffersRetryAndTheListGoesBack() throws IOException {
        // Nothing listens on a freshly freed port, so sending fails. The form shows only "Aloqa
        // yopiq" and stays current.
        System.setProperty("http.proxyPort", "" + freePort());
        final UrbanCombat_N60 midlet = submit(12, "Bek");
        Game.waitFor("Aloqa yopiq", new Game.Check() {
            public boolean holds() {
                return text(midlet.scoreSubmit).equals("Aloqa yopiq|");
            }
        });
        assertTrue(midlet.display.getCurrent() == midlet.scoreSubmit);

        // the server is back: the retry sends
        System.setProperty("http.proxyPort", "" + serverPort);
        // The retry sends again, this time through the real server, and returns to the main menu.
        midlet.scoreSubmit.commandAction(midlet.scoreSubmit.retryCommand, midlet.scoreSubmit);
        Game.shown(midlet.mainMenu);

        // When fetching the list fails, an Alert is shown while the screen number stays 2, and the
        // main menu comes back afterwards.
        System.setProperty("http.proxyPort", "" + freePort());
        openWorldList();
        Game.waitFor("the error alert", new Game.Check() {
            public boolean holds() {
                return midlet.display.getCurrent() instanceof Alert;
            }
        });
        assertEquals(2, UrbanCombat_N60.screen);
        Game.shown(midlet.mainMenu);
    }
}
