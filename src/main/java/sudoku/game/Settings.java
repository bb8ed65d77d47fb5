package sudoku.game;

// ============================================================
// Settings — Build-Einstellungen
// ============================================================
public class Settings {
    // In this build the game draws its soft-key buttons itself and adds no Commands: that is all
    // "demo" means here.
    public static final int demoMode = 1;
    /**
     * The build is always the demo build. The tests expect isDemoBuild() to be true and the canvas
     * to carry no Commands.
     */
    public static final int buildMode = demoMode;

    // Labels of the Fehler option: errorMode 0 hides wrong digits, 1 shows them.
    public static final String[] errorNames = {"Fehler ausgeblendet", "Fehler angezeigt"};
}
