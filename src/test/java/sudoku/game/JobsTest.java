/*
 * Plays the game's jobs by pressing keys on one shared canvas: menus, new games, pen and pencil
 * entries, quick keys, the game menu, winning, highscores, options, error colours, text pages,
 * resuming, pausing and soft keys. The MIDlet starts once for the class. Before each test,
 * toMainMenu resets the canvas fields to the main menu at level 3, with default options and no
 * game. newGame, moveTo, gameMenu and solve build key sequences and assert the states they pass
 * through. values, digitColour and the Phone helpers read back the board and the painted pixels.
 */
package sudoku.game;

import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sudoku.game.Phone.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import sudoku.board.Cell;

/**
 * The jobs of the game, played with the keys on the MIDlet as MicroEmulator runs it.
 */
public class JobsTest {
    /**
     * This is static because Phone starts the MIDlet once per JVM and every test shares this
     * canvas. Only toMainMenu undoes what an earlier test left behind.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = start();
        waitFor("MAINMENU");
    }

    /** Each job starts on the main menu with the default options and no game. */
    @Before
    public void toMainMenu() {
        // A test that ends on a text page could leave a Form current, so this puts the canvas back
        // in front.
        Display.getDisplay(midlet).setCurrent(canvas);
        canvas.state = GameCanvas.MAINMENU;
        canvas.level = 3;
        canvas.quickKeys = 0;
        canvas.errorMode = 1;
        canvas.hasSavedGame = 0;
        canvas.gameRunning = 0;
        canvas.showHelp = false;
        // The menu is rebuilt after gameRunning and hasSavedGame are cleared, so it lists the six
        // entries without "Weiterspielen" that the menu tests count on.
        canvas.buildMainMenu();
        canvas.mainMenuIndex = 0;
    }

    /** Selects "Neues Spiel" and dismisses the help box with the next key. */
    private void newGame() throws Exception {
        // The first SELECT starts the game with the help box open, and the second only closes it,
        // so the state stays SUDOKU.
        press(SELECT);
        assertEquals(state("SUDOKU"), canvas.state);
        assertTrue(canvas.showHelp);
        press(SELECT);
        assertEquals(state("SUDOKU"), canvas.state);
    }

    private Cell cell() {
        // Cells are stored row by row at x + 9y, so the cursor at column 2, row 1 reads cell 11.
        return canvas.cells[canvas.boardX + canvas.boardY * 9];
    }

    /** Walks the cursor with the arrows to the next cell that is, or is not, given. */
    private void moveTo(boolean given) {
        // The walk is capped at 81 steps, so a board with no matching cell ends after one pass
        // instead of looping.
        for (int i = 0; i < 81 && cell().given != given; i++) {
            press(RIGHT);
            // When RIGHT wraps to column 0, DOWN moves to the next row, which makes the walk go
            // row by row.
            if (canvas.boardX == 0) press(DOWN);
        }
    }

    /** Opens the game menu, which opens on its last entry, and selects an entry. */
    private void gameMenu(int entry) {
        press(SELECT);
        // The menu opens on its last entry and the first DOWN wraps to entry 0, so entry k takes k
        // + 1 presses. For example, gameMenu(0) opens the stats.
        for (int i = 0; i <= entry; i++)
            press(DOWN);
        press(SELECT);
    }

    /** Walks the board from the top left and fills each wrong cell with key 0 until it is won. */
    private void solve() throws Exception {
        for (int i = 0; i < 81 && canvas.state == state("SUDOKU"); i++) {
            // Key 0 writes the cell's solution, and only wrong cells get it.
            if (cell().value != cell().solution) press(KEY_NUM0);
            // The last fill can win before the walk ends, so the loop stops before another arrow
            // key reaches the win screen.
            if (canvas.state != state("SUDOKU")) break;
            press(RIGHT);
            if (canvas.boardX == 0) press(DOWN);
        }
        assertEquals(state("WON"), canvas.state);
    }

