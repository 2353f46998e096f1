import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. ScreenManager loads its images and resets it when it is shown, then
 * calls update and paint once per tick and hands it the key presses.
 */
public interface Screen {
   void reset();

   void update();

   void paint(Graphics g);

   void handleKey(int keyCode);

   void loadImages();

   void releaseImages();
}
