import javax.microedition.lcdui.Graphics;

/**
 * 글자 그리기 - 테두리 있는 글자, 어떤 배경 위에서도 보인다.
 * Anchor TOP|LEFT centres the text on x, 0 starts it at x.
 */
final class TextDraw {

    static final int titleStyle = 0xFFF600;
    static final int accentStyle = 0xFFFFFF;
    private static final int plainStyle = 0xD8D8D8;

    static void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawStyledText(g, text, x, y, anchor, 0, plainStyle);
    }

    static void drawStyledText(Graphics g, String text, int x, int y, int anchor, int outline, int style) {
        int place = (anchor == 0) ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER;
        g.setColor(outline);
        g.drawString(text, x - 1, y, place);
        g.drawString(text, x + 1, y, place);
        g.drawString(text, x, y - 1, place);
        g.drawString(text, x, y + 1, place);
        g.setColor(style);
        g.drawString(text, x, y, place);
    }
}
