import javax.microedition.lcdui.Image;

/**
 * 로고 화면 - 로딩 뒤와 새 게임 앞에 보이는 로고 (screens 8888, 88888)
 */
final class Splash {

    int mode; // 1 = show the logo, 0 = skip it
    int shownCount;
    Image logoImage;

    Splash() {
        // If the logo cannot be loaded, mode 0 skips the logo screen.
        try {
            logoImage = Image.createImage("/logo.png");
            mode = 1;
        } catch (Exception e) {
            mode = 0;
        }
    }

    public final void release() {
        logoImage = null;
    }
}
