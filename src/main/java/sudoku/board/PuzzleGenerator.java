package sudoku.board;

import java.util.Random;

// ============================================================
// PuzzleGenerator — zufällige Sudokus mit genau einer Lösung
// ============================================================
public class PuzzleGenerator {

    // Givens left on the board for levels 1 to 5.
    private static final int[] GIVENS = {46, 40, 34, 30, 27};

    /**
     * Unseeded, so each run yields different puzzles. puzzlesAreRandom relies on this.
     */
    private final Random random = new Random();

    /**
     * Returns a fresh puzzle of the level: 81 entries, -1 for an open cell, 1-9 for a given.
     */
    public int[] buildPuzzle(int level) {
        int[] puzzle = new int[81];
        // The full grid built here is dropped. buildSolution recomputes it, which works only
        // because the puzzle has exactly one solution.
        fillPuzzle(level, puzzle, new int[81]);
        return puzzle;
    }

    /**
     * Returns the solution of the puzzle, in the same indexing.
     */
    public int[] buildSolution(int[] puzzle) {
        int[] grid = new int[81];
        // Open cells are -1 in the puzzle and become 0 here, which solve treats as open.
        for (int i = 0; i < 81; i++)
            if (puzzle[i] > 0) grid[i] = puzzle[i];
        // Limit 1 stops at the first solution and leaves it in grid.
        solve(grid, 0, 1, false);
        return grid;
    }

    /**
     * Fills solution with a random full grid and puzzle with its givens for the level (-1 for an
     * open cell). Cells are emptied in random order while the puzzle keeps exactly one solution;
     * a grid that cannot be thinned down to the level's givens is replaced by a new one. Rows,
     * columns and boxes swap into each other when the board is read transposed, so the arrays
     * suit either indexing as long as both use the same.
     */
    public void fillPuzzle(int level, int[] puzzle, int[] solution) {
        // level must be 1-5, or this throws ArrayIndexOutOfBoundsException.
        int target = GIVENS[level - 1];
        int givens;
        do {
            for (int i = 0; i < 81; i++) solution[i] = 0;
            solve(solution, 0, 1, true);
            int[] grid = new int[81];
            System.arraycopy(solution, 0, grid, 0, 81);
            int[] order = new int[81];
            for (int i = 0; i < 81; i++) {
                // Inside-out shuffle builds a random permutation of 0-80, so each cell is tried
                // once in random order.
                int j = random.nextInt(i + 1);
                order[i] = order[j];
                order[j] = i;
            }
            givens = 81;
            // Stops as soon as the target is reached, so the board never has fewer givens than the
            // level's count.
            for (int k = 0; k < 81 && givens > target; k++) {
                grid[order[k]] = 0;
                // Works on a copy because solve leaves a filled grid when the count reaches the
                // limit.
                int[] copy = new int[81];
                System.arraycopy(grid, 0, copy, 0, 81);
                // Limit 2 suffices: 1 means the removal keeps a unique solution, and 2 means it
                // does not, so the digit goes back.
                if (solve(copy, 0, 2, false) == 1) givens--;
                else grid[order[k]] = solution[order[k]];
            }
            for (int i = 0; i < 81; i++)
                puzzle[i] = (grid[i] == 0) ? -1 : grid[i];
        } while (givens > target);
    }

    /**
     * Counts the solutions of grid (0 = open) from pos on, stopping at limit. The last solution
     * found stays in grid when the count reaches limit. With shuffle each cell tries its digits
     * from a random start.
     */
    private int solve(int[] grid, int pos, int limit, boolean shuffle) {
        while (pos < 81 && grid[pos] != 0) pos++;
        if (pos == 81) return 1;
        // Start 4 tries 5,6,7,8,9,1,2,3,4.
        int start = shuffle ? random.nextInt(9) : 0;
        int count = 0;
        for (int k = 0; k < 9; k++) {
            int digit = (start + k) % 9 + 1;
            if (fits(grid, pos, digit)) {
                grid[pos] = digit;
                // Passes the remaining budget down. With limit 2 and one solution found, the
                // subtree may add only one more.
                count += solve(grid, pos + 1, limit - count, shuffle);
                if (count >= limit) return count;
            }
        }
        // Reopens the cell so the caller can try its next digit. This is skipped on the early
        // return above.
        grid[pos] = 0;
        return count;
    }

    /**
     * grid[pos] may still hold the previously tried digit, which never equals the new one, so it
     * cannot block it.
     */
    private boolean fits(int[] grid, int pos, int digit) {
        int row = pos / 9;
        int col = pos % 9;
        // Index of the box's top-left cell. Example: pos 40 gives row 4, col 4, box 27+3 = 30.
        int box = (row / 3) * 27 + (col / 3) * 3;
        for (int k = 0; k < 9; k++)
            if (grid[row * 9 + k] == digit || grid[k * 9 + col] == digit
                    || grid[box + (k / 3) * 9 + k % 3] == digit)
                return false;
        return true;
    }
}
