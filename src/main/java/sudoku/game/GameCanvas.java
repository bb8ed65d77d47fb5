/*
 * Runs the whole Sudoku game on one MIDP canvas as a state machine: the state field chooses how
 * keyPressed treats a key and what paint draws. Key presses go through a chain of handlers that
 * either change state and cursor fields or edit the 81 cells; keyPressed then calls repaint(), and
 * paint dispatches on state to a draw helper that hands the layout work to CanvasPainter. Puzzles
 * come from PuzzleGenerator and are copied into the Cell array together with their solutions. A
 * start/stop timer adds play time to elapsedMillis, and on a win that time may be ranked into a
 * 5-by-5 table of best times per level. loadImages must run before painting because the draw
 * helpers pass the loaded images to CanvasPainter.
 */
package sudoku.game;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sudoku.board.Cell;
import sudoku.board.PuzzleGenerator;
import sudoku.utils.Log;
import sudoku.utils.StringSplitter;

// ============================================================
// GameCanvas — Hauptspiellogik: Input, State Machine, Timer, Cursor
// ============================================================
public class GameCanvas extends Canvas {

    // --- Zustände ---
    static final int SPLASH = 100;
    static final int MAINMENU = 150;
    private static final int OPTIONS = 170;
    private static final int NEW_GAME_CONFIRM = 175;
    private static final int HIGHSCORE_LEVELS = 180;
    private static final int HIGHSCORES = 190;
    private static final int CONFIRM_EXIT = 199;
    private static final int NEW_GAME = 250;
    private static final int SUDOKU = 300;
    private static final int ERROR = 310;
    private static final int GAME_MENU = 320;
    private static final int STATS = 325;
    private static final int RESET_CONFIRM = 330;
    private static final int WON = 390;
    private static final int LEAVE_CONFIRM = 399;

    // --- Referenzen ---
    public final Sudoku midlet;
    private final Display display;

    // --- Zustandsmaschine: Bereich ---
    public int state = 0;

    // --- Spielstatus-Flags ---
    public int hasSavedGame = 0;
    /**
     * Set to 1 only when the fire key on the board opens the game menu. It then adds "Beenden" to
     * the main menu and makes the back key in the main menu resume the game instead of asking to
     * quit.
     */
    public int gameRunning = 0;
    /**
     * Only 0 (pen, real digits) and 3 (pencil, notes) are used. In the board state the back key
     * switches between them, and they take effect only while quickKeys is 0.
     */
    public int noteMode = 0;
    /**
     * With quick keys on, star and hash arm the next digit as a note or as a pen entry. They
     * exclude each other, and both are cleared once the digit lands on a non-given cell.
     */
    public boolean starMode = false;
    public boolean hashMode = false;

    // --- Menüzustand ---
    public Vector mainMenuItems = new Vector(7);
    /**
     * Index into mainMenuItems. Because buildMainMenu can insert or remove entries, the same index
     * can point at a different label after the menu is rebuilt.
     */
    public int mainMenuIndex = 0;
    public Vector optionItems = new Vector(4);
    public int optionIndex = 0;
    public Vector gameMenuItems = new Vector(5);
    public int gameMenuIndex = 0;
    /**
     * Selected level row minus one (0..4) on the level list. The highscore screen reuses it to
     * pick the block of five entries starting at highscoreIndex * 5.
     */
    public int highscoreIndex = 0;
    public Vector statsItems = new Vector(3);

    // --- Spieleinstellungen ---
    public int level = 3;
    /**
     * Copy of level taken when the options screen opens. On leaving options, a difference from
     * level leads to the confirmation for a new game.
     */
    public int savedLevel = 3;
    /**
     * Level of the puzzle that is actually being played, set by newGame and resetGame. The stats
     * screen and the highscore table use it, so changing level in the options does not move the
     * current game's record.
     */
    public int statsLevel = 3;
    /**
     * Makes the win message (and the highscore check that builds it) happen once per game. newGame
     * and resetGame set it back to 0.
     */
    public int solvedShown = 0;
    public int soundOn = 0;
    /**
     * When 1, the digits 2/4/6/8 move the cursor unless star or hash was pressed first, and
     * noteMode no longer decides between pen and pencil.
     */
    public int quickKeys = 0;
    public int errorMode = 1;

    // --- Cursorposition ---
    public int boardY = 0;
    /**
     * Cursor column, with boardY as the row. Both stay in 0..8 through wrap-around, and the
     * selected cell is cells[boardX + boardY * 9].
     */
    public int boardX = 0;

    // --- Bestzeiten ---
    long[] bestTimes = new long[25];
    /**
     * Same layout as bestTimes: 5 levels by 5 ranks, slot (level - 1) * 5 + rank. It holds the
     * moment each time was set in epoch milliseconds, and 0 marks an empty slot.
     */
    long[] bestDates = new long[25];

    // --- Grafiken ---
    public Image menuBackground = null;
    public Image infoBackground = null;
    public Image optionsBackground = null;
    public Image highscoresBackground = null;
    /**
     * Stays null when the platform buffers the canvas itself. Otherwise paint draws into this
     * image and copies it to the screen in one step.
     */
    public Image backBuffer = null;
    /**
     * The four digit arrays are indexed by digit minus one, so digit 1 is at index 0 and digit 9
     * at index 8.
     */
    public Image[] smallDigits = new Image[9];
    public Image[] mediumDigits = new Image[9];
    public Image[] largeDigits = new Image[9];
    public Image[] rightDigits = new Image[9];
    /**
     * Index order is fixed by loadImages (for example 1 pen, 2 pencil, 5 back, 6 select, 7 exit).
     * The numbers passed to CanvasPainter.updateSoftKeys elsewhere in this class match these
     * positions.
     */
    public Image[] buttons = new Image[11];
    public Image splashScreen = null;
    public Image gridBackground = null;

