/*
 * Prints each message to standard output with its level in brackets, for example info("ready")
 * prints "[INFO] ready". info, debug and error differ only in that label.
 */
package sudoku.utils;

// ============================================================
// Log — Ausgabe von Meldungen mit ihrer Stufe
// ============================================================
public class Log {

    public static void info(String message) {
        print("INFO", message);
    }

    public static void debug(String message) {
        print("DEBUG", message);
    }

    public static void error(String message) {
        print("ERROR", message);
    }

    private static void print(String level, String message) {
        System.out.println("[" + level + "] " + message);
    }
}
