import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's Headless, with the game server stand-in on
 * this machine, and presses its keys the way the phone window does: into the game's Canvas. The
 * test classes extend it.
 */
public class Phone {
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
   public static HttpServer server;
   public static int port;

   @BeforeClass
   public static synchronized void start() throws Exception {
      // UiUtil is not touched before the MIDlet runs: its fonts and record stores need the device.
      if (server != null) {
         return;
      }

      server = GameServer.start(0, "stubs/games.txt");
      port = server.getAddress().getPort();
      File jad = new File("target/test.jad");
      FileOutputStream out = new FileOutputStream(jad);
      out.write(("MIDlet-1: ChessEndgames,,ChessMIDlet\nMIDlet-Name: ChessEndgames\nMIDlet-Vendor: ChessEndgames\n"
            + "MIDlet-Version: 1.0\nServer-URL: http://127.0.0.1:" + port + "/\n").getBytes("UTF-8"));
      out.close();
      Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", jad.getPath(), "--resizableDevice", "240", "320", "ChessMIDlet"});
      waitFor(new Condition() {
         public boolean holds() {
            return ChessMIDlet.instance != null && UiUtil.screenManager != null && UiUtil.screenManager.current != null;
         }
      }, 10000);
   }

   public interface Condition {
      boolean holds();
   }

   /** Waits up to the time given, in milliseconds, and fails the test if the condition never holds. */
   public static void waitFor(Condition condition, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while(!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting");
         }

         Thread.sleep(10);
      }
   }

   /** Presses the keys one by one, each followed by a tick of the loop. */
   public static void press(int... keys) throws InterruptedException {
      for(int key : keys) {
         UiUtil.screenManager.keyPressed(key);
         ticks(1);
      }
   }

   public static void ticks(int count) throws InterruptedException {
      Thread.sleep(count * ScreenManager.TICK_MILLIS + 20);
   }

   public static Screen screen() {
      return UiUtil.screenManager.current;
   }

   public static Screen screen(int id) {
      return UiUtil.screenManager.screens[id];
   }

   /** Opens a screen the way the game does, for a test that starts there. */
   public static void show(int id) throws InterruptedException {
      UiUtil.screenManager.switchScene((byte)id);
      ticks(1);
   }

   public static ChessBoardScreen game() {
      return (ChessBoardScreen)screen(4);
   }

   /** Opens an endgame from list slot the way a player does: the list, then 进入残局 in its popup. */
   public static void enterEndgame(int slot, int index) throws Exception {
      // no paused game to resume
      ChessBoardScreen.hasSavedGame = false;
      SaveListScreen.currentSlot = slot;
      show(3);
      for(int i = 0; i < index; ++i) {
         press(DOWN);
      }

      press(FIRE, FIRE);
      if (!(screen() instanceof ChessBoardScreen)) {
         throw new AssertionError("the endgame did not open");
      }
   }

   /** Walks the board's keypad cursor to the cell and presses confirm there. */
   public static void confirmAt(int x, int y) throws Exception {
      Point cell = (Point)field(game(), "selectedCell");
      for(int i = 0; i < 9 && cell.posX != x; ++i) {
         press(cell.posX < x ? RIGHT : LEFT);
      }

      for(int i = 0; i < 10 && cell.posY != y; ++i) {
         press(cell.posY < y ? DOWN : UP);
      }

      if (!cell.sameAs(new Point(x, y))) {
         throw new AssertionError("the cursor does not reach " + x + "," + y);
      }

      press(FIRE);
   }

   public static Board position() throws Exception {
      return (Board)field(game(), "board");
   }

   /** Moves the piece to the cell with the keys: select it, then confirm the target. */
   public static void move(int piece, int x, int y) throws Exception {
      Point from = position().pieces[piece];
      confirmAt(from.posX, from.posY);
      confirmAt(x, y);
   }

   /** Waits until the reply has been played and the player is to move again. */
   public static void waitForReply() throws Exception {
      waitFor(new Condition() {
         public boolean holds() {
            try {
               return !position().modified;
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         }
      }, 10000);
   }

   /** A red piece that can take the black king now, or -1. */
   public static int kingTaker() throws Exception {
      Point king = position().pieces[16];
      for(int piece = 0; piece < 16; ++piece) {
         if (position().pieces[piece].posX != 0 && game().canMove(piece, king.posX, king.posY)) {
            return piece;
         }
      }

      return -1;
   }

   /** Plays the first endgame of list 1 to the win: 车 to column 6, the reply, then the king is taken. */
   public static void winFirstEndgame() throws Exception {
      ChessBoardScreen.dialogsEnabled = false;
      enterEndgame(1, 0);
      move(7, 6, 10);
      waitForReply();
      Point king = position().pieces[16];
      move(kingTaker(), king.posX, king.posY);
      ticks(2);
   }

   /** Board.boardData's form of the pieces given as piece, x, y triples; the others are off the board. */
   public static String boardData(int... placed) {
      int[] cells = new int[64];
      for(int i = 0; i < placed.length; i += 3) {
         cells[2 * placed[i]] = placed[i + 1];
         cells[2 * placed[i] + 1] = placed[i + 2];
      }

      StringBuffer data = new StringBuffer();
      for(int cell : cells) {
         data.append(cell < 10 ? "0" : "").append(cell);
      }

      return data.toString();
   }

   public static void set(Object owner, String name, Object value) throws Exception {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.set(owner, value);
   }

   /** A private field of a screen, for checks that no key or public member shows. */
   public static Object field(Object owner, String name) throws Exception {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
   }
}
