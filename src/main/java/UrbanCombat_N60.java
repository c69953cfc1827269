/*
 * Sets the game up on its first start: the display, a small system font, the logo, the user's UID,
 * the stats, two sound players and the five screens. The saved record is handed to the main menu
 * before the other screens are built. It then shows the main menu and starts a thread that runs
 * every 80 ms. Depending on the menu's nextScreen, that thread either repaints the game canvas or
 * animates the menu, and it always ticks the submit and world-list forms. destroyApp clears the
 * running flag, which ends that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * 게임 미들릿 - 화면들을 만들고 게임 루프를 돌린다
 */
public final class UrbanCombat_N60 extends MIDlet implements Runnable {

    static int screen; // 0 = loading

    Display display;
    int screenWidth, screenHeight;
    Font font;

    MainMenuCanvas mainMenu;
    CombatCanvas gameCanvas;
    ScoreEntryForm scoreEntry;
    ScoreSubmitForm scoreSubmit;
    HighScoreForm highScore;

    int soundSetting; // 0 = sound on
    String savedData;
    Player player, fireSound;

    Splash splash;
    User user;
    Stats stats;

    private volatile boolean running;

    public void startApp() {
        // A later startApp, as after pauseApp, must not rebuild the screens or start a second loop
        // thread, so it returns once the menu exists.
        if (mainMenu != null) {
            return;
        }
        display = Display.getDisplay(this);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        splash = new Splash();
        user = new User();
        // Read from the application property UID; it is null when that property is absent.
        user.uid = getAppProperty("UID");
        stats = new Stats();
        player = createPlayer("/intro.mid", "audio/midi");
        fireSound = createPlayer("/shot.wav", "audio/x-wav");

        mainMenu = new MainMenuCanvas(this);
        // Screen size is taken from the menu canvas, so it is known before the game canvas and the
        // forms are built.
        screenWidth = mainMenu.getWidth();
        screenHeight = mainMenu.getHeight();
        String record = ScoreStorage.load();
        if (record != null) {
            mainMenu.parseConfig(record);
        }
        gameCanvas = new CombatCanvas(this);
        scoreEntry = new ScoreEntryForm(this);
        scoreSubmit = new ScoreSubmitForm(this);
        highScore = new HighScoreForm(this);

        display.setCurrent(mainMenu);
        running = true;
        new Thread(this).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            // nextScreen 2 means play is running; the tests show resume setting it to 2 and the
            // in-game menu leaving it at 0.
            if (mainMenu.nextScreen == 2) {
                gameCanvas.repaintScreen();
            } else {
                mainMenu.advanceAnimation();
            }
            scoreSubmit.tick();
            highScore.tick();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
    }

    private Player createPlayer(String resource, String type) {
        try {
            return Manager.createPlayer(getClass().getResourceAsStream(resource), type);
        } catch (Exception e) {
            System.out.println("No sound: " + e);
            return null;
        }
    }
}