    // --- Puzzle-Daten ---
    public Cell[] cells = new Cell[81];
    public PuzzleGenerator generator = new PuzzleGenerator();
    /**
     * Filled by newGame; an entry above -1 marks a given digit. Both arrays are read as puzzle[i *
     * 9 + j] for the cell at column i, row j, so givens and solutions stay aligned.
     */
    int[] puzzle;
    int[] solution;
    /**
     * Number of given cells in the current puzzle, counted in newGame and shown on the stats
     * screen.
     */
    int givenCount = 0;

    // --- Timer ---
    long elapsedMillis = 0;
    /**
     * Null while the clock is stopped. stopTimer only adds an interval when this is set.
     */
    Date startTime;

    // --- Softkey-Commands (nur Non-Demo) ---
    public Command selectCommand, backCommand, exitCommand;
    public Command yesCommand, noCommand, moreCommand;
    public Command penCommand, pencilCommand, startCommand;

    // --- Zuletzt gedrückte Taste / Hilfe-Anzeige ---
    public int lastKey = 0;
    /**
     * Set by newGame so the first board view shows the key help. The next key press only clears it
     * and does not reach the handlers.
     */
    public boolean showHelp = false;

    // ============================================================
    // Konstruktor
    // ============================================================
    public GameCanvas(Sudoku midlet, Display display) {
        // The main menu is built first, while hasSavedGame and gameRunning are still 0, so it
        // starts with just the six base entries.
        this.display = display;
        this.midlet = midlet;

        // Hauptmenü
        buildMainMenu();

        // Optionen
        optionItems.addElement("Level");
        optionItems.addElement("Quick keys");
        optionItems.addElement("Fehler");

        // Spielmenü
        gameMenuItems.addElement("Statistik");
        gameMenuItems.addElement("Ziffer löschen");
        gameMenuItems.addElement("Zurücksetzen");
        gameMenuItems.addElement("Spicken");
        gameMenuItems.addElement("Hauptmenü");
        gameMenuItems.addElement("Abbruch");

        // Stats
        statsItems.addElement("Level");
        statsItems.addElement("Zeit");
        statsItems.addElement("Vorgegeben");
        statsItems.addElement("Ausgefüllt");

        Log.info("Screen width: " + getWidth() + ", height: " + getHeight());

        // Softkey commands exist only in the non-demo build; in the demo build all nine fields
        // stay null.
        if (!isDemoBuild()) {
            selectCommand = new Command("Select", Command.EXIT, 1);
            backCommand = new Command("Back", Command.BACK, 1);
            exitCommand = new Command("Exit", Command.BACK, 1);
            yesCommand = new Command("Yes", Command.EXIT, 1);
            startCommand = new Command("Start", Command.EXIT, 1);
            noCommand = new Command("No", Command.BACK, 1);
            moreCommand = new Command("More", Command.EXIT, 1);
            penCommand = new Command("Pen", Command.BACK, 1);
            pencilCommand = new Command("Pencil", Command.BACK, 1);
        }

        // Bestzeiten initialisieren (0 = noch kein Eintrag)
        for (int i = 1; i < 6; i++)
            for (int j = 0; j < 5; j++) {
                // Level i and rank j map to slot (i - 1) * 5 + j, so the loops cover indices 0 to
                // 24 exactly once. Level 3, rank 2 for example is slot 12.
                bestDates[(i - 1) * 5 + j] = 0;
                bestTimes[(i - 1) * 5 + j] = 0;
            }

        // Every one of the 81 cells must exist before any handler indexes cells, so this runs last
        // in the constructor.
        initCells();
    }

    // ============================================================
    // Ressourcen laden / freigeben
    // ============================================================
    public void loadImages() {
        // Only when the platform does not buffer the canvas is an offscreen image of full canvas
        // size created. paint checks backBuffer for null to decide where to draw.
        if (!isDoubleBuffered()) {
            Log.info("Double buffering enabled.");
            backBuffer = Image.createImage(getWidth(), getHeight());
        }

        menuBackground = CanvasPainter.loadImage(null, "/main_menu.png");
        splashScreen = CanvasPainter.loadImage(null, "/snow_screen.png");
        gridBackground = CanvasPainter.loadImage(null, "/snow_grid.png");

        // The info screen reuses the main menu image object instead of loading it a second time.
        infoBackground = menuBackground;

        optionsBackground = CanvasPainter.loadImage(null, "/main_menu.png");
        highscoresBackground = CanvasPainter.loadImage(null, "/highscores_level_background.png");
        buttons[0] = CanvasPainter.loadImage(null, "/more_button.png");
        buttons[1] = CanvasPainter.loadImage(null, "/pen_button.png");
        buttons[2] = CanvasPainter.loadImage(null, "/pencil_button.png");
        buttons[4] = CanvasPainter.loadImage(null, "/no_grid_button.png");
        buttons[3] = CanvasPainter.loadImage(null, "/yes_grid_button.png");
        buttons[9] = CanvasPainter.loadImage(null, "/no_menu_button.png");
        buttons[8] = CanvasPainter.loadImage(null, "/yes_menu_button.png");
        buttons[5] = CanvasPainter.loadImage(null, "/back_button.png");
        buttons[7] = CanvasPainter.loadImage(null, "/exit_button.png");
        buttons[6] = CanvasPainter.loadImage(null, "/select_button.png");
        buttons[10] = CanvasPainter.loadImage(null, "/start_button.png");

        // Files are named by digit and size suffix, and loop value i lands at index i - 1. For
        // example "/5_m.png" goes to mediumDigits[4].
        for (int i = 1; i <= 9; i++) {
            smallDigits[i - 1] = CanvasPainter.loadImage(null, "/" + i + "_s.png");
            mediumDigits[i - 1] = CanvasPainter.loadImage(null, "/" + i + "_m.png");
            largeDigits[i - 1] = CanvasPainter.loadImage(null, "/" + i + "_l.png");
            rightDigits[i - 1] = CanvasPainter.loadImage(null, "/" + i + "_r.png");
        }
    }