    private int[] values() {
        int[] values = new int[81];
        for (int i = 0; i < 81; i++)
            values[i] = canvas.cells[i].value;
        return values;
    }

    /** The colour of the digit drawn in the cursor's cell. */
    private int digitColour() {
        // Cells are 14 pixels wide, with one extra pixel after each block of three columns (boardX
        // / 3), and 13 pixels tall. The offset of 6 aims inside the digit. For example, column 4
        // and row 2 give x = 56 + 1 + 6 = 63 and y = 26 + 6 = 32.
        return pixel(screen(), canvas.boardX * 14 + canvas.boardX / 3 + 6, canvas.boardY * 13 + 6);
    }

    @Test
    public void menusWrapAndSelectTheEntryUnderTheBar() throws Exception {
        // UP from entry 0 wraps to entry 5, the last of the six.
        press(UP);
        assertEquals(5, canvas.mainMenuIndex);
        // DOWN wraps to 0, and key 8 moves down in the menu even with quick keys off, giving index
        // 1.
        press(DOWN, Canvas.KEY_NUM8);
        assertEquals(1, canvas.mainMenuIndex);
        // Key 2 goes up to 0 and DOWN goes to "Highscores", which SELECT opens as the level list.
        press(Canvas.KEY_NUM2, DOWN, SELECT);
        assertEquals(state("HIGHSCORE_LEVELS"), canvas.state);
    }

    @Test
    public void newGameHoldsTheGivensOfItsSolutionAndFewerAtHigherLevels() throws Exception {
        int[] givens = new int[6];
        // Only levels 3 and 5 are played, and the array has six slots so it can be indexed by
        // level.
        for (int level = 3; level <= 5; level += 2) {
            toMainMenu();
            canvas.level = level;
            newGame();
            for (int i = 0; i < 81; i++) {
                Cell cell = canvas.cells[i];
                // A new board holds only givens, and each one equals its solution.
                assertEquals(cell.given ? cell.solution : 0, cell.value);
                if (cell.given) givens[level]++;
            }
            assertEquals(givens[level], canvas.givenCount);
            assertEquals(level, canvas.statsLevel);
        }
        assertTrue(givens[5] < givens[3]);
    }

