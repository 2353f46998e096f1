/**
 * A position: the 32 pieces, indexed as in Copyable. boardData is the chosen endgame, set before
 * the board screen opens: four digits a piece in index order, two for the column (1 to 9) and two
 * for the row (1 to 10). "0000" is a piece that is not on the board.
 */
public class Board {
   public static String boardData;
   public Point[] pieces = new Point[32];
   // false while side 0 (the player) is to move
   public boolean modified;

   public Board() {
      for(int i = 0; i < 32; ++i) {
         this.pieces[i] = new Point(Integer.parseInt(boardData.substring(i * 4, i * 4 + 2)), Integer.parseInt(boardData.substring(i * 4 + 2, i * 4 + 4)));
      }

      this.modified = false;
   }

   public void copyFrom(Board other) {
      for(int i = 0; i < 32; ++i) {
         this.pieces[i].posX = other.pieces[i].posX;
         this.pieces[i].posY = other.pieces[i].posY;
      }

      this.modified = other.modified;
   }
}