    /**
     * Drops the references to the digit arrays, all buttons and the four menu and list
     * backgrounds, then asks the VM to collect them. loadImages has to run again before those
     * screens are drawn.
     */
    public void releaseImages() {
        Log.debug("cleanUp begin");
        for (int i = 1; i <= 9; ++i) {
            smallDigits[i - 1] = null;
            mediumDigits[i - 1] = null;
            largeDigits[i - 1] = null;
            rightDigits[i - 1] = null;
        }
        for (int i = 0; i < buttons.length; ++i)
            buttons[i] = null;
        menuBackground = null;
        infoBackground = null;
        optionsBackground = null;
        highscoresBackground = null;
        System.gc();
        Log.debug("cleanUp end");
    }

    // ============================================================
    // Input-Verarbeitung
    // ============================================================
    protected void keyPressed(int keyCode) {
        // Kept so the painter calls can receive the last key pressed.
        lastKey = keyCode;

        // While the help box is showing, a key only dismisses it. The key is not passed on, so the
        // first press after a new game never moves the cursor or enters a digit.
        if (showHelp) {
            showHelp = false;
        } else if (handleNumberKey(keyCode) || handleFire(keyCode) || handleBack(keyCode)
                || handleUp(keyCode) || handleDown(keyCode) || handleLeft(keyCode)
                || handleRight(keyCode) || handleStar(keyCode) || handleHash(keyCode)) {
            // Taste wurde von einem der Handler verarbeitet
        }

        Log.debug("position - boardPosX: " + boardX + ", boardPosY: " + boardY);

        // Every key press ends with a repaint, so handlers only change fields and never draw
        // themselves.
        repaint();
        System.gc();
    }

    // ============================================================
    // Ziffernblock-Eingabe
    // ============================================================
    private boolean handleNumberKey(int keyCode) {
        // Outside the board, returning false lets the digits 2/4/6/8 fall through to the
        // navigation handlers, so they move through the menus.
        if (state != SUDOKU) return false;

        if (((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9))) {
            Log.debug("keyNumber selected");
            int value = keyCode - KEY_NUM0;
            // Key 0 copies the solution into the selected cell, given or not, and checks for a
            // win, like the "Spicken" game menu entry.
            if (keyCode == KEY_NUM0) {
                cells[boardX + boardY * 9].value = cells[boardX + boardY * 9].solution;
                state = SUDOKU;
                if (isSolved()) state = WON;
            } else if ((quickKeys == 1) && (!hashMode) && (!starMode)) {
                // Quick keys with neither star nor hash armed: 2/4/6/8 move the cursor, and the
                // other digits are consumed with no effect.
                if (value == 2) handleUp(KEY_NUM2);
                else if (value == 4) handleLeft(KEY_NUM4);
                else if (value == 6) handleRight(KEY_NUM6);
                else if (value == 8) handleDown(KEY_NUM8);
            } else {
                Log.debug("hash: " + hashMode + ", star: " + starMode);
                // Hauptzifferneintrag
                if (((noteMode == 0) && (quickKeys == 0)) || (hashMode && (quickKeys == 1))) {
                    // Given cells are never overwritten, and the star/hash arming stays active if
                    // the target is a given cell.
                    if (!cells[boardX + boardY * 9].given) {
                        hashMode = false;
                        starMode = false;
                        if (value == 0) cells[boardX + boardY * 9].clear();
                        else {
                            cells[boardX + boardY * 9].value = value;
                            if (isSolved()) state = WON;
                        }
                    }
                } // Notizen-Eintrag
                else if (((noteMode == 3) && (quickKeys == 0)) || (starMode && (quickKeys == 1))) {
                    // Pencil entry happens in note mode without quick keys, or with quick keys
                    // after star. Notes are toggled per digit, and given cells are left alone.
                    if ((value > 0) && (value < 10) && (!cells[boardX + boardY * 9].given)) {
                        hashMode = false;
                        starMode = false;
                        // notes holds one '0'/'1' flag per digit at position value - 1, and
                        // noteCount tracks how many flags are set. A set flag is cleared here and
                        // the count is lowered.
                        if (cells[boardX + boardY * 9].notes.charAt(value - 1) == '1') {
                            cells[boardX + boardY * 9].noteCount -= 1;
                            cells[boardX + boardY * 9].notes = StringSplitter.replaceChar(
                                    cells[boardX + boardY * 9].notes, value - 1, '0');
                        } else {
                            // A seventh note is refused. The ERROR state is painted, held for two
                            // seconds by pauseFor, and then the board returns with the notes
                            // unchanged.
                            if (cells[boardX + boardY * 9].noteCount == 6) {
                                state = ERROR;
                                pauseFor(2000);
                                state = SUDOKU;
                            } else {
                                cells[boardX + boardY * 9].noteCount += 1;
                                Log.debug("PRZED: " + cells[boardX + boardY * 9].notes);
                                cells[boardX + boardY * 9].notes = StringSplitter.replaceChar(
                                        cells[boardX + boardY * 9].notes, value - 1, '1');
                                Log.debug("PO: " + cells[boardX + boardY * 9].notes);
                            }
                        }
                    }
                }
            }
            // Any number key counts as handled on the board, even one that changed nothing, so it
            // never reaches the navigation handlers from here.
            return true;
        }
        return false;
    }

    // ============================================================
    // Navigation
    // ============================================================
    private boolean handleUp(int keyCode) {
        // Besides the 2 key, the value of Canvas.UP and a negative raw code are compared directly
        // with keyCode. The same pattern is used in the other navigation handlers.
        if ((keyCode != KEY_NUM2) && (keyCode != Canvas.UP) && (keyCode != -59)) return false;
        Log.debug("keyUp selected");
        if (state == SUDOKU) {
            // Moving above row 0 wraps to row 8. The menu branches below wrap the same way to
            // their last entry.
            if (--boardY < 0) boardY = 8;
        } else if (state == MAINMENU) {
            // The wrap uses the menu's current size because the main menu has six to eight entries
            // depending on hasSavedGame and gameRunning.
            if (--mainMenuIndex < 0) mainMenuIndex = mainMenuItems.size() - 1;
        } else if (state == OPTIONS) {
            if (--optionIndex < 0) optionIndex = optionItems.size() - 1;
        } else if (state == GAME_MENU) {
            if (--gameMenuIndex < 0) gameMenuIndex = gameMenuItems.size() - 1;
        } else if (state == HIGHSCORE_LEVELS) {
            if (--highscoreIndex < 0) highscoreIndex = 4;
        }
        return true;
    }

