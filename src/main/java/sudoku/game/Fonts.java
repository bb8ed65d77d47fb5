/*
 * Holds the three small fonts the game draws with, and the labels of the sound and quick-keys
 * options, where index 0 reads "Aus" and 1 reads "An".
 */
package sudoku.game;

import javax.microedition.lcdui.Font;

// ============================================================
// Fonts — Schriften und Options-Texte
// ============================================================
public class Fonts {
    /**
     * Each font is fetched once when the class loads. All three are small: menuFont is bold
     * proportional, smallFont is plain proportional and defaultFont uses the system face.
     */
    public static final Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Index 0 = aus, 1 = an
    public static final String[] soundNames = {"Aus", "An"};
    public static final String[] quickKeyNames = {"Aus", "An"};
}
