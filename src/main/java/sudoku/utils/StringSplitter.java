package sudoku.utils;

import java.util.Vector;

// ============================================================
// StringSplitter — String-Hilfen, die CLDC nicht bietet
// ============================================================
public class StringSplitter {

    /**
     * Returns the pieces of text between the separators, in order.
     */
    public static Vector split(String text, String separator) {
        Vector words = new Vector();
        int start = 0;
        int end;
        // Separators at the ends or side by side give empty pieces. Example: "a,,b" on "," gives
        // "a", "", "b".
        while ((end = text.indexOf(separator, start)) > -1) {
            words.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        // The rest after the last separator is always added, so text without a separator gives one
        // piece.
        words.addElement(text.substring(start));
        return words;
    }

    /**
     * Returns text with the char at index replaced by c.
     */
    public static String replaceChar(String text, int index, char c) {
        // index must lie within text, or setCharAt throws StringIndexOutOfBoundsException.
        StringBuffer buffer = new StringBuffer(text);
        buffer.setCharAt(index, c);
        return buffer.toString();
    }
}