    private boolean handleDown(int keyCode) {
        // Moves down and wraps with modulo. For example row 8 becomes (8 + 1) % 9 = 0, and on the
        // five-row level list index 4 becomes 0.
        if ((keyCode != KEY_NUM8) && (keyCode != -60)) return false;
        Log.debug("keyDown selected");
        if (state == SUDOKU) {
            boardY = (boardY + 1) % 9;
        } else if (state == MAINMENU) {
            mainMenuIndex = (mainMenuIndex + 1) % mainMenuItems.size();
        } else if (state == OPTIONS) {
            optionIndex = (optionIndex + 1) % optionItems.size();
        } else if (state == GAME_MENU) {
            gameMenuIndex = (gameMenuIndex + 1) % gameMenuItems.size();
        } else if (state == HIGHSCORE_LEVELS) {
            highscoreIndex = (highscoreIndex + 1) % 5;
        }
        return true;
    }

    private boolean handleLeft(int keyCode) {
        // Left and right only move the board cursor. In every other state the key is consumed with
        // no effect.
        if ((keyCode != KEY_NUM4) && (keyCode != Canvas.LEFT) && (keyCode != -61)) return false;
        Log.debug("keyLeft selected");
        if (state == SUDOKU) {
            if (--boardX < 0) boardX = 8;
        }
        return true;
    }

    private boolean handleRight(int keyCode) {
        if ((keyCode != KEY_NUM6) && (keyCode != Canvas.RIGHT) && (keyCode != -62)) return false;
        Log.debug("keyRight selected");
        if (state == SUDOKU) {
            boardX = (boardX + 1) % 9;
        }
        return true;
    }

    private boolean handleFire(int keyCode) {
        // Only raw code -1 counts as the select key. It confirms the current menu entry or dialog,
        // and on the board it opens the game menu.
        if (keyCode != -1) return false;
        if (state == MAINMENU) {
            selectMainMenu();
        } else if (state == CONFIRM_EXIT) {
            midlet.quit();
        } else if (state == OPTIONS) {
            toggleOption();
        } else if (state == GAME_MENU) {
            selectGameMenu();
        } else if (state == LEAVE_CONFIRM) {
            gameRunning = 1;
            state = MAINMENU;
            buildMainMenu();
        } else if (state == SUDOKU) {
            // Opening the game menu from the board marks a game as running. The cursor starts on
            // the last entry ("Abbruch"), so pressing select again returns to the board.
            gameRunning = 1;
            gameMenuIndex = gameMenuItems.size() - 1;
            state = GAME_MENU;
        } else if (state == RESET_CONFIRM) {
            // Confirming the reset clears all non-given cells, zeroes the clock and starts it
            // again.
            resetGame();
            state = SUDOKU;
        } else if (state == WON) {
            // Selecting after a win starts a new puzzle directly. For levels 4 and 5 the "please
            // wait" screen is held for two seconds before generating.
            state = NEW_GAME;
            if (level >= 4) pauseFor(2000);
            newGame();
            state = SUDOKU;
        } else if (state == HIGHSCORE_LEVELS) {
            state = HIGHSCORES;
        } else if (state == NEW_GAME_CONFIRM) {
            state = NEW_GAME;
            if (level >= 4) pauseFor(2000);
            newGame();
            state = SUDOKU;
        }
        return true;
    }

    private boolean handleBack(int keyCode) {
        // Raw code -4 is the back key. It usually leads to the parent screen; on the board it
        // switches between pen and pencil.
        if (keyCode != -4) return false;
        if (state == MAINMENU) {
            // When a game is running, leaving the main menu resumes it and restarts the clock that
            // "Hauptmenü" stopped. Otherwise back asks whether to quit.
            if (gameRunning == 1) {
                startTimer();
                state = SUDOKU;
            } else state = CONFIRM_EXIT;
        } else if (state == CONFIRM_EXIT) {
            state = MAINMENU;
        } else if (state == OPTIONS) {
            // A changed level leads to the new-game confirmation. Declining there returns to the
            // main menu with the new level kept for the next game.
            if (savedLevel != level) state = NEW_GAME_CONFIRM;
            else state = MAINMENU;
        } else if (state == SUDOKU) {
            if (noteMode == 0) noteMode = 3;
            else noteMode = 0;
        } else if (state == LEAVE_CONFIRM) {
            state = SUDOKU;
        } else if (state == RESET_CONFIRM) {
            state = SUDOKU;
        } else if (state == WON) {
            state = SUDOKU;
        } else if (state == STATS) {
            state = SUDOKU;
        } else if (state == HIGHSCORE_LEVELS) {
            state = MAINMENU;
        } else if (state == HIGHSCORES) {
            state = HIGHSCORE_LEVELS;
        } else if (state == NEW_GAME_CONFIRM) {
            state = MAINMENU;
        }
        return true;
    }

    private boolean handleStar(int keyCode) {
        if (keyCode != KEY_STAR) return false;
        if (state == SUDOKU) {
            // Star arms note entry for the next digit and disarms hash. On other screens the key
            // is consumed with no effect.
            starMode = true;
            hashMode = false;
        }
        return true;
    }

    private boolean handleHash(int keyCode) {
        if (keyCode != KEY_POUND) return false;
        // Hash arms pen entry for the next digit and disarms star.
        if (state == SUDOKU) {
            hashMode = true;
            starMode = false;
        }
        return true;
    }

