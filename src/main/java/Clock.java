import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The game's HTTP client. fetch runs in the download screen's worker thread: it asks the server at
 * the jad's Server-URL plus the path, keeps the answer and tells the screen, by setReady(true) once
 * the answer is ready or by the network error state when the request fails. After setDone(true) a
 * late answer is dropped. Answers are UTF-8 text: a list is one "id,name,level" line an endgame,
 * getgame.aspx gives the board.
 */
public class Clock {
   private ChessDownloadCanvas canvas;
   private String answer = "";
   private boolean done;

   public Clock(ChessDownloadCanvas canvas) {
      this.canvas = canvas;
   }

   public static long now() {
      return System.currentTimeMillis();
   }

   public void fetch(String path) {
      HttpConnection connection = null;
      try {
         connection = (HttpConnection)Connector.open(ChessMIDlet.instance.getAppProperty("Server-URL") + path);
         if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
         }

         InputStream input = connection.openInputStream();
         String text = UiUtil.readText(input);
         input.close();
         if (!this.done) {
            this.answer = text;
            this.setReady(true);
         }
      } catch (Exception e) {
         e.printStackTrace();
         if (!this.done) {
            this.canvas.state = this.canvas.stateNetError;
         }
      } finally {
         try {
            if (connection != null) {
               connection.close();
            }
         } catch (IOException e) {
         }
      }

   }

   public GameInfo[] getGames() {
      return GameInfo.parseList(this.answer);
   }

   public String getBoard() {
      return this.answer.trim();
   }

   public String getMessage() {
      return this.answer;
   }

   public void setReady(boolean ready) {
      this.canvas.setReady(ready);
   }

   public void setDone(boolean done) {
      this.done = done;
   }
}
