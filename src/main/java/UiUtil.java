/*
 * Holds the statics every screen reaches for: the sound player, the save store, the quota object
 * and the screen manager. It also holds a small system font whose line height and CJK glyph width
 * the static block measures once. Helpers fill the fixed 240 × 320 area, draw outlined text and
 * cut single frames out of sprite strips, and readText turns a stream into a string. screenManager
 * is not assigned in this class, so it must be set before any screen uses it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiUtil {
   public static SoundPlayer sound = new SoundPlayer();
   public static SaveStore saves = new SaveStore();
   public static DownloadQuota settings = new DownloadQuota();
   public static ScreenManager screenManager;
   public static final String BIT_ONE_CHARS = "01";
   public static final String EMPTY = "";
   public static final String BIT_TWO_CHARS = "10";
   /**
    * Fills and clip resets here use these fixed sizes, not screenManager's size.
    */
   public static final int SCREEN_WIDTH = 240;
   public static final int SCREEN_HEIGHT = 320;
   public static boolean debugFlag = false;
   public static Font font;
   public static int charWidth;
   public static int lineHeight;
   /**
    * Negative values are device codes for the directional and soft keys; positive values are the
    * character codes of the number keys, for example '1' = 49.
    */
   public static final int KEY_UP = -1;
   public static final int KEY_DOWN = -2;
   public static final int KEY_LEFT = -3;
   public static final int KEY_RIGHT = -4;
   public static final int KEY_FIRE = -5;
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   public static final int KEY_1 = 49;
   public static final int KEY_2 = 50;
   public static final int KEY_4 = 52;
   public static final int KEY_5 = 53;
   public static final int KEY_6 = 54;
   public static final int KEY_8 = 56;

   public static void fillWhite(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
   }

   public static void fillBlack(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
   }

   public static void fillPaper(Graphics g) {
      g.setColor(244, 233, 188);
      g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
   }

   // draws the text four times shifted by one pixel in the outline colour, then once on top
   public static void drawOutlinedText(String text, int x, int y, int anchor, int outlineColor, int textColor, Graphics g) {
      // The outline colour comes before the text colour; callers in this program pass white
      // (16777215) and then black (0).
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(textColor);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Draws frame idx of a vertical strip. The clip is set to the frame's size at x, y, and the
    * image is raised by offsets[idx] so that frame lands at y. Afterwards the clip is reset to the
    * full screen, which discards any clip the caller had set.
    */
   public static void drawClippedSpriteLeft(Graphics g, Image img, int x, int y, int[][] sizes, int[] offsets, int idx) {
      g.setClip(x, y, sizes[idx][0], sizes[idx][1]);
      g.drawImage(img, x, y - offsets[idx], 20);
      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
   }

   public static void drawClippedSpriteCentered(Graphics g, Image img, int x, int y, int[][] sizes, int[] offsets, int idx) {
      // Centred variant: the clip starts half the frame width left of x to match anchor 17 (TOP |
      // HCENTER). For example, a 30-pixel frame at x 100 is clipped from x 85.
      g.setClip(x - (sizes[idx][0] >> 1), y, sizes[idx][0], sizes[idx][1]);
      g.drawImage(img, x, y - offsets[idx], 17);
      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
   }

   /**
    * Reads the stream to its end as UTF-8 text.
    */
   public static String readText(InputStream input) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[512];
      // The loop stops when read returns -1 at end of stream, or 0.
      for(int n = input.read(chunk); n > 0; n = input.read(chunk)) {
         buffer.write(chunk, 0, n);
      }

      // Decoding the whole buffer at once keeps intact any multi-byte UTF-8 character that
      // straddles a 512-byte chunk boundary.
      return new String(buffer.toByteArray(), "UTF-8");
   }

   static {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // Width of one CJK glyph; screens place the two-character right soft label at width - 2 *
      // charWidth - 1.
      charWidth = font.charWidth('否');
      UiUtil.lineHeight = font.getHeight();
   }
}