    // ============================================================
    // Menüauswahl
    // ============================================================
    private void selectMainMenu() {
        // Entries are matched by their text, so a label changed in buildMainMenu must be changed
        // here too, or the entry stops doing anything.
        if (mainMenuItems.elementAt(mainMenuIndex).equals("Weiterspielen")) {
            startTimer();
            state = SUDOKU;
        } else if (mainMenuItems.elementAt(mainMenuIndex).equals("Neues Spiel")) {
            // The "please wait" screen is painted synchronously before the possibly slow
            // generation. The clock is started again after newGame has started it, which replaces
            // its start time with nothing yet counted.
            state = NEW_GAME;
            repaint();
            serviceRepaints();
            if (level >= 4) pauseFor(2000);
            newGame();
            state = SUDOKU;
            startTimer();
        } else if (mainMenuItems.elementAt(mainMenuIndex).equals("Beenden")) {
            state = CONFIRM_EXIT;
        } else if (mainMenuItems.elementAt(mainMenuIndex).equals("Info")) {
            midlet.showPage("Info");
        } else if (mainMenuItems.elementAt(mainMenuIndex).equals("Spielregeln")) {
            midlet.showPage("Spielregeln");
        } else if (mainMenuItems.elementAt(mainMenuIndex).equals("Hilfe")) {
            midlet.showPage("Hilfe");
        } else if (mainMenuItems.elementAt(mainMenuIndex).equals("Spiel-Optionen")) {
            // The current level is remembered so that leaving options can tell whether it changed.
            savedLevel = level;
            state = OPTIONS;
        } else if (mainMenuItems.elementAt(mainMenuIndex).equals("Highscores")) {
            // The highscore level list always opens at level 1.
            highscoreIndex = 0;
            System.gc();
            state = HIGHSCORE_LEVELS;
        }
    }

    private void toggleOption() {
        if (optionItems.elementAt(optionIndex).equals("Level")) {
            // Steps through levels 1 to 5 and skips 0. For example 3 becomes 4, 5 becomes 0 and is
            // set to 1, and 1 becomes 2.
            level = (level + 1) % 6;
            if (level < 1) level = 1; // level 0 gibt es nicht
        } else if (optionItems.elementAt(optionIndex).equals("Sound")) {
            soundOn = (soundOn + 1) % 2;
        } else if (optionItems.elementAt(optionIndex).equals("Quick keys")) {
            quickKeys = (quickKeys + 1) % 2;
        } else if (optionItems.elementAt(optionIndex).equals("Fehler")) {
            errorMode = (errorMode + 1) % 2;
        }
    }

    /**
     * Game menu entries are also matched by label. Every entry except "Zurücksetzen", "Statistik"
     * and "Hauptmenü" ends back on the board.
     */
    private void selectGameMenu() {
        if (gameMenuItems.elementAt(gameMenuIndex).equals("Statistik")) {
            state = STATS;
        } else if (gameMenuItems.elementAt(gameMenuIndex).equals("Ziffer löschen")) {
            // Erasing affects only non-given cells. On a given cell the menu just closes.
            if (!cells[boardX + boardY * 9].given) cells[boardX + boardY * 9].clear();
            state = SUDOKU;
        } else if (gameMenuItems.elementAt(gameMenuIndex).equals("Zurücksetzen")) {
            state = RESET_CONFIRM;
        } else if (gameMenuItems.elementAt(gameMenuIndex).equals("Spicken")) {
            // Reveals the solution for the selected cell even if it is a given one, and shows the
            // win screen if that completes the board.
            cells[boardX + boardY * 9].value = cells[boardX + boardY * 9].solution;
            state = SUDOKU;
            if (isSolved()) state = WON;
        } else if (gameMenuItems.elementAt(gameMenuIndex).equals("Hauptmenü")) {
            // The clock stops before the menu is rebuilt. The rebuilt menu then holds
            // "Weiterspielen" (newGame set hasSavedGame) and "Beenden" (gameRunning is 1).
            stopTimer();
            state = MAINMENU;
            buildMainMenu();
        } else if (gameMenuItems.elementAt(gameMenuIndex).equals("Abbruch")) {
            state = SUDOKU;
        }
    }

    // ============================================================
    // Timer-Funktionen
    // ============================================================
    private void appendTime(StringBuffer stringBuffer, long value, String label) {
        // Pads to at least two digits and does not cut larger values. For example 7 becomes "07"
        // and 125 stays "125".
        if (value < 10) stringBuffer.append("0");
        stringBuffer.append(value);
        stringBuffer.append(label);
    }

    private String formatTime(long millis) {
        StringBuffer buffer = new StringBuffer();
        // Splits milliseconds into whole minutes and the remaining seconds. For example 125000 ms
        // gives 2 and 5, which formats to "02m 05s", and 6000000 ms gives "100m 00s".
        long seconds = millis / 1000 % 60;
        long minutes = millis / 1000 / 60;
        appendTime(buffer, minutes, "m ");
        appendTime(buffer, seconds, "s");
        return buffer.toString();
    }

    /**
     * Only records a new start; any interval still open is not added to elapsedMillis. An interval
     * counts only if stopTimer runs before the next startTimer.
     */
    public void startTimer() {
        startTime = new Date();
    }

    /**
     * Adds the time since startTime to elapsedMillis and stops the clock. A second call in a row
     * adds nothing because startTime is then null.
     */
    public void stopTimer() {
        Date date = new Date();
        if (startTime != null) {
            elapsedMillis += (date.getTime() - startTime.getTime());
        }
        startTime = null;
    }