    @Test
    public void arrowsAndQuickKeysMoveTheCursorAndWrap() throws Exception {
        newGame();
        // LEFT from column 0 and UP from row 0 both wrap to 8.
        press(LEFT, UP);
        assertEquals(8, canvas.boardX);
        assertEquals(8, canvas.boardY);
        press(RIGHT, DOWN);
        assertEquals(0, canvas.boardX);
        assertEquals(0, canvas.boardY);
        canvas.quickKeys = 1;
        // With quick keys on, key 4 moves left from column 0 to 8, and key 2 twice moves up from
        // row 0 to 8 and then 7.
        press(Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        assertEquals(8, canvas.boardX);
        assertEquals(7, canvas.boardY);
        // Key 6 wraps column 8 to 0, and key 8 moves row 7 to 8.
        press(Canvas.KEY_NUM6, Canvas.KEY_NUM8);
        assertEquals(0, canvas.boardX);
        assertEquals(8, canvas.boardY);
    }

    @Test
    public void penWritesADigitExceptOnAGivenAndZeroWritesTheSolution() throws Exception {
        newGame();
        moveTo(true);
        int given = cell().value;
        // given % 9 + 1 is always a different digit from 1 to 9 (9 becomes 1, 4 becomes 5), and
        // the given must not change.
        press(KEY_NUM0 + given % 9 + 1);
        assertEquals(given, cell().value);
        moveTo(false);
        press(KEY_NUM0 + 5);
        assertEquals(5, cell().value);
        press(KEY_NUM0);
        assertEquals(cell().solution, cell().value);
    }

    @Test
    public void pencilNotesAtMostSixDigitsAndDrawsThem() throws Exception {
        newGame();
        moveTo(false);
        // On the board, BACK switches from pen to pencil.
        press(BACK);
        for (int digit = 1; digit <= 6; digit++)
            press(KEY_NUM0 + digit);
        assertEquals("111111000", cell().notes);
        long start = System.currentTimeMillis();
        // A seventh note is refused, and the key handler takes at least two seconds to return,
        // after which the board shows again with the notes unchanged.
        press(KEY_NUM0 + 7);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(state("SUDOKU"), canvas.state);
        assertEquals("111111000", cell().notes);
        // the first of six notes is a small digit at the cell's top left
        int x = canvas.boardX * 14 + canvas.boardX / 3 + 1;
        assertEquals(0x000099, pixel(screen(), x + 2, canvas.boardY * 13 + 4));
        // Pencilling a digit that is already noted removes it, so the count drops from 6 to 5.
        press(KEY_NUM1);
        assertEquals("011111000", cell().notes);
        assertEquals(5, cell().noteCount);
        // BACK returns to the pen, so key 1 now writes a value.
        press(BACK, KEY_NUM1);
        assertEquals(1, cell().value);
    }

    @Test
    public void quickKeysWriteAfterHashAndNoteAfterStar() throws Exception {
        canvas.quickKeys = 1;
        newGame();
        moveTo(false);
        press(Canvas.KEY_STAR, KEY_NUM0 + 3);
        assertEquals("001000000", cell().notes);
        assertEquals(0, cell().value);
        press(Canvas.KEY_POUND, KEY_NUM0 + 5);
        assertEquals(5, cell().value);
    }

    @Test
    public void gameMenuEntriesDoWhatTheySay() throws Exception {
        newGame();
        // The game menu opens on "Abbruch", and choosing it goes straight back to the board.
        press(SELECT);
        assertEquals("Abbruch", canvas.gameMenuItems.elementAt(canvas.gameMenuIndex));
        press(SELECT);
        assertEquals(state("SUDOKU"), canvas.state);
        gameMenu(0);
        assertEquals(state("STATS"), canvas.state);
        // Painting the stats page here runs its drawing code.
        screen();
        press(BACK);
        moveTo(true);
        // Entry 1 leaves a given as it is, but it clears a digit the player wrote (checked below).
        // Entry 3 writes the solution.
        gameMenu(1);
        assertTrue(cell().given);
        assertEquals(cell().solution, cell().value);
        moveTo(false);
        press(KEY_NUM1);
        gameMenu(1);
        assertEquals(0, cell().value);
        gameMenu(3);
        assertEquals(cell().solution, cell().value);
        gameMenu(2);
        assertEquals(state("RESET_CONFIRM"), canvas.state);
        // Confirming the reset leaves only the givens and restarts the clock from zero.
        press(SELECT);
        for (int i = 0; i < 81; i++)
            assertEquals(canvas.cells[i].given ? canvas.cells[i].solution : 0, canvas.cells[i].value);
        assertEquals(0, canvas.elapsedMillis);
        assertNotNull(canvas.startTime);
        // Entry 4 leaves for the main menu and stops the clock, and the menu now starts with
        // "Weiterspielen". BACK resumes the game and restarts the clock.
        gameMenu(4);
        assertEquals(GameCanvas.MAINMENU, canvas.state);
        assertNull(canvas.startTime);
        assertEquals("Weiterspielen", canvas.mainMenuItems.firstElement());
        assertEquals("Beenden", canvas.mainMenuItems.lastElement());
        press(BACK);
        assertEquals(state("SUDOKU"), canvas.state);
        assertNotNull(canvas.startTime);
    }

    @Test
    public void solvingWinsEntersTheTimeAndYesStartsANewGame() throws Exception {
        // Level 3's five best times sit at (3 - 1) * 5 = 10 to 14. Zeroing the whole table puts
        // the new time at slot 10.
        Arrays.fill(canvas.bestTimes, 0);
        newGame();
        solve();
        assertEquals(canvas.elapsedMillis, canvas.bestTimes[10]);
        // Dates are milliseconds since the epoch, so the entry must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - canvas.bestDates[10]) < 60000);
        // BACK answers No on the win screen and keeps the solved board, while SELECT answers Yes
        // and deals a new game with the help box open.
        press(BACK);
        assertEquals(state("SUDOKU"), canvas.state);
        toMainMenu();
        newGame();
        solve();
        press(SELECT);
        assertEquals(state("SUDOKU"), canvas.state);
        assertTrue(canvas.showHelp);
        assertTrue(canvas.givenCount < 81);
    }

    @Test
    public void highscoreTableKeepsTheFiveBestInOrder() throws Exception {
        long[] table = {10000, 30000, 50000, 70000, 90000};
        System.arraycopy(table, 0, canvas.bestTimes, 10, 5);
        newGame();
        // Setting 40 s and restarting the timer makes the finish a little over 40 s. That time
        // lands between 30000 and 50000, and 90000 drops off the end.
        canvas.elapsedMillis = 40000;
        canvas.startTimer();
        solve();
        long[] now = Arrays.copyOfRange(canvas.bestTimes, 10, 15);
        assertTrue(now[2] >= 40000 && now[2] < 50000);
        assertArrayEquals(new long[]{10000, 30000, now[2], 50000, 70000}, now);
        // Yes starts a new game and the second SELECT closes its help box.
        press(SELECT, SELECT);
        // 95000 is slower than all five kept times, so the table stays the same.
        canvas.elapsedMillis = 95000;
        canvas.startTimer();
        solve();
        assertArrayEquals(now, Arrays.copyOfRange(canvas.bestTimes, 10, 15));
    }

    @Test
    public void highscoresListTheLevelsThenALevelsTable() throws Exception {
        // Slot 5 is the first time of level 2.
        canvas.bestTimes[5] = 65000;
        canvas.bestDates[5] = System.currentTimeMillis();
        // DOWN selects "Highscores". The level list starts at 0, and UP wraps to 4, the last of
        // five levels.
        press(DOWN, SELECT);
        assertEquals(0, canvas.highscoreIndex);
        press(UP);
        assertEquals(4, canvas.highscoreIndex);
        // Two DOWNs wrap from 4 to 1, so the table opened is level 2's, which holds the entry set
        // above.
        press(DOWN, DOWN, SELECT);
        assertEquals(state("HIGHSCORES"), canvas.state);
        assertEquals(1, canvas.highscoreIndex);
        screen();
        press(BACK);
        assertEquals(state("HIGHSCORE_LEVELS"), canvas.state);
        press(BACK);
        assertEquals(GameCanvas.MAINMENU, canvas.state);
    }

    @Test
    public void optionsCycleAndAChangedLevelAsksForANewGame() throws Exception {
        // DOWN twice and SELECT open "Spiel-Optionen". Each DOWN followed by SELECT then toggles
        // quick keys on and errors off.
        press(DOWN, DOWN, SELECT);
        press(DOWN, SELECT, DOWN, SELECT);
        assertEquals(1, canvas.quickKeys);
        assertEquals(0, canvas.errorMode);
        press(BACK);
        assertEquals(GameCanvas.MAINMENU, canvas.state);
        // The three SELECTs after the DOWN cycle the level 3, 4, 5 and then wrap to 1.
        press(SELECT, DOWN, SELECT, SELECT, SELECT);
        assertEquals(1, canvas.level);
        // Leaving with a changed level asks for a new game, and BACK (No) returns to the menu
        // without one.
        press(BACK);
        assertEquals(state("NEW_GAME_CONFIRM"), canvas.state);
        press(BACK);
        assertEquals(GameCanvas.MAINMENU, canvas.state);
        // One more SELECT moves the level to 2. After BACK, SELECT (Yes) starts the level-2 game.
        press(SELECT, SELECT, BACK, SELECT);
        assertEquals(state("SUDOKU"), canvas.state);
        assertEquals(2, canvas.statsLevel);
    }

    @Test
    public void wrongDigitsShowInTheOtherSetOnlyWhenErrorsAreShown() throws Exception {
        newGame();
        moveTo(false);
        // solution % 9 + 1 is always a wrong digit for the cell.
        press(KEY_NUM0 + cell().solution % 9 + 1);
        assertEquals(0xCC0000, digitColour());
        canvas.errorMode = 0;
        // digitColour paints afresh, so the new errorMode shows without a key press.
        assertEquals(0x000000, digitColour());
    }

    @Test
    public void pagesShowTheirTextAndBackReturnsToTheMainMenu() throws Exception {
        String[] pages = {"Hilfe", "Spielregeln", "Info"};
        // Three DOWNs reach "Hilfe". The pages follow in menu order, and the DOWN at the end of
        // each pass moves to the next one.
        press(DOWN, DOWN, DOWN);
        for (int i = 0; i < pages.length; i++) {
            press(SELECT);
            Form form = (Form) shown(Form.class);
            assertEquals(pages[i], form.getTitle());
            assertTrue(((StringItem) form.get(0)).getText().length() > 10);
            // The Form's only command is Back, and it is passed to the MIDlet directly.
            midlet.commandAction((Command) commands(form).firstElement(), form);
            shown(GameCanvas.class);
            assertEquals(GameCanvas.MAINMENU, canvas.state);
            press(DOWN);
        }
    }

    @Test
    public void continueReturnsToTheSameBoardWithTheClockRunning() throws Exception {
        newGame();
        moveTo(false);
        // Key 0 changes one cell, so the board that comes back must keep an entry the player made.
        press(KEY_NUM0);
        int[] values = values();
        gameMenu(4);
        // The time is read after leaving the game, so the paused time must not be added when play
        // continues.
        long elapsed = canvas.elapsedMillis;
        assertEquals("Weiterspielen", canvas.mainMenuItems.elementAt(canvas.mainMenuIndex));
        press(SELECT);
        assertEquals(state("SUDOKU"), canvas.state);
        assertArrayEquals(values, values());
        assertEquals(elapsed, canvas.elapsedMillis);
        assertNotNull(canvas.startTime);
    }

    @Test
    public void pauseReleasesTheImagesAndResumeDrawsAsBefore() throws Exception {
        int[] before = screen();
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Pausing through MicroEmulator runs the MIDlet's pauseApp. The startApp that follows
        // takes its resume branch, because the canvas already exists.
        access.pauseApp();
        assertNull(canvas.menuBackground);
        assertNull(canvas.largeDigits[0]);
        access.startApp();
        assertNotNull(canvas.largeDigits[0]);
        assertArrayEquals(before, screen());
    }

    @Test
    public void theGameDrawsItsSoftKeysAndThePhoneHandsThemToTheCanvas() throws Exception {
        // There are no Commands and the canvas covers the full height. Soft-key buttons are
        // painted at both bottom corners, and the device's SOFT1 and SOFT2 reach the game as
        // select and back.
        assertTrue(canvas.isDemoBuild());
        assertTrue(commands(canvas).isEmpty());
        assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), canvas.getHeight());
        int[] screen = screen();
        assertEquals(0xEBEBEB, pixel(screen, 2, canvas.getHeight() - 2));
        assertEquals(0xEBEBEB, pixel(screen, canvas.getWidth() - 2, canvas.getHeight() - 2));
        devicePress("DOWN");
        devicePress("SOFT1");
        waitFor("HIGHSCORE_LEVELS");
        devicePress("SOFT2");
        waitFor("MAINMENU");
    }

    /** Presses a button of the phone the emulator runs, as a player would. */
    private void devicePress(String name) {
        Vector buttons = DeviceFactory.getDevice().getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            J2SEButton button = (J2SEButton) buttons.elementAt(i);
            if (button.getName().equals(name)) {
                // Every button with that name gets a press and a release, as a real key would
                // give.
                J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
            }
        }
    }
}
