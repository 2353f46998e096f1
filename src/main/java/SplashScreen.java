/*
 * Runs a three-state cutscene driven by update, paint and handleKey. A dialog state alternates
 * between two dialog tables, a timed flight scene follows, and a credits sequence ends on a key
 * press. update advances one shared frame counter per tick and changes state at frame thresholds.
 * paint reads the same counter to choose sprites, positions and how many text lines to show, while
 * handleKey pages or skips the dialog. reset and loadImages both read
 * StorySelectScreen.selectedStory, so they must run after a story is chosen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialogue intro, short animated scene, then credits.
 */
public class SplashScreen implements Screen, DialogText {
   /**
    * Centre points of the four flight frames in the scene state, in the order top-centre, left,
    * bottom-centre, right. The flyFrames image with the same index is drawn at each point.
    */
   private int[][] frameOffsets;
   private int chessY;
   private Image backImage;
   private Image characterImage;
   private Image flyImage;
   private Image downImage;
   private Image upImage;
   private Image titleBackImage;
   private Image roleImage;
   private int bandTop;
   private int bandHeight;
   private int[] flyXs;
   private int flyY;
   private int[] normalXs;
   private int normalY;
   private String[][] dialogLines;
   private String[][] altDialogLines;
   private int textX;
   private int textY;
   /**
    * Holds stateDialog, stateScene or stateCredits. These byte constants are the case labels in
    * handleKey, paint and update.
    */
   private byte state;
   private final byte stateDialog = 1;
   private final byte stateScene = 2;
   private final byte stateCredits = 3;
   private byte subState;
   private final byte subStateIdle = 0;
   private final byte subStateActive = 1;
   /**
    * false pairs the role image with altDialogLines; true pairs the character image with
    * dialogLines.
    */
   private boolean secondPhase;
   /**
    * frame is the tick counter for the current state. frameIndex is the slide-in position while
    * idle and the count of revealed text lines while active.
    */
   private int frame;
   private int frameIndex;
   /**
    * 1-based page numbers into dialogLines and altDialogLines; drawing subtracts 1.
    */
   private int pageIndex;
   private int altPageIndex;
   private int pageCount;
   /**
    * 1-based block of three lines within the current page. pageCount and lastPage are recomputed
    * from it on every text paint.
    */
   private int linePage;
   private boolean lastPage;
   private Image chessmanImage;
   private Image[] flyFrames;
   private int[] frameXs;
   private int[] frameYs;

   public SplashScreen() {
      this.frameOffsets = new int[][]{{UiUtil.screenManager.width / 2, 20}, {40, 110}, {UiUtil.screenManager.width / 2, 200}, {200, 110}};
      this.chessY = 110;
      this.bandTop = 20;
      this.bandHeight = 105;
      // Left x of the character for the three slide-in ticks. With anchor 36 (BOTTOM|LEFT) it
      // enters from past the left edge, with its bottom at flyY = 20 + 105 + 50 = 175.
      this.flyXs = new int[]{-41, -10, 21};
      this.flyY = this.bandTop + this.bandHeight + 50;
      // Right x of the role image under anchor 40 (BOTTOM|RIGHT). It steps 10 px left per tick,
      // starting at the screen's right edge.
      this.normalXs = new int[]{UiUtil.screenManager.width, UiUtil.screenManager.width - 10, UiUtil.screenManager.width - 20};
      this.normalY = this.bandTop + this.bandHeight + 50;
      // Centres a block ten characters wide. textY = 190 sits 15 px below the sprites' bottom.
      this.textX = (UiUtil.screenManager.width - UiUtil.charWidth * 10) / 2;
      this.textY = this.bandTop + this.bandHeight + 65;
      this.state = this.stateDialog;
      this.subState = this.subStateIdle;
      this.secondPhase = false;
      this.frame = 0;
      this.frameIndex = 0;
      this.pageIndex = 1;
      this.altPageIndex = 1;
      // Top-left positions for the four opening credits frames. Entry 3 also places the later down
      // and character images, whose bottom is at 250 + 62 = 312.
      this.frameXs = new int[]{0, 8, 16, 24};
      this.frameYs = new int[]{-21, 51, 87, 250};
   }

   public void releaseImages() {
   }

