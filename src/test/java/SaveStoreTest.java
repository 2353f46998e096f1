/*
 * Checks the endgame store: lists by level, isSaved, solved counts and clearAll. It also proves by
 * exhaustive search that every built-in endgame is a legal position that red wins within three
 * moves, and that every list has at least one endgame won within two. The grid, takes and wins
 * helpers rebuild a RulesTest grid from a Board and try every move pair on it, using the running
 * board screen's isLegalMove and Copyable.pieceSide.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveStoreTest extends Phone {
   private static ChessBoardScreen rules;

   @BeforeClass
   public static void rules() {
      rules = Phone.game();
   }

   /**
    * Borrows the first built-in board, so the download holds a real position.
    */
   private static GameInfo downloaded(String id, String level) {
      GameInfo game = new GameInfo();
      game.id = id;
      game.name = "下载";
      game.level = level;
      game.board = UiUtil.saves.loadSaves(1)[0].board;
      return game;
   }

   @Test
   public void listsFollowTheLevelAndCountOnlySolvedOnes() {
      UiUtil.saves.save(downloaded("99", "2"));
      // A level-"2" download goes only to list 2: list 1 keeps its three rows, and list 2 grows to
      // four with the download last.
      assertEquals(3, UiUtil.saves.loadSaves(1).length);
      assertEquals(4, UiUtil.saves.loadSaves(2).length);
      assertEquals("99", UiUtil.saves.loadSaves(2)[3].id);
      // isSaved goes by id, not by level: the same id at another level is found, while a new id at
      // the same level is not.
      assertTrue(UiUtil.saves.isSaved(downloaded("99", "3")));
      assertFalse(UiUtil.saves.isSaved(downloaded("98", "2")));
      GameInfo game = UiUtil.saves.loadSaves(2)[3];
      game.solved = true;
      UiUtil.saves.storeGameInfo(game);
      // countSolved(1) sees the mark just stored in list 2, and countSolved(0) finds none.
      assertEquals(1, UiUtil.saves.countSolved(1));
      assertEquals(0, UiUtil.saves.countSolved(0));
   }

   @Test
   public void clearAllBringsTheBuiltInEndgamesBack() {
      UiUtil.saves.save(downloaded("97", "1"));
      UiUtil.saves.deleteSave(UiUtil.saves.loadSaves(3)[0].recordId);
      GameInfo game = UiUtil.saves.loadSaves(1)[0];
      game.solved = true;
      UiUtil.saves.storeGameInfo(game);
      // clearAll undoes every earlier change: each list has three rows again, none solved and none
      // downloaded.
      UiUtil.saves.clearAll();
      for(int slot = 1; slot <= 3; ++slot) {
         GameInfo[] list = UiUtil.saves.loadSaves(slot);
         assertEquals(3, list.length);
         for(int i = 0; i < list.length; ++i) {
            assertFalse(list[i].solved);
            assertFalse(list[i].id.equals("97"));
         }
      }
   }

   private static int[][] grid(Board board) {
      // Starts from RulesTest.grid() with no pieces, so every cell holds 32.
      int[][] grid = RulesTest.grid();
      for(int i = 0; i < 32; ++i) {
         // posX 0 marks a piece off the board, which is left out of the grid.
         if (board.pieces[i].posX != 0) {
            assertEquals("one piece a cell", 32, grid[board.pieces[i].posX][board.pieces[i].posY]);
            grid[board.pieces[i].posX][board.pieces[i].posY] = i;
         }
      }

      return grid;
   }

   /**
    * Returns true if any piece of `side` can legally move onto the cell holding `king`; the outer
    * loops find that cell and the inner loops try every source.
    */
   private static boolean takes(int[][] g, int side, int king) {
      for(int x = 1; x < 10; ++x) {
         for(int y = 1; y < 11; ++y) {
            for(int fx = 1; fx < 10; ++fx) {
               for(int fy = 1; fy < 11; ++fy) {
                  if (g[x][y] == king && g[fx][fy] != 32 && Copyable.pieceSide[g[fx][fy]] == side && rules.isLegalMove(g, g[fx][fy], fx, fy, x, y)) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /** Red, to move, takes the black king within this many of its moves whatever the replies. */
   private static boolean wins(int[][] g, int moves) {
      // `moves` counts red moves including the capture itself, so with one move left red has to
      // take the king now.
      if (takes(g, 0, 16)) {
         return true;
      }

      // m encodes a source and a target cell, m / 90 and m % 90, and cell c maps to x = c % 9 + 1
      // and y = c / 9 + 1; for example m = 6566 gives 72 and 86, that is (1,9) to (6,10).
      for(int m = 0; moves > 1 && m < 90 * 90; ++m) {
         int fx = m / 90 % 9 + 1, fy = m / 90 / 9 + 1, tx = m % 90 % 9 + 1, ty = m % 90 / 9 + 1;
         int piece = g[fx][fy], taken = g[tx][ty];
         // Empty cells, black pieces and illegal moves are skipped.
         if (piece == 32 || Copyable.pieceSide[piece] != 0 || !rules.isLegalMove(g, piece, fx, fy, tx, ty)) {
            continue;
         }

         // The move is made on the grid and undone after the replies have been tried.
         g[tx][ty] = piece;
         g[fx][fy] = 32;
         // If black can now take the red king, this move is lost; otherwise every black reply has
         // to leave red a win within moves - 1.
         boolean forced = !takes(g, 1, 0);
         boolean replies = false;
         // The loop stops at the first reply after which red cannot win, because forced turns
         // false.
         for(int r = 0; forced && r < 90 * 90; ++r) {
            int bx = r / 90 % 9 + 1, by = r / 90 / 9 + 1, rx = r % 90 % 9 + 1, ry = r % 90 / 9 + 1;
            int reply = g[bx][by], lost = g[rx][ry];
            if (reply != 32 && Copyable.pieceSide[reply] == 1 && rules.isLegalMove(g, reply, bx, by, rx, ry)) {
               replies = true;
               g[rx][ry] = reply;
               g[bx][by] = 32;
               forced = wins(g, moves - 1);
               g[bx][by] = reply;
               g[rx][ry] = lost;
            }
         }

         g[fx][fy] = piece;
         g[tx][ty] = taken;
         // A move that leaves black no reply at all does not count as a win.
         if (forced && replies) {
            return true;
         }
      }

      return false;
   }

   @Test
   public void builtInEndgamesAreLegalAndWonWithinThreeMovesOneEachWithinTwo() throws Exception {
      // isValidSquare is private and is reached by reflection with piece type, x and y.
      Method validSquare = ChessBoardScreen.class.getDeclaredMethod("isValidSquare", int.class, int.class, int.class);
      validSquare.setAccessible(true);
      for(int slot = 1; slot <= 3; ++slot) {
         GameInfo[] list = UiUtil.saves.loadSaves(slot);
         boolean inTwo = false;
         for(int i = 0; i < list.length; ++i) {
            Board.boardData = list[i].board;
            Board board = new Board();
            for(int piece = 0; piece < 32; ++piece) {
               Point at = board.pieces[piece];
               // A piece must be either off the board, which the two kings may not be, or on a
               // square that isValidSquare allows for its type.
               assertTrue(list[i].name, at.posX == 0 && piece != 0 && piece != 16 || (Boolean)validSquare.invoke(rules, Copyable.pieceType[piece], at.posX, at.posY));
            }

            // No built-in endgame lets red take the king with its first move.
            assertFalse("not won at once", wins(grid(board), 1));
            assertTrue(list[i].name, wins(grid(board), 3));
            // Each list needs at least one endgame that can be won within two moves.
            inTwo |= wins(grid(board), 2);
         }

         assertTrue("list " + slot, inTwo);
      }
   }
}