    // ============================================================
    // Haupt-Paint-Dispatcher
    // ============================================================
    public void paint(Graphics graphics) {
        // Every frame starts on a white full-canvas fill with black as the drawing colour, so no
        // helper has to clear what the previous state drew.
        System.gc();

        Graphics screenGraphics = graphics;
        // When there is an offscreen buffer, all drawing below goes into it, and the finished
        // frame is copied to the real screen at the end.
        if (backBuffer != null) graphics = backBuffer.getGraphics();

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        // Hintergrund weiß
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(0, 0, 0);
        graphics.setFont(Fonts.defaultFont);

        // Bereich: Splash-Bildschirm
        if (state == SPLASH) {
            drawSplash(graphics);
        }// Bereich: Hauptmenü
        else if (state == MAINMENU) {
            drawMainMenu(graphics);
        }// Bereich: Sudoku-Spielfeld
        else if (state == SUDOKU) {
            drawBoard(graphics);
        }// Bereich: Spielmenü
        else if (state == GAME_MENU) {
            drawGameMenu(graphics);
        }// Bereich: Optionen
        else if (state == OPTIONS) {
            drawOptions(graphics);
        }// Bereich: Statistiken
        else if (state == STATS) {
            drawStats(graphics);
        }// Bereich: Level wählen
        else if (state == HIGHSCORE_LEVELS) {
            drawLevelSelect(graphics);
        }// Bereich: Highscores
        else if (state == HIGHSCORES) {
            drawHighscores(graphics);
        }// Bereich: Bestätigung vor Spielende
        else if (state == LEAVE_CONFIRM) {
            drawBoard(graphics);
            CanvasPainter.updateSoftKeys(this, graphics, 8, 9, 0);
            CanvasPainter.drawMessageBox(this, graphics, "Spiel verlassen? Ja/Nein?", true);
        }// Bereich: Bestätigung Beenden
        else if (state == CONFIRM_EXIT) {
            drawMainMenu(graphics);
            CanvasPainter.drawMessageBox(this, graphics, "Beenden? Ja/Nein", true);
        }// Bereich: Bestätigung Neustart
        else if (state == NEW_GAME_CONFIRM) {
            drawOptions(graphics);
            CanvasPainter.updateSoftKeys(this, graphics, 8, 9, 0);
            CanvasPainter.drawMessageBox(this, graphics, "Starte ein neues Spiel für Level: " + level + "?", true);
        }// Bereich: Bestätigung Zurücksetzen
        else if (state == RESET_CONFIRM) {
            drawBoard(graphics);
            CanvasPainter.drawMessageBox(this, graphics, "Alle Einträge löschen und neu starten?", true);
            CanvasPainter.updateSoftKeys(this, graphics, 3, 4, 1);
        }// Bereich: Neues Spiel erzeugen
        else if (state == NEW_GAME) {
            drawMainMenu(graphics);
            CanvasPainter.drawMessageBox(this, graphics, "Erstelle neues Puzzle, bitte warten...", true);
        }// Bereich: Gewonnen
        else if (state == WON) {
            drawBoard(graphics);
            // The first frame in the won state checks the highscores and shows the message once.
            // Any later repaint in this state switches back to the board without showing the
            // message.
            if (solvedShown == 0) {
                String bestScore = buildHighscoreMessage();
                // buildHighscoreMessage returns null when the time did not make the top five, and
                // then a plain congratulation is shown instead.
                if (bestScore == null) bestScore = "Gratulation, du hast das Sudoku gelöst! Möchtest du ein neues Spiel starten?";
                CanvasPainter.drawMessageBox(this, graphics, bestScore, true);
                CanvasPainter.updateSoftKeys(this, graphics, 3, 4, 1);
                solvedShown = 1;
            } else {
                state = SUDOKU;
            }
        }// Bereich: Fehlermeldung (Notizlimit)
        else if (state == ERROR) {
            drawBoard(graphics);
            CanvasPainter.drawMessageBox(this, graphics, "Es können maximal (6) temporäre Einträge vorkommen.", true);
        }

        // Doppelbuffering: Backbuffer auf echten Screen kopieren
        if (graphics != screenGraphics) {
            // Copies the buffered frame to the screen only when paint drew into backBuffer instead
            // of the screen Graphics.
            screenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        System.gc();
    }

    // ============================================================
    // Hilfsfunktionen für Bildschirmaufbau
    // ============================================================
    protected void pauseFor(long millis) {
        // Paints the current state at once, blocks the calling thread for the given milliseconds,
        // then paints again. This is how the error and wait messages stay visible for a fixed
        // time.
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
        repaint();
        serviceRepaints();
    }

    private void drawSplash(Graphics graphics) {
        CanvasPainter.drawSplashImage(graphics, "/splash.png");
    }

    void drawMainMenu(Graphics graphics) {
        // The menu Vector is copied into a String array because CanvasPainter takes arrays.
        // drawOptions, drawGameMenu and drawStats use the same pattern.
        String[] items = new String[mainMenuItems.size()];
        for (int i = 0; i < mainMenuItems.size(); i++)
            items[i] = mainMenuItems.elementAt(i).toString();
        CanvasPainter.drawOptionList(this, graphics, items, mainMenuIndex, menuBackground, lastKey);
        if (state == MAINMENU) {
            // The main menu gets softkeys 6 (select) and 7 (exit), or 5 (back) while a game is
            // running, as stored by loadImages.
            int softRight = 7;
            if (gameRunning == 1) softRight = 5;
            CanvasPainter.updateSoftKeys(this, graphics, 6, softRight, 0);
        } else if (state == CONFIRM_EXIT) {
            CanvasPainter.updateSoftKeys(this, graphics, 8, 9, 0);
        }
    }

    private String formatLabel(String label, String value) {
        StringBuffer stringBuffer = new StringBuffer();
        // An empty label gives just the value, with no ": " prefix. For example ("Level", "3")
        // gives "Level: 3" and ("", "x") gives "x".
        if (label.compareTo("") != 0) {
            stringBuffer.append(label);
            stringBuffer.append(": ");
        }
        stringBuffer.append(value);
        return stringBuffer.toString();
    }

    private void drawOptions(Graphics graphics) {
        String[] items = new String[optionItems.size()];
        for (int i = 0; i < optionItems.size(); i++) {
            String optionItem = optionItems.elementAt(i).toString();
            // Option rows show their current value next to the label. The error row shows only the
            // name from Settings.errorNames for errorMode.
            if (optionItem.equals("Level")) items[i] = formatLabel("Level", level + "");
            else if (optionItem.equals("Sound")) items[i] = formatLabel("Sound", Fonts.soundNames[soundOn]);
            else if (optionItem.equals("Quick keys")) items[i] = formatLabel("Quick keys", Fonts.quickKeyNames[quickKeys]);
            else if (optionItem.equals("Fehler")) items[i] = formatLabel("", Settings.errorNames[errorMode]);
            else items[i] = optionItem;
        }
        CanvasPainter.drawOptionList(this, graphics, items, optionIndex, menuBackground, lastKey);
        if (state == OPTIONS) CanvasPainter.updateSoftKeys(this, graphics, 6, 5, 0);
    }

    private void drawGameMenu(Graphics graphics) {
        drawBoard(graphics);
        String[] items = new String[gameMenuItems.size()];
        for (int i = 0; i < gameMenuItems.size(); i++)
            items[i] = gameMenuItems.elementAt(i).toString();
        CanvasPainter.drawMenu(this, graphics, items, gameMenuIndex);
    }

    private void drawStats(Graphics graphics) {
        // Stopping and restarting the clock adds the time played so far to elapsedMillis, so the
        // shown time is current while the clock keeps running.
        stopTimer();
        startTimer();
        String[] items = new String[statsItems.size()];
        for (int i = 0; i < statsItems.size(); i++) {
            String optionItem = statsItems.elementAt(i).toString();
            if (optionItem.equals("Level")) items[i] = formatLabel("Level", statsLevel + "");
            else if (optionItem.equals("Zeit")) items[i] = formatLabel("Zeit", formatTime(elapsedMillis));
            else if (optionItem.equals("Vorgegeben")) items[i] = formatLabel("Vorgegeben", givenCount + "");
            else if (optionItem.equals("Ausgefüllt")) items[i] = formatLabel("Ausgefüllt", countFilled() + "");
            else items[i] = optionItem;
        }
        // Index -1 is passed as the selection, and the same value is used as the softkey index for
        // the stats and highscore screens.
        CanvasPainter.drawOptionList(this, graphics, items, -1, infoBackground, lastKey);
        CanvasPainter.updateSoftKeys(this, graphics, -1, 5, 0);
    }

    private void drawLevelSelect(Graphics graphics) {
        String[] items = new String[5];
        // Builds the five rows "Level: 1" to "Level: 5". Row k on screen corresponds to
        // highscoreIndex k - 1.
        for (int i = 1; i < 6; i++)
            items[i - 1] = formatLabel("Level", i + "");
        CanvasPainter.drawOptionList(this, graphics, items, highscoreIndex, optionsBackground, lastKey);
        CanvasPainter.updateSoftKeys(this, graphics, 6, 5, 0);
    }

    private void drawHighscores(Graphics graphics) {
        // Entries are kept sorted with empty slots at the end, so an empty rank 1 means the level
        // has no entries at all.
        if (bestTimes[highscoreIndex * 5 + 0] == 0) {
            CanvasPainter.drawOptionList(this, graphics, new String[]{"Noch keine highscores."}, -1, highscoresBackground, lastKey);
            CanvasPainter.updateSoftKeys(this, graphics, -1, 5, 0);
        } else {
            // One Calendar and one Date are reused for all five rows; each row loads its stored
            // epoch milliseconds before the day, month and year are read.
            Calendar calendar = Calendar.getInstance();
            Date date = new Date();
            String[] timeStrings = new String[5];
            String[] dateStrings = new String[5];
            for (int i = 0; i < 5; i++) {
                if (bestTimes[highscoreIndex * 5 + i] > 0) {
                    date.setTime(bestDates[highscoreIndex * 5 + i]);
                    calendar.setTime(date);
                    timeStrings[i] = (i + 1) + ". " + formatTime(bestTimes[highscoreIndex * 5 + i]);
                    // substring(3, 4) keeps only the last digit of a four-digit year.
                    String yearStr = String.valueOf(calendar.get(Calendar.YEAR)).substring(3, 4);
                    // MONTH counts from 0, hence the +1.
                    dateStrings[i] = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + yearStr;
                } else {
                    timeStrings[i] = "";
                    dateStrings[i] = "";
                }
            }
            // Times and dates are drawn as two columns of five rows each; empty ranks contribute
            // empty strings so the row positions stay fixed.
            CanvasPainter.drawTwoColumnText(this, graphics, 38, timeStrings, 8, dateStrings, 85, highscoresBackground, lastKey);
            CanvasPainter.updateSoftKeys(this, graphics, -1, 5, 0);
        }
    }

    private void drawBoard(Graphics graphics) {
        CanvasPainter.drawBoard(this, graphics, boardX, boardY, lastKey);
        if (showHelp) {
            if (quickKeys == 1)
                CanvasPainter.drawMessageBox(this, graphics,
                        "Benutze 2,4,6,8, um zu navigieren. Drücke #, gefolgt von einer Ziffer, um einen Eintrag mit dem Füller zu machen. Drücke *, gefolgt von einer Ziffer, um einen Eintrag mit dem Bleistift zu machen.",
                        true);
            else
                CanvasPainter.drawMessageBox(this, graphics,
                        "Drücke auf \"Füller\", um den Bleistift zu benutzen. Aktiviere die \"Quick keys\" unter \"Spiel-Optionen\", um mit den Zifferntasten navigieren zu können.",
                        true);
        }
        // The right softkey shows the pen image (1) in pen mode and the pencil image (2) in note
        // mode. It is hidden (-1) with quick keys on, because star and hash choose the mode then.
        int softRight = 2;
        if (noteMode == 0) softRight = 1;
        if (quickKeys == 1) softRight = -1;
        if (state != RESET_CONFIRM)
            CanvasPainter.updateSoftKeys(this, graphics, 0, softRight, 1);
    }

    private int countFilled() {
        int count = 0;
        // Counts every non-zero cell, given cells included.
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 9; j++)
                if (cells[i + j * 9].value != 0) count++;
        return count;
    }

