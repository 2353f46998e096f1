import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help page (screen 7): the keys and the goal. Back returns the way the settings screen does, to
 * the paused game when there is one, otherwise to the menu.
 */
public class HelpScreen implements Screen {
   private Image backImage;
   private String[] lines = new String[]{"方向键或2、4、6、8键", "移动光标。", "5键或确定键选中己方", "棋子，再按一次走到", "光标所在处。", "左软键：菜单", "右软键：悔棋（对方应", "招之后，只能悔一步）", "目标：吃掉黑方的将。"};

   public void reset() {
   }

   public void update() {
   }

   public void paint(Graphics g) {
      UiUtil.fillPaper(g);
      g.drawImage(this.backImage, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
      UiUtil.drawOutlinedText("帮助", UiUtil.screenManager.width / 2, 10, 17, 16777215, 0, g);
      g.setColor(0);

      for(int i = 0; i < this.lines.length; ++i) {
         g.drawString(this.lines[i], 20, 45 + i * (UiUtil.lineHeight + 4), 20);
      }

      UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - 2 * UiUtil.charWidth - 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, g);
   }

   public void handleKey(int key) {
      if (key == -7) {
         SettingsScreen.back();
      }

   }

   public void loadImages() {
      try {
         this.backImage = Image.createImage("/img/back.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void releaseImages() {
      this.backImage = null;
   }
}
