package sudoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static sudoku.game.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksAndYesEndsTheMidlet() throws Exception {
        GameCanvas canvas = start();
        waitFor("MAINMENU");
        // BACK on the main menu asks to confirm exit, and BACK there answers No.
        press(BACK);
        assertEquals(state("CONFIRM_EXIT"), canvas.state);
        press(BACK);
        assertEquals(GameCanvas.MAINMENU, canvas.state);
        // with a game running, back returns to it and "Beenden" is the way out
        press(SELECT, SELECT, SELECT, UP, SELECT, UP);
        assertEquals("Beenden", canvas.mainMenuItems.elementAt(canvas.mainMenuIndex));
        press(BACK);
        assertEquals(state("SUDOKU"), canvas.state);
        // The main menu keeps its bar on "Beenden", so the final SELECT asks to exit.
        press(SELECT, UP, SELECT, SELECT);
        assertEquals(state("CONFIRM_EXIT"), canvas.state);
        // No serviceRepaints after this key, because the MIDlet ends.
        canvas.keyPressed(SELECT); // no repaint is serviced once the MIDlet has ended
        // Waits up to 2 s for MicroEmulator to drop the MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            Thread.sleep(20);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
