/*
 * Checks the generator on every level from 1 to 5. Each puzzle's givens must match its solution,
 * and the solution must have no repeated digit in any row, column or box. Each level must have
 * fewer givens than the one before, and the puzzle must have exactly one solution as counted by a
 * separate brute-force solver. A second test checks that two level-1 puzzles differ.
 */
package sudoku.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PuzzleGeneratorTest {
    private final PuzzleGenerator generator = new PuzzleGenerator();

    @Test
    public void eachLevelHasOneSolutionAgreeingWithItsGivensAndFewerGivensThanTheLast() {
        int previous = 81;
        for (int level = 1; level <= 5; level++) {
            int[] puzzle = new int[81];
            int[] solution = new int[81];
            // Levels 1 to 3 go through buildPuzzle and buildSolution, while levels 4 and 5 call
            // fillPuzzle directly, so both paths are covered.
            if (level < 4) {
                puzzle = generator.buildPuzzle(level);
                solution = generator.buildSolution(puzzle);
            } else {
                generator.fillPuzzle(level, puzzle, solution);
            }
            int givens = 0;
            for (int i = 0; i < 81; i++) {
                if (puzzle[i] != -1) {
                    assertEquals(solution[i], puzzle[i]);
                    givens++;
                }
                // every digit of the solution is unique in its row, column and box
                for (int j = 0; j < 81; j++)
                    if (i != j && (i / 9 == j / 9 || i % 9 == j % 9 || (i / 27 == j / 27 && i % 9 / 3 == j % 9 / 3)))
                        assertTrue(solution[i] != solution[j]);
            }
            // previous starts at 81, so even level 1 must leave at least one cell open.
            assertTrue("level " + level + ": " + givens, givens < previous);
            assertEquals(1, solutions(puzzle, 0));
            previous = givens;
        }
    }

    @Test
    public void puzzlesAreRandom() {
        assertFalse(Arrays.equals(generator.buildPuzzle(1), generator.buildPuzzle(1)));
    }

    /** Counts the ways to complete the puzzle from cell pos on, up to two. */
    private int solutions(int[] puzzle, int pos) {
        if (pos == 81) return 1;
        if (puzzle[pos] != -1) return solutions(puzzle, pos + 1);
        int found = 0;
        // Counting stops at two, because only "exactly one" is being checked.
        for (int digit = 1; digit <= 9 && found < 2; digit++) {
            boolean free = true;
            for (int j = 0; j < 81; j++)
                if (puzzle[j] == digit && (pos / 9 == j / 9 || pos % 9 == j % 9
                        || (pos / 27 == j / 27 && pos % 9 / 3 == j % 9 / 3)))
                    free = false;
            if (free) {
                puzzle[pos] = digit;
                found += solutions(puzzle, pos + 1);
                // Each tried digit is set back to -1, so the caller's puzzle is unchanged once the
                // count returns.
                puzzle[pos] = -1;
            }
        }
        return found;
    }
}
