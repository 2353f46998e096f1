import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it creates the game's canvas and its screens, shows it and starts its loop.
 */
public class ChessMIDlet extends MIDlet {
   /**
    * The price of one downloaded endgame, in yuan, shown on the pay prompt.
    */
   public static int smsPrice = 1;
   public static ChessMIDlet instance;

   protected void startApp() {
      if (UiUtil.screenManager == null) {
         instance = this;
         UiUtil.screenManager = new ScreenManager();
         UiUtil.screenManager.createScreens();
         Display.getDisplay(this).setCurrent(UiUtil.screenManager);
         new Thread(UiUtil.screenManager).start();
      }

   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      UiUtil.screenManager.running = false;
      GameLoopThread.running = false;
   }

   public void exit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
