/*
 * Runs the game's MIDlet life cycle around one GameCanvas. The first startApp builds the canvas,
 * shows it in SPLASH state and starts a thread whose run switches it to MAINMENU after two
 * seconds. pauseApp releases the canvas images and a later startApp loads them again and repaints.
 * showPage puts a text Form in place of the canvas, and its Back command leads through
 * commandAction back to the same canvas.
 */
package sudoku.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

// ============================================================
// Sudoku — das MIDlet: startet den GameCanvas und zeigt die Textseiten
// ============================================================
public class Sudoku extends MIDlet implements CommandListener, Runnable {

    /**
     * Stays true until the first startApp reads isColor from the display.
     */
    public boolean useColors = true;

    private Display display;
    private GameCanvas canvas;
    private final Command backCommand = new Command("Zurück", Command.BACK, 1);

    protected void startApp() {
        // The canvas is null only on the first start, so later calls take the resume branch and
        // keep the running game.
        if (canvas == null) {
            display = Display.getDisplay(this);
            useColors = display.isColor();
            canvas = new GameCanvas(this, display);
            // In full-screen mode the phone hands the soft keys to keyPressed as -1 and -4.
            canvas.setFullScreenMode(true);
            canvas.loadImages();
            canvas.state = GameCanvas.SPLASH;
            display.setCurrent(canvas);
            // The two-second splash wait runs on its own thread, so startApp returns at once.
            new Thread(this).start();
        } else {
            // Fortsetzen nach pauseApp
            canvas.loadImages();
            canvas.repaint();
        }
    }

    /**
     * Shows the splash screen for two seconds, then the main menu.
     */
    public void run() {
        canvas.pauseFor(2000);
        canvas.state = GameCanvas.MAINMENU;
        canvas.repaint();
    }

    protected void pauseApp() {
        // The resume branch of startApp reloads what is released here, so the two calls must stay
        // paired.
        canvas.releaseImages();
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        // notifyDestroyed tells the platform the MIDlet has ended, and MIDP does not call
        // destroyApp for it.
        notifyDestroyed();
    }

    public void showPage(String name) {
        // Any name other than "Hilfe" or "Spielregeln" gets this text, for example "Info".
        String text = "Sudoku, Version 1.0";
        if (name.equals("Hilfe"))
            text = "Linke Softtaste: auswählen, Ja, Spielmenü. Rechte Softtaste: zurück, Nein; auf dem "
                    + "Spielfeld wechselt sie zwischen Füller und Bleistift. Die Pfeiltasten bewegen den "
                    + "Cursor, 1-9 trägt eine Ziffer ein, 0 zeigt die Lösung des Feldes. Mit \"Quick keys\" "
                    + "unter \"Spiel-Optionen\" navigierst du mit 2,4,6,8; # gefolgt von einer Ziffer macht "
                    + "einen Eintrag mit dem Füller, * gefolgt von einer Ziffer mit dem Bleistift.";
        else if (name.equals("Spielregeln"))
            text = "Fülle das Raster so mit den Ziffern 1 bis 9, dass jede Zeile, jede Spalte und jeder "
                    + "der neun 3x3-Blöcke jede Ziffer genau einmal enthält. Die vorgegebenen Ziffern "
                    + "bleiben stehen.";
        Form form = new Form(name);
        form.append(text);
        // Back is the form's only command, which is why commandAction never checks which command
        // fired.
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * The pages' only command is Back, which returns to the game.
     */
    public void commandAction(Command command, Displayable displayable) {
        // The canvas state is left untouched, so the screen that opened the page shows again.
        display.setCurrent(canvas);
    }
}
