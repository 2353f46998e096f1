import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen Canvas. It holds the screens by id and runs the loop: update, then paint
 * the current screen, once per tick. Key presses go to the current screen's handleKey. The loop,
 * the paint and the keys take turns on this object, so a screen never sees two of them at once.
 */
public class ScreenManager extends Canvas implements Runnable {
   public static final int TICK_MILLIS = 80;
   public int width;
   public int height;
   public SaveStore saves = UiUtil.saves;
   // Ids: 0 logo, 1 menu, 2 story select, 3 endgame list, 4 board, 5 download, 6 settings, 7 help,
   // 9 the story select again for its prologue, 10 the chapter ending. 8 is not used.
   public Screen[] screens = new Screen[11];
   public Screen current;
   public volatile boolean running = true;

   public ScreenManager() {
      this.setFullScreenMode(true);
      this.width = this.getWidth();
      this.height = this.getHeight();
   }

   /**
    * Several screens read screenManager and its size in their field initialisers, so they are
    * created only once UiUtil.screenManager is set.
    */
   public void createScreens() {
      this.screens[0] = new LogoScreen();
      this.screens[1] = new Menu();
      this.screens[2] = new StorySelectScreen();
      this.screens[3] = new SaveListScreen();
      this.screens[4] = new ChessBoardScreen();
      this.screens[5] = new ChessDownloadCanvas();
      this.screens[6] = new SettingsScreen();
      this.screens[7] = new HelpScreen();
      this.screens[9] = this.screens[2];
      this.screens[10] = new SplashScreen();
      this.switchScene((byte)0);
   }

   public synchronized void switchScene(byte id) {
      if (this.current != null) {
         this.current.releaseImages();
      }

      this.current = this.screens[id];
      this.current.loadImages();
      this.current.reset();
   }

   public void run() {
      while(this.running) {
         long start = System.currentTimeMillis();
         synchronized(this) {
            this.current.update();
         }

         this.repaint();
         this.serviceRepaints();
         long wait = TICK_MILLIS - (System.currentTimeMillis() - start);
         if (wait > 0) {
            try {
               Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
         }
      }

   }

   protected synchronized void paint(Graphics g) {
      this.current.paint(g);
   }

   protected synchronized void keyPressed(int keyCode) {
      this.current.handleKey(keyCode);
   }
}
