/*
 * Tests the move rules through ChessBoardScreen.isLegalMove on hand-built grids, and the
 * computer's reply through GameLoopThread.search on positions built from piece placements. Both
 * use the board screen instance of the running MIDlet, fetched once before the tests. Cells run x
 * 1 to 9 across and y 1 to 10 down, with red's king at the bottom (y 10) and black's at the top.
 * Pieces 0 to 15 are red and 16 to 31 are black.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest extends Phone {
   private static ChessBoardScreen rules;

   @BeforeClass
   public static void rules() {
      rules = Phone.game();
   }

   /** A grid holding the pieces given as piece, x, y triples; every other cell is empty (32). */
   static int[][] grid(int... placed) {
      // An 11 by 12 array leaves room for x 1 to 9 and y 1 to 10, with index 0 and the top index
      // unused.
      int[][] grid = new int[11][12];
      for(int x = 0; x < 11; ++x) {
         for(int y = 0; y < 12; ++y) {
            grid[x][y] = 32;
         }
      }

      for(int i = 0; i < placed.length; i += 3) {
         // Each triple is piece, x, y, and the grid is indexed [x][y].
         grid[placed[i + 1]][placed[i + 2]] = placed[i];
      }

      return grid;
   }

   private static boolean legal(int[][] grid, int fromX, int fromY, int toX, int toY) {
      // The moving piece is whatever the grid holds on the source cell.
      return rules.isLegalMove(grid, grid[fromX][fromY], fromX, fromY, toX, toY);
   }

   @Test
   public void kingAndAdvisorStayInThePalace() {
      // Red king 0 at (5,10), advisor 1 at (4,10) and black king 16 at (4,1); the kings sit on
      // different files, so neither move below leaves them facing.
      int[][] g = grid(0, 5, 10, 1, 4, 10, 16, 4, 1);
      assertTrue(legal(g, 5, 10, 5, 9));
      assertFalse("diagonal", legal(g, 5, 10, 6, 9));
      assertFalse("out of the palace", legal(grid(0, 6, 9), 6, 9, 7, 9));
      assertTrue(legal(g, 4, 10, 5, 9));
      assertFalse("straight", legal(grid(1, 5, 9), 5, 9, 5, 8));
   }

   @Test
   public void elephantNeedsAClearEyeAndStaysHome() {
      // Elephant 3 moves two cells diagonally; its eye is the cell in between, (4,9), where
      // soldier 11 blocks it.
      assertTrue(legal(grid(3, 3, 10), 3, 10, 5, 8));
      assertFalse("blocked eye", legal(grid(3, 3, 10, 11, 4, 9), 3, 10, 5, 8));
      // The river lies between rows 5 and 6, as the soldier tests show, so going from row 6 to row
      // 4 crosses it.
      assertFalse("across the river", legal(grid(3, 3, 6), 3, 6, 5, 4));
   }

   @Test
   public void horseIsBlockedAtItsLeg() {
      // The horse goes two along y and one along x, so its leg is the cell one step along y,
      // (2,9); (3,10) does not block it, and (4,8) is no horse move at all.
      assertTrue(legal(grid(5, 2, 10), 2, 10, 3, 8));
      assertFalse(legal(grid(5, 2, 10, 11, 2, 9), 2, 10, 3, 8));
      assertTrue("a piece beside the other leg does not block", legal(grid(5, 2, 10, 11, 3, 10), 2, 10, 3, 8));
      assertFalse(legal(grid(5, 2, 10), 2, 10, 4, 8));
   }

   @Test
   public void chariotMovesOnOpenLines() {
      // Chariot 7 at (1,10), a red soldier at (1,7) and a black soldier at (5,10).
      int[][] g = grid(7, 1, 10, 11, 1, 7, 27, 5, 10);
      assertTrue(legal(g, 1, 10, 1, 8));
      assertFalse("jumps", legal(g, 1, 10, 1, 6));
      assertTrue("captures", legal(g, 1, 10, 5, 10));
      assertFalse(legal(g, 1, 10, 2, 9));
   }

   @Test
   public void cannonCapturesOnlyOverOneScreen() {
      // Cannon 9 at (2,8), screen 11 at (2,6) and target 27 at (2,3); moving to the empty (2,4)
      // beyond the screen fails, while (2,7) in front of it is fine.
      assertTrue(legal(grid(9, 2, 8, 11, 2, 6, 27, 2, 3), 2, 8, 2, 3));
      assertFalse("no screen", legal(grid(9, 2, 8, 27, 2, 3), 2, 8, 2, 3));
      assertFalse("two screens", legal(grid(9, 2, 8, 11, 2, 6, 12, 2, 5, 27, 2, 3), 2, 8, 2, 3));
      assertFalse("moves without a screen only", legal(grid(9, 2, 8, 11, 2, 6), 2, 8, 2, 4));
      assertTrue(legal(grid(9, 2, 8, 11, 2, 6), 2, 8, 2, 7));
   }

   @Test
   public void soldiersGoForwardAndSidewaysOnlyAcrossTheRiver() {
      // A red soldier on row 7 has not crossed and may only go up; on row 5 it has crossed and may
      // also go sideways, but never back.
      assertTrue(legal(grid(11, 3, 7), 3, 7, 3, 6));
      assertFalse("sideways at home", legal(grid(11, 3, 7), 3, 7, 4, 7));
      assertFalse("back", legal(grid(11, 3, 5), 3, 5, 3, 6));
      assertTrue(legal(grid(11, 3, 5), 3, 5, 4, 5));
      assertTrue("black moves down", legal(grid(27, 3, 4), 3, 4, 3, 5));
      assertFalse(legal(grid(27, 3, 4), 3, 4, 3, 3));
   }

   @Test
   public void kingsFacingOnAnOpenFileCanTakeEachOther() {
      // With file 5 open between them, either king may take the other; chariot 7 at (5,5) blocks
      // this.
      assertTrue(legal(grid(0, 5, 10, 16, 5, 1), 5, 10, 5, 1));
      assertTrue(legal(grid(0, 5, 10, 16, 5, 1), 5, 1, 5, 10));
      assertFalse("a piece between", legal(grid(0, 5, 10, 16, 5, 1, 7, 5, 5), 5, 10, 5, 1));
   }

   @Test
   public void noPieceTakesItsOwnSide() {
      // Pieces 7 and 5 are both red, and 23 and 21 are both black.
      assertFalse(legal(grid(7, 1, 10, 5, 2, 10), 1, 10, 2, 10));
      assertFalse(legal(grid(23, 1, 1, 21, 2, 1), 1, 1, 2, 1));
   }

   private static Board position(int... placed) {
      // The Board constructor reads the static Board.boardData, so the data has to be set first.
      Board.boardData = Phone.boardData(placed);
      return new Board();
   }

   @Test
   public void theReplyTakesTheKingWhenItCan() {
      // Black chariot 23 at (5,2) has an open file to the red king at (5,10). The move comes back
      // as piece, target x and target y.
      Board board = position(0, 5, 10, 7, 1, 9, 16, 4, 1, 23, 5, 2, 24, 9, 9);
      IntTriple move = new GameLoopThread().search(board);
      assertEquals(23, move.first);
      assertTrue(new Point(5, 10).sameAs(new Point(move.second, move.third)));
   }

   @Test
   public void theReplyDoesNotHandItsKingOver() {
      // row 2 is the chariot's and file 4 the red king's: only (6,1) is safe
      Board board = position(0, 4, 10, 7, 1, 2, 16, 5, 1);
      // King 16 is black's only piece, so the search must find its single safe step.
      IntTriple move = new GameLoopThread().search(board);
      assertEquals(16, move.first);
      assertTrue(new Point(6, 1).sameAs(new Point(move.second, move.third)));
   }
}
