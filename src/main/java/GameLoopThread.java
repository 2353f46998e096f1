/**
 * Finds side 1's reply while the board screen goes on painting. sendBoardToAi hands it the
 * position and sets thinking; the search runs here and sets moveReady; drawGameFrame then takes
 * the move through findMove. The search uses the board screen's own rules: it takes the player's
 * king when it can, otherwise it looks one reply ahead and keeps the most material.
 */
public class GameLoopThread extends Thread {
   // Cleared by the board screen on every exit, which ends the thread.
   public static volatile boolean running;
   // Only the newest thread goes on, should an older one still be asleep when the next starts.
   private static GameLoopThread latest;
   private static final int KING_VALUE = 100000;
   // Material per type: king, advisor, elephant, horse, chariot, cannon, soldier; then side 1's.
   private static final int[] values = new int[]{KING_VALUE, 20, 20, 40, 90, 45, 10, KING_VALUE, 20, 20, 40, 90, 45, 10};
   public volatile boolean thinking;
   public volatile boolean moveReady;
   private Board position;
   private Board searched;
   private IntTriple reply;
   private ChessBoardScreen rules;

   public GameLoopThread() {
      this.rules = (ChessBoardScreen)UiUtil.screenManager.screens[4];
      latest = this;
   }

   public synchronized void setBoard(Board board) {
      this.position = new Board();
      this.position.copyFrom(board);
   }

   public void run() {
      while(running && latest == this) {
         if (this.thinking && !this.moveReady) {
            Board board;
            synchronized(this) {
               board = this.position;
            }

            IntTriple move = this.search(board);
            synchronized(this) {
               this.searched = board;
               this.reply = move;
               this.moveReady = true;
            }
         }

         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
         }
      }

   }

   /**
    * Gives the reply found for this position, or null when there is none or the board has changed
    * since the search began.
    */
   public synchronized IntTriple findMove(Board board) {
      this.moveReady = false;
      if (this.searched == null) {
         return null;
      }

      for(int i = 0; i < 32; ++i) {
         if (!board.pieces[i].sameAs(this.searched.pieces[i])) {
            return null;
         }
      }

      return this.reply;
   }

   /**
    * Side 1's best move in this position, or null when it has none or has lost its king.
    */
   public IntTriple search(Board board) {
      if (board.pieces[16].posX == 0) {
         return null;
      }

      int[][] grid = new int[11][12];
      for(int x = 0; x < 11; ++x) {
         for(int y = 0; y < 12; ++y) {
            grid[x][y] = 32;
         }
      }

      for(int i = 0; i < 32; ++i) {
         if (board.pieces[i].posX != 0) {
            grid[board.pieces[i].posX][board.pieces[i].posY] = i;
         }
      }

      IntTriple best = new IntTriple();
      best.first = 32;
      this.negamax(grid, 1, 2, best);
      return best.first == 32 ? null : best;
   }

   /**
    * The most material the side can be sure of, counted for it, looking depth moves ahead with
    * its own first; taking the other king ends the search. When best is given, the move that
    * scores it is written there.
    */
   private int negamax(int[][] grid, int side, int depth, IntTriple best) {
      int bestScore = Integer.MIN_VALUE;
      for(int from = 0; from < 90; ++from) {
         int fromX = from % 9 + 1;
         int fromY = from / 9 + 1;
         int piece = grid[fromX][fromY];
         if (piece == 32 || Copyable.pieceSide[piece] != side) {
            continue;
         }

         for(int to = 0; to < 90; ++to) {
            int toX = to % 9 + 1;
            int toY = to / 9 + 1;
            if (!this.rules.isLegalMove(grid, piece, fromX, fromY, toX, toY)) {
               continue;
            }

            int taken = grid[toX][toY];
            int score = 2 * KING_VALUE;
            // the other side's king: piece 0 for side 1, 16 for side 0
            if (taken != 16 - 16 * side) {
               grid[toX][toY] = piece;
               grid[fromX][fromY] = 32;
               score = depth > 1 ? -this.negamax(grid, 1 - side, depth - 1, null) : this.material(grid, side);
               grid[fromX][fromY] = piece;
               grid[toX][toY] = taken;
            }

            if (score > bestScore) {
               bestScore = score;
               if (best != null) {
                  best.first = piece;
                  best.second = toX;
                  best.third = toY;
               }
            }
         }
      }

      return bestScore == Integer.MIN_VALUE ? this.material(grid, side) : bestScore;
   }

   private int material(int[][] grid, int side) {
      int sum = 0;
      for(int cell = 0; cell < 90; ++cell) {
         int piece = grid[cell % 9 + 1][cell / 9 + 1];
         if (piece != 32) {
            sum += Copyable.pieceSide[piece] == side ? values[Copyable.pieceType[piece]] : -values[Copyable.pieceType[piece]];
         }
      }

      return sum;
   }
}
