package sudoku.board;

// ============================================================
// Cell — ein Feld des Spielbretts
// ============================================================
public class Cell {
    /**
     * 0 means empty; a placed digit is 1-9. The solution is kept separately so an entry can be
     * checked against it.
     */
    public int value = 0; // 0 = leer
    public int solution = 0;
    public boolean given = false;
    public boolean highlighted = false;

    // notes holds '1' at index d-1 for every noted digit d, noteCount how many there are.
    public String notes = "000000000";
    /**
     * Must equal the number of '1's in notes. Example: "111111000" gives 6.
     */
    public int noteCount = 0;

    /**
     * Empties the entry and the notes. The solution stays, the given flag is dropped.
     */
    public void clear() {
        value = 0;
        given = false;
        notes = "000000000";
        noteCount = 0;
    }
}