    // ============================================================
    // Spiellogik
    // ============================================================
    public void buildMainMenu() {
        // The six base entries are added only on the first call. Later calls only add or remove
        // "Weiterspielen" and "Beenden", so calling this again never creates duplicates.
        if (mainMenuItems.size() == 0) {
            mainMenuItems.addElement("Neues Spiel");
            mainMenuItems.addElement("Highscores");
            mainMenuItems.addElement("Spiel-Optionen");
            mainMenuItems.addElement("Hilfe");
            mainMenuItems.addElement("Spielregeln");
            mainMenuItems.addElement("Info");
        }

        // "Weiterspielen" goes at the front, which pushes the other entries down one position
        // without changing mainMenuIndex.
        if (hasSavedGame == 1) {
            if (!mainMenuItems.contains("Weiterspielen"))
                mainMenuItems.insertElementAt("Weiterspielen", 0);
        } else if (mainMenuItems.contains("Weiterspielen")) {
            mainMenuItems.removeElementAt(mainMenuItems.indexOf("Weiterspielen"));
        }

        // "Beenden" is kept at the end of the list while a game is running and removed when none
        // is.
        if (gameRunning == 1) {
            if (!mainMenuItems.contains("Beenden"))
                mainMenuItems.addElement("Beenden");
        } else if (mainMenuItems.contains("Beenden")) {
            mainMenuItems.removeElementAt(mainMenuItems.indexOf("Beenden"));
        }
    }

