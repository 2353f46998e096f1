/*
 * Settings page with three icon rows: sound, character dialog and resetting progress. Left and
 * right (or keys 4 and 6) cycle the selection with wrap-around, and a select key acts on the
 * selected row. Sound toggles SoundPlayer.soundEnabled and starts or stops the music, dialog flips
 * ChessBoardScreen.dialogsEnabled, and reset raises a confirmation box. Confirming clears
 * UiUtil.saves. update only advances animTick, which paint uses to pulse the frame around the
 * selected icon.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SettingsScreen implements Screen {
   private Image backImage;
   private Image soundIcon;
   private Image dialogIcon;
   private Image initIcon;
   private Image offIcon;
   /**
    * Each row array holds {x, y} for an icon's top-left corner before paint shifts it 6 pixels
    * down; all three rows share y 80.
    */
   private int[] soundRow = new int[]{72, 80};
   private int[] dialogRow = new int[]{118, 80};
   private int[] initRow = new int[]{158, 80};
   /**
    * 0 is sound, 1 is dialog and 2 is reset.
    */
   private int selectedRow;
   private int animTick;
   /**
    * True while the reset confirmation box is shown.
    */
   private boolean showInitWarning = false;

   public void reset() {
      this.selectedRow = 0;
      this.animTick = 0;
   }

   public void update() {
      ++this.animTick;
   }

   public void paint(Graphics g) {
      UiUtil.fillPaper(g);
      g.drawImage(this.backImage, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
      // Title frame at x 72 - 15 = 57 and y 80 - 45 = 35, inset 57 pixels on each side and two
      // lines tall.
      this.drawRowFrame(g, this.soundRow[0] - 15, this.soundRow[1] - 45);
      g.drawImage(this.soundIcon, this.soundRow[0], this.soundRow[1] + 6, 20);
      g.drawImage(this.dialogIcon, this.dialogRow[0], this.dialogRow[1] + 6, 20);
      g.drawImage(this.initIcon, this.initRow[0], this.initRow[1] + 6, 20);
      // A disabled setting gets the off icon laid over its icon, shifted 2 pixels right and 1
      // down.
      if (!SoundPlayer.soundEnabled) {
         g.drawImage(this.offIcon, this.soundRow[0] + 2, this.soundRow[1] + 1 + 6, 20);
      }

      if (!ChessBoardScreen.dialogsEnabled) {
         g.drawImage(this.offIcon, this.dialogRow[0] + 2, this.dialogRow[1] + 1 + 6, 20);
      }

      g.setColor(0);
      if (this.selectedRow == 0) {
         g.drawString("声音", UiUtil.screenManager.width / 2, this.soundRow[1] - 45 + UiUtil.lineHeight / 2, 17);
         // The selection frame alternates every four ticks between 19 and 23 pixels square,
         // growing by 2 pixels on each side, so it pulses.
         if (this.animTick / 4 % 2 == 0) {
            g.drawRect(this.soundRow[0] - 2, this.soundRow[1] - 2 + 6, 19, 19);
         } else if (this.animTick / 4 % 2 == 1) {
            g.drawRect(this.soundRow[0] - 4, this.soundRow[1] - 4 + 6, 23, 23);
         }

         // The description sits at y 80 + 16 + 15 + 20 = 131, inside the rounded frame that starts
         // at 111.
         g.drawString("开/关游戏声音", UiUtil.screenManager.width / 2, this.dialogRow[1] + 16 + 15 + 20, 17);
      } else if (this.selectedRow == 1) {
         g.drawString("人物对话", UiUtil.screenManager.width / 2, this.soundRow[1] - 45 + UiUtil.lineHeight / 2, 17);
         if (this.animTick / 4 % 2 == 0) {
            g.drawRect(this.dialogRow[0] - 2, this.dialogRow[1] - 2 + 6, 19, 19);
         } else if (this.animTick / 4 % 2 == 1) {
            g.drawRect(this.dialogRow[0] - 2 - 2, this.dialogRow[1] - 2 - 2 + 6, 23, 23);
         }

         g.drawString("开/关人物对话显示", UiUtil.screenManager.width / 2, this.dialogRow[1] + 16 + 15 + 20, 17);
      } else if (this.selectedRow == 2) {
         g.drawString("初始化", UiUtil.screenManager.width / 2, this.initRow[1] - 45 + UiUtil.lineHeight / 2, 17);
         if (this.animTick / 4 % 2 == 0) {
            g.drawRect(this.initRow[0] - 2, this.initRow[1] - 2 + 6, 19, 19);
         } else if (this.animTick / 4 % 2 == 1) {
            g.drawRect(this.initRow[0] - 2 - 2, this.initRow[1] - 4 + 6, 23, 23);
         }

         g.drawString("初始化剧情", UiUtil.screenManager.width / 2, this.initRow[1] + 16 + 15 + 20, 17);
      }

      // Description frame at y 111, inset 20 pixels and five lines tall.
      this.drawRoundFrame(g, 20, this.dialogRow[1] + 16 + 15);
      UiUtil.drawOutlinedText("设置", UiUtil.screenManager.width / 2, 10, 17, 16777215, 0, g);
      UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, g);
      UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - 2 * UiUtil.charWidth - 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, g);
      g.setColor(0);
      // Separator one pixel above the soft-key labels, at height - lineHeight - 4.
      g.drawLine(0, UiUtil.screenManager.height - UiUtil.lineHeight - 3 - 1, UiUtil.screenManager.width, UiUtil.screenManager.height - UiUtil.lineHeight - 3 - 1);
      // The warning box is painted last, so it covers everything else.
      if (this.showInitWarning) {
         this.drawWarningBox(g, 15, 60);
         g.setColor(0);
         g.drawString("注意", UiUtil.screenManager.width / 2, 63, 17);
         g.drawString("是否要初始化？", UiUtil.screenManager.width / 2, 63 + UiUtil.lineHeight, 17);
         g.drawString("数字键1：是", UiUtil.screenManager.width / 2, 63 + 3 * UiUtil.lineHeight, 17);
         g.drawString("数字键2：否", UiUtil.screenManager.width / 2, 63 + 4 * UiUtil.lineHeight, 17);
      }

   }

   /**
    * A failed load prints the stack trace, and images after the failing one stay unloaded.
    */
   public void loadImages() {
      try {
         this.backImage = Image.createImage("/img/back.png");
         this.soundIcon = Image.createImage("/img/iconsound.png");
         this.dialogIcon = Image.createImage("/img/icondialog.png");
         this.offIcon = Image.createImage("/img/iconoff.png");
         this.initIcon = Image.createImage("/img/initrms.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void releaseImages() {
      this.backImage = null;
      this.soundIcon = null;
      this.dialogIcon = null;
      this.offIcon = null;
      this.initIcon = null;
   }

   public void handleKey(int key) {
      // while the reset warning is shown only keys 1 and 2 are accepted
      if (!this.showInitWarning || key == 49 || key == 50) {
         // Left or key 4 steps back, wrapping 0 to 2; right or key 6 steps forward, wrapping 2 to
         // 0.
         if (key != -3 && key != 52) {
            if (key == -4 || key == 54) {
               ++this.selectedRow;
               if (this.selectedRow > 2) {
                  this.selectedRow = 0;
               }
            }
         } else {
            --this.selectedRow;
            if (this.selectedRow < 0) {
               this.selectedRow = 2;
            }
         }

         if (key == -7) {
            back();
         } else if (key == -6 || key == 53 || key == -5) {
            if (this.selectedRow == 0) {
               if (SoundPlayer.soundEnabled) {
                  UiUtil.sound.stop();
                  SoundPlayer.soundEnabled = false;
               } else {
                  // Turning sound on reloads the menu track before playing it.
                  SoundPlayer.soundEnabled = true;
                  UiUtil.sound.loadTrack("menu.mid");
                  UiUtil.sound.play();
               }
            } else if (this.selectedRow == 1) {
               ChessBoardScreen.dialogsEnabled = !ChessBoardScreen.dialogsEnabled;
            } else if (this.selectedRow == 2) {
               // Only this line raises the confirmation, and because this key is not 49 the same
               // call cannot also confirm it.
               this.showInitWarning = true;
            }
         }

         // Key 1 confirms: it clears the save store and then records progress with
         // saveProgress(false, 0).
         if (key == 49) {
            if (this.showInitWarning) {
               this.showInitWarning = false;
               UiUtil.saves.clearAll();
               UiUtil.saves.saveProgress(false, 0);
            }
         } else if (key == 50 && this.showInitWarning) {
            this.showInitWarning = false;
         }

      }
   }

   /**
    * Back goes to screen 4 when a game is saved, stopping the sound first, otherwise to screen 1.
    * The help screen goes back the same way.
    */
   public static void back() {
      if (ChessBoardScreen.hasSavedGame) {
         UiUtil.sound.stop();
         UiUtil.screenManager.switchScene((byte)4);
      } else {
         UiUtil.screenManager.switchScene((byte)1);
      }
   }

   /**
    * Rounded frame inset x pixels on both sides, five lines tall, with 8-pixel corner arcs.
    */
   private void drawRoundFrame(Graphics g, int x, int y) {
      g.setColor(0);
      g.drawRoundRect(x, y, UiUtil.screenManager.width - 2 * x, 5 * UiUtil.lineHeight, 8, 8);
   }

   /**
    * White box with a black border, inset x pixels on both sides and six lines tall, which fits
    * the warning text drawn at line offsets 0, 1, 3 and 4.
    */
   private void drawWarningBox(Graphics g, int x, int y) {
      g.setColor(16777215);
      g.fillRect(x, y, UiUtil.screenManager.width - 2 * x, 6 * UiUtil.lineHeight);
      g.setColor(0);
      g.drawRect(x, y, UiUtil.screenManager.width - 2 * x, 6 * UiUtil.lineHeight);
   }

   /**
    * Same as drawRoundFrame, but two lines tall.
    */
   private void drawRowFrame(Graphics g, int x, int y) {
      g.setColor(0);
      g.drawRoundRect(x, y, UiUtil.screenManager.width - 2 * x, 2 * UiUtil.lineHeight, 8, 8);
   }
}
