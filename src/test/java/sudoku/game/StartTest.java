/*
 * Checks that the MIDlet first shows its canvas in SPLASH state and then reaches the main menu
 * with its six entries, without "Weiterspielen".
 */
package sudoku.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheSplashThenTheMainMenu() throws Exception {
        // Phone.start launches the MIDlet only on its first call in a JVM, so the SPLASH check
        // holds only within two seconds of that launch.
        GameCanvas canvas = Phone.start();
        assertEquals(GameCanvas.SPLASH, canvas.state);
        assertEquals(canvas, Display.getDisplay(Phone.midlet).getCurrent());
        Phone.waitFor("MAINMENU");
        assertEquals("[Neues Spiel, Highscores, Spiel-Optionen, Hilfe, Spielregeln, Info]",
                canvas.mainMenuItems.toString());
    }
}