    private boolean isSolved() {
        // The board counts as solved only when every cell's value equals its stored solution. The
        // scan stops at the first difference.
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 9; j++)
                if (cells[i + j * 9].value != cells[i + j * 9].solution)
                    return false;
        return true;
    }

    /**
     * Stops the clock, so the final elapsedMillis is what gets ranked; the clock is still stopped
     * when this returns.
     */
    private String buildHighscoreMessage() {
        stopTimer();
        StringBuffer stringBuffer = new StringBuffer();
        int insertPos = -1;
        // Scans ranks from 5 down to 1, and each rank that is empty or slower than this game
        // overwrites insertPos. It ends on the best such rank. For example with [60000, 90000, 0,
        // 0, 0] and 75000 ms, insertPos ends at 1.
        for (int i = 0; i < 5; i++) {
            if ((elapsedMillis < bestTimes[(statsLevel - 1) * 5 + (5 - i) - 1]) ||
                    (bestTimes[(statsLevel - 1) * 5 + (5 - i) - 1] == 0)) {
                insertPos = (5 - i) - 1;
            }
        }
        if (insertPos > -1) {
            // Moves the entries from insertPos onward down one rank and drops rank 5. In the
            // example, 90000 moves to slot 2 and the empties shift, which gives [60000, 75000,
            // 90000, 0, 0] once the new time is written.
            for (int i = 4; i > insertPos; i--) {
                bestTimes[(statsLevel - 1) * 5 + i] = bestTimes[(statsLevel - 1) * 5 + i - 1];
                bestDates[(statsLevel - 1) * 5 + i] = bestDates[(statsLevel - 1) * 5 + i - 1];
            }
            stringBuffer.append("Gratulation, du hast eine neue Bestzeit ");
            stringBuffer.append(formatTime(elapsedMillis));
            stringBuffer.append("! Neues Spiel starten?");
            // The new time and the current moment are stored at insertPos in the block for
            // statsLevel, the level the game was started at.
            bestTimes[(statsLevel - 1) * 5 + insertPos] = elapsedMillis;
            bestDates[(statsLevel - 1) * 5 + insertPos] = new Date().getTime();
            return stringBuffer.toString();
        } else {
            return null;
        }
    }

    public void resetGame() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (cells[i + j * 9].given) {
                    // The solution is read before clear() and written back afterwards. A given
                    // cell therefore ends with its solution as value and the given flag set, while
                    // every other cell is cleared.
                    int solutionValue = cells[i + j * 9].solution;
                    cells[i + j * 9].clear();
                    cells[i + j * 9].solution = solutionValue;
                    cells[i + j * 9].value = solutionValue;
                    cells[i + j * 9].given = true;
                } else {
                    cells[i + j * 9].clear();
                }
            }
        }
        // Resets the same game fields as newGame, except that showHelp is left unchanged.
        // hasSavedGame is set so the main menu offers "Weiterspielen".
        elapsedMillis = 0;
        hasSavedGame = 1;
        boardY = 0;
        boardX = 0;
        noteMode = 0;
        statsLevel = level;
        solvedShown = 0;
        startTimer();
        System.gc();
    }

    public void newGame() {
        // The "please wait" screen is painted synchronously before the generator runs, because
        // generation happens on the calling thread.
        state = NEW_GAME;
        repaint();
        serviceRepaints();
        System.gc();
        // Levels 1 to 3 get a puzzle from buildPuzzle and its solution from buildSolution. Levels
        // 4 and 5 have fillPuzzle fill both new arrays in one call.
        if (level < 4) {
            if (generator == null) generator = new PuzzleGenerator();
            puzzle = generator.buildPuzzle(level);
            solution = generator.buildSolution(puzzle);
        } else {
            puzzle = new int[81];
            solution = new int[81];
            generator.fillPuzzle(level, puzzle, solution);
        }
        // Every cell is cleared and marked non-given first. Only puzzle entries above -1 become
        // given values, and each of them increments givenCount.
        givenCount = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                cells[i + j * 9].clear();
                cells[i + j * 9].given = false;
                // The cell at column i, row j reads entry i * 9 + j of both arrays, so the givens
                // and the solution of each cell stay consistent.
                cells[i + j * 9].solution = solution[i * 9 + j];
                if (puzzle[i * 9 + j] > -1) {
                    cells[i + j * 9].value = puzzle[i * 9 + j];
                    cells[i + j * 9].given = true;
                    ++givenCount;
                }
            }
        }
        elapsedMillis = 0;
        hasSavedGame = 1;
        boardY = 0;
        boardX = 0;
        noteMode = 0;
        statsLevel = level;
        solvedShown = 0;
        // Turns on the help box for the first board view; the next key press only dismisses it.
        showHelp = true;
        startTimer();
        System.gc();
    }

    /**
     * Creates a fresh Cell for all 81 positions; any existing cell objects are replaced, not
     * reused.
     */
    public void initCells() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                cells[i + j * 9] = new Cell();
                cells[i + j * 9].clear();
            }
        }
    }

    /**
     * True only when Settings.buildMode equals Settings.demoMode. In that case the constructor
     * creates no softkey commands.
     */
    public boolean isDemoBuild() {
        if (Settings.buildMode == Settings.demoMode)
            return true;
        else
            return false;
    }
}
