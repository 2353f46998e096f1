import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu (screen 1). Its items open the story select, the download, the settings and the help
 * screens; the last one ends the MIDlet.
 */
public class Menu implements Screen {
   /**
    * What the menu shows. 0 is the item list, as it first appears.
    */
   public static byte state = 0;
   private Image backImage;
   private Image pointerImage;
   private String[] items = new String[]{"剧情模式", "下载残局", "游戏设置", "游戏帮助", "退出游戏"};
   // The screen each item opens; the item after the last one ends the MIDlet.
   private byte[] targets = new byte[]{2, 5, 6, 7};
   private int selectedIndex;
   private int animTick;
   private int itemTop = 90;
   private int itemSpacing = 30;

   public void reset() {
      state = 0;
      this.selectedIndex = 0;
      this.animTick = 0;
   }

   public void update() {
      ++this.animTick;
   }

   public void paint(Graphics g) {
      UiUtil.fillPaper(g);
      g.drawImage(this.backImage, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
      UiUtil.drawOutlinedText("主菜单", UiUtil.screenManager.width / 2, 10, 17, 16777215, 0, g);
      switch(state) {
      case 0:
         g.setColor(180, 180, 0);
         g.fillRect(50, this.itemTop + this.selectedIndex * this.itemSpacing - 4, UiUtil.screenManager.width - 100, UiUtil.lineHeight + 8);
         // The pointer bobs 0 to 2 px, as in the other menus.
         g.drawImage(this.pointerImage, ChessBoardScreen.pointerX, this.itemTop + this.selectedIndex * this.itemSpacing + this.animTick % 3, 0);
         g.setColor(0);

         for(int i = 0; i < this.items.length; ++i) {
            g.drawString(this.items[i], UiUtil.screenManager.width / 2, this.itemTop + i * this.itemSpacing, 17);
         }
      }

      UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, g);
   }

   public void handleKey(int keyCode) {
      switch(state) {
      case 0:
         // Up and down wrap around the items.
         if (keyCode == -1 || keyCode == 50) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = this.items.length - 1;
            }
         } else if (keyCode == -2 || keyCode == 56) {
            ++this.selectedIndex;
            if (this.selectedIndex > this.items.length - 1) {
               this.selectedIndex = 0;
            }
         } else if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            if (this.selectedIndex < this.targets.length) {
               UiUtil.screenManager.switchScene(this.targets[this.selectedIndex]);
            } else {
               ChessMIDlet.instance.exit();
            }
         }
      }

   }

   public void loadImages() {
      try {
         this.backImage = Image.createImage("/img/back.png");
         this.pointerImage = Image.createImage("/img/pointer.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void releaseImages() {
      this.backImage = null;
      this.pointerImage = null;
   }
}
