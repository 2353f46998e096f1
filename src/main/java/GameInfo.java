import java.util.Vector;

/**
 * One endgame. level "1", "2" or "3" (易, 中, 难) names the list it belongs to, one per story;
 * board is written in Board.boardData's form.
 */
public class GameInfo {
   // a decimal number
   public String id;
   public String name;
   public String level;
   public int recordId;
   public String board;
   public boolean solved;

   /**
    * One endgame a line, "id,name,level" with ",board" after it where the board is known: the
    * server's list and the game's own data file use this form.
    */
   public static GameInfo[] parseList(String text) {
      Vector games = new Vector();
      int start = 0;
      while(start < text.length()) {
         int end = text.indexOf('\n', start);
         if (end < 0) {
            end = text.length();
         }

         String line = text.substring(start, end).trim();
         start = end + 1;
         if (line.length() > 0) {
            GameInfo game = new GameInfo();
            int[] commas = new int[]{line.indexOf(','), 0, 0};
            commas[1] = line.indexOf(',', commas[0] + 1);
            commas[2] = line.indexOf(',', commas[1] + 1);
            game.id = line.substring(0, commas[0]);
            game.name = line.substring(commas[0] + 1, commas[1]);
            game.level = line.substring(commas[1] + 1, commas[2] < 0 ? line.length() : commas[2]);
            if (commas[2] >= 0) {
               game.board = line.substring(commas[2] + 1);
            }

            games.addElement(game);
         }
      }

      GameInfo[] list = new GameInfo[games.size()];
      games.copyInto(list);
      return list;
   }
}
