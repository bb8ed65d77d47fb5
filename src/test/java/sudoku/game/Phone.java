package sudoku.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, once per test JVM, and presses the keys of
 * a Siemens phone on its canvas.
 */
class Phone {
    /**
     * Key codes this device profile hands to keyPressed: soft keys -1 and -4, arrows -59 to -62.
     */
    static final int SELECT = -1, BACK = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62;

    static Sudoku midlet;
    static GameCanvas canvas;

    /**
     * Synchronized with a null check so every test class in the JVM shares one emulator and one
     * MIDlet.
     */
    static synchronized GameCanvas start() throws InterruptedException {
        if (canvas == null) {
            // The system class loader lets the casts to Sudoku and GameCanvas succeed in the
            // test's classes.
            Headless.main(new String[]{"--usesystemclassloader", "--quiet",
                    "--device", "siemens/device.xml", "sudoku.game.Sudoku"});
            midlet = (Sudoku) MIDletBridge.getCurrentMIDlet();
            // MicroEmulator sets the current Displayable on its own event thread.
            for (int i = 0; i < 100 && canvas == null; i++) {
                Thread.sleep(20);
                canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            }
        }
        return canvas;
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            // Each key's repaint finishes before the next key or assertion.
            canvas.serviceRepaints();
        }
    }

    /** The value of one of GameCanvas's state constants. */
    static int state(String name) throws Exception {
        // Reflection reaches the state constants the tests cannot name directly.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    static void waitFor(String name) throws Exception {
        // Waits up to 5 s, then fails with the state's name in the message.
        for (int i = 0; i < 100 && canvas.state != state(name); i++)
            Thread.sleep(50);
        assertEquals(name, state(name), canvas.state);
    }

    /** Waits until the display shows a Displayable of that type and returns it. */
    static Displayable shown(Class type) throws InterruptedException {
        Displayable current = null;
        for (int i = 0; i < 100 && !type.isInstance(current); i++) {
            Thread.sleep(20);
            current = Display.getDisplay(midlet).getCurrent();
        }
        // Checks the exact class; a subclass fails.
        assertEquals(type, current.getClass());
        return current;
    }

    /** Paints the canvas as the phone would and returns its pixels, row by row. */
    static int[] screen() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Image image = Image.createImage(width, height);
        // Paints into an off-screen image, separate from the emulator's own drawing.
        canvas.paint(image.getGraphics());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xffffff;
        return rgb;
    }

    static int pixel(int[] screen, int x, int y) {
        return screen[y * canvas.getWidth() + x];
    }

    /** The Commands on a Displayable, which MicroEmulator keeps to itself. */
    static Vector commands(Displayable displayable) throws Exception {
        // getCommands is not public API, hence the reflection.
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        return (Vector) method.invoke(displayable);
    }
}