   public void loadImages() {
      try {
         // An IOException on any image leaves that field and every later one unset.
         this.backImage = Image.createImage("/img/back_" + StorySelectScreen.selectedStory + ".png");
         this.roleImage = Image.createImage("/img/role" + StorySelectScreen.selectedStory + "_normal.png");
         this.characterImage = Image.createImage("/img/character.png");
         this.flyFrames = new Image[4];
         this.flyFrames[0] = Image.createImage("/img/character_fly_1.png");
         this.flyFrames[1] = Image.createImage("/img/character_fly_2.png");
         this.flyFrames[2] = Image.createImage("/img/character_fly_3.png");
         this.flyFrames[3] = Image.createImage("/img/character_fly_4.png");
         this.chessmanImage = Image.createImage("/img/chessman.png");
         this.flyImage = Image.createImage("/img/character_fly.png");
         this.downImage = Image.createImage("/img/character_down.png");
         this.upImage = Image.createImage("/img/character_up.png");
         this.titleBackImage = Image.createImage("/img/title_back.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void reset() {
      this.state = this.stateDialog;
      this.frame = 0;
      this.subState = this.subStateIdle;
      this.secondPhase = false;
      // The paging counters start here, not in the constructor. Until reset runs, linePage is 0
      // and the line index i + (linePage - 1) * 3 would be negative.
      this.pageCount = 1;
      this.linePage = 1;
      this.lastPage = false;
      this.pageIndex = 1;
      this.altPageIndex = 1;
      // Only stories 0 to 2 are mapped; any other value keeps the tables assigned before.
      if (StorySelectScreen.selectedStory == 0) {
         this.dialogLines = STORY0_DIALOG;
         this.altDialogLines = STORY0_ALT_DIALOG;
      } else if (StorySelectScreen.selectedStory == 1) {
         this.dialogLines = STORY1_DIALOG;
         this.altDialogLines = STORY1_ALT_DIALOG;
      } else if (StorySelectScreen.selectedStory == 2) {
         this.dialogLines = STORY2_DIALOG;
         this.altDialogLines = STORY2_ALT_DIALOG;
      }

   }

   public void handleKey(int keys) {
      switch(this.state) {
      case stateDialog:
         switch(keys) {
         // 53 is Canvas.KEY_NUM5. These three codes page the dialog only in the active substate,
         // so a press during the slide-in is ignored.
         case -6:
         case -5:
         case 53:
            switch(this.subState) {
            case subStateActive:
               // drawTextPage or drawAltTextPage sets lastPage during paint, so a press acts on
               // the page that was last painted.
               if (this.lastPage) {
                  this.subState = this.subStateIdle;
                  this.advancePhase();
                  this.linePage = 1;
                  this.pageCount = 1;
                  this.lastPage = false;
               } else {
                  ++this.linePage;
               }

               // Restarting the reveal at 0 makes the next page's lines appear one per tick again.
               this.frame = 0;
               this.frameIndex = 0;
            default:
               return;
            }
         // Skips all remaining dialog and goes straight to the flight scene.
         case -7:
            this.state = this.stateScene;
            this.resetFrame();
            return;
         default:
            return;
         }
      case stateCredits:
         // A key only returns to the menu after frame 25, once the ending text is showing. The
         // case then falls through to the scene's case, which does nothing.
         if (this.frame > 25) {
            UiUtil.screenManager.switchScene((byte)1);
            Menu.state = 0;
         }
      case stateScene:
      default:
      }
   }

   public void paint(Graphics g) {
      switch(this.state) {
      case stateDialog:
         switch(this.subState) {
         case subStateIdle:
            // Idle substate is the slide-in: frameIndex 0 to 2 picks the sprite's x until update
            // switches to active.
            if (this.secondPhase) {
               g.setColor(48, 48, 52);
               g.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);
               g.setColor(0, 0, 0);
               g.fillRect(0, this.bandTop, UiUtil.screenManager.width, this.bandHeight);
               g.drawImage(this.backImage, 0, this.bandTop + 9, 20);
               g.drawImage(this.characterImage, this.flyXs[this.frameIndex], this.flyY, 36);
            } else {
               g.setColor(48, 48, 52);
               g.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);
               g.setColor(0, 0, 0);
               g.fillRect(0, this.bandTop, UiUtil.screenManager.width, this.bandHeight);
               g.drawImage(this.backImage, 0, this.bandTop + 9, 20);
               g.drawImage(this.roleImage, this.normalXs[this.frameIndex], this.normalY, 40);
               System.out.println("endFrame:" + this.frameIndex);
            }
            break;
         case subStateActive:
            g.setColor(48, 48, 52);
            g.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);
            g.setColor(0, 0, 0);
            g.fillRect(0, this.bandTop, UiUtil.screenManager.width, this.bandHeight);
            g.drawImage(this.backImage, 0, this.bandTop + 9, 20);
            if (this.secondPhase) {
               // In the active substate the sprite rests at its final slide-in x, and the current
               // page of the matching table is drawn beneath it.
               g.drawImage(this.characterImage, this.flyXs[this.flyXs.length - 1], this.flyY, 36);
               this.drawTextPage(g, this.pageIndex - 1);
            } else {
               g.drawImage(this.roleImage, this.normalXs[this.normalXs.length - 1], this.normalY, 40);
               this.drawAltTextPage(g, this.altPageIndex - 1);
            }
         }

         UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0, 16776960, g);
         UiUtil.drawOutlinedText("跳过", UiUtil.screenManager.width - 2 * UiUtil.charWidth - 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 0, 16776960, g);
         break;
      case stateScene:
         UiUtil.fillBlack(g);
         g.setColor(16777215);
         g.drawString("啊……", UiUtil.screenManager.width / 2, UiUtil.screenManager.height - 2 * UiUtil.lineHeight, 17);
         g.drawImage(this.chessmanImage, UiUtil.screenManager.width / 2, this.chessY, 17);
         // frame / 3 % 4 moves to the next flight frame every three ticks. Frames 0 to 2 use index
         // 0, 3 to 5 use index 1, and 12 to 14 wrap back to 0. Anchor 3 is HCENTER|VCENTER, so the
         // offsets are centres.
         g.drawImage(this.flyFrames[this.frame / 3 % 4], this.frameOffsets[this.frame / 3 % 4][0], this.frameOffsets[this.frame / 3 % 4][1], 3);
         break;
      case stateCredits:
         g.drawImage(this.titleBackImage, 0, 0, 20);
         int y;
         // Credits timeline: frames 0 to 3 drop the flying image through the four frameXs/frameYs
         // points, and 4 to 19 show the down image with a panel. Frames 20 to 23 show only the
         // background, 24 to 38 the ending text, and 39 onward the character with the prompt.
         if (this.frame < 4) {
            g.drawImage(this.flyImage, this.frameXs[this.frame], this.frameYs[this.frame], 20);
         } else if (this.frame >= 4 && this.frame < 20) {
            g.drawImage(this.downImage, this.frameXs[3] + 3, this.frameYs[3] + 62, 36);
            g.drawImage(this.downImage, this.frameXs[3] + 3, this.frameYs[3] + 62, 36);
            this.drawPanel(g, 20, 60);
            g.drawString("啊……", UiUtil.screenManager.width / 2, 65, 17);
         } else if (this.frame != 20 && this.frame != 21 && this.frame != 22 && this.frame != 23) {
            if (this.frame > 23 && this.frame <= 38) {
               g.drawImage(this.characterImage, 21, this.frameYs[3] + 62, 36);
               g.setColor(16777215);
               this.drawPanel(g, 20, 60);

               // Lines use anchor 17 (HCENTER|TOP) and are spaced lineHeight + 5 apart inside the
               // five-line panel.
               for(y = 0; y < ENDING_TEXT.length; ++y) {
                  g.drawString(ENDING_TEXT[y], UiUtil.screenManager.width / 2, 65 + y * (UiUtil.lineHeight + 5), 17);
               }
            } else if (this.frame > 38) {
               g.drawImage(this.characterImage, 21, this.frameYs[3] + 62, 36);
               // blink the prompt
               if (this.frame % 4 != 0) {
                  // Hidden whenever frame is a multiple of 4, so the prompt shows three ticks out
                  // of four.
                  UiUtil.drawOutlinedText("按任意键返回菜单", UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2 + UiUtil.lineHeight * 4, 17, 16777215, 0, g);
               }
            }
         }
      }

   }

   /**
    * Draws a white rounded box inset x px from both sides and five line heights tall, with a black
    * outline. Both callers pass x 20 and y 60, so text drawn at y 65 starts 5 px inside it.
    */
   private void drawPanel(Graphics g, int x, int y) {
      g.setColor(16777215);
      g.fillRoundRect(x, y, UiUtil.screenManager.width - 2 * x, 5 * UiUtil.lineHeight, 8, 8);
      g.setColor(0);
      g.drawRoundRect(x, y, UiUtil.screenManager.width - 2 * x, 5 * UiUtil.lineHeight, 8, 8);
   }

   public void update() {
      switch(this.state) {
      case stateDialog:
         switch(this.subState) {
         // Idle lasts three ticks: frame becomes 1, then 2, then 3, which exceeds flyXs.length - 1
         // = 2, so both counters return to 0 as active starts.
         case subStateIdle:
            ++this.frame;
            this.frameIndex = this.frame;
            if (this.frameIndex > this.flyXs.length - 1) {
               this.frameIndex = this.flyXs.length - 1;
               this.frame = 0;
               this.frameIndex = 0;
               this.subState = this.subStateActive;
            }
            return;
         case subStateActive:
            // frameIndex keeps climbing here. The text painters clamp it, which reveals one more
            // line per tick up to three.
            ++this.frame;
            this.frameIndex = this.frame;
            return;
         default:
            return;
         }
      case stateScene:
         ++this.frame;
         // The flight scene runs 22 ticks, frames 0 to 21, before the credits begin at frame 0.
         if (this.frame > 21) {
            this.frame = 0;
            this.state = this.stateCredits;
         }
         break;
      case stateCredits:
         ++this.frame;
         // Wrapping to 0 after 1000 ticks replays the credits from the falling image.
         if (this.frame > 1000) {
            this.frame = 0;
         }
      }

   }

   // Pages hold up to three lines; frameIndex is the number of lines revealed so far.
   private void drawTextPage(Graphics g, int index) {
      g.setColor(16777215);
      // pageCount is the line count divided by three, rounded up: 7 lines give 3 pages and 6 lines
      // give 2.
      int len = this.dialogLines[index].length;
      if (len % 3 == 0) {
         this.pageCount = len / 3;
      } else {
         this.pageCount = len / 3 + 1;
      }

      if (this.linePage >= this.pageCount) {
         this.lastPage = true;
      }

      if (this.lastPage && this.dialogLines[index].length % 3 != 0) {
         this.frameIndex = this.dialogLines[index].length % 3;
      } else if (this.frameIndex > 3) {
         this.frameIndex = 3;
      }

      for(int i = 0; i < this.frameIndex; ++i) {
         g.drawString(this.dialogLines[index][i + (this.linePage - 1) * 3], this.textX, this.textY + i * (UiUtil.lineHeight + 1), 20);
      }

   }

   /**
    * Pages altDialogLines exactly as drawTextPage pages dialogLines, sharing pageCount, linePage,
    * lastPage and frameIndex with it.
    */
   private void drawAltTextPage(Graphics g, int index) {
      g.setColor(16777215);
      int len = this.altDialogLines[index].length;
      if (len % 3 == 0) {
         this.pageCount = len / 3;
      } else {
         this.pageCount = len / 3 + 1;
      }

      if (this.linePage >= this.pageCount) {
         this.lastPage = true;
      }

      if (this.lastPage && this.altDialogLines[index].length % 3 != 0) {
         this.frameIndex = this.altDialogLines[index].length % 3;
      } else if (this.frameIndex > 3) {
         this.frameIndex = 3;
      }

      for(int i = 0; i < this.frameIndex; ++i) {
         g.drawString(this.altDialogLines[index][i + (this.linePage - 1) * 3], this.textX, this.textY + i * (UiUtil.lineHeight + 1), 20);
      }

   }

   /**
    * Runs when the last page of an entry is dismissed. It advances that table's page number and
    * toggles secondPhase, so the tables alternate, starting with altDialogLines. With two entries
    * each, the order is alt 0, dialog 0, alt 1, dialog 1; then pageIndex 3 > 2 and altPageIndex 3
    * >= 2 end the dialog.
    */
   private void advancePhase() {
      if (this.secondPhase) {
         ++this.pageIndex;
         if (this.pageIndex > this.dialogLines.length && this.altPageIndex >= this.altDialogLines.length) {
            this.state = this.stateScene;
            this.resetFrame();
         }
      } else {
         ++this.altPageIndex;
         if (this.altPageIndex > this.altDialogLines.length + 1 && this.pageIndex >= this.dialogLines.length) {
            this.state = this.stateScene;
            this.resetFrame();
         }
      }

      this.secondPhase = !this.secondPhase;
   }

   /**
    * Restarts both counters so the scene's flight cycle begins at its first frame.
    */
   private void resetFrame() {
      this.frame = 0;
      this.frameIndex = 0;
   }
}
