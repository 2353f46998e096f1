/*
 * Shows the saves for the current slot as an eight-row table and lets the player open, delete or
 * back out of the selected one through a three-item popup. reset must run before paint or
 * handleKey, because both index saveSlots and only reset fills it from UiUtil.saves. Key presses
 * drive a three-state machine held in state: list, popup and message. update advances animTick,
 * which the name marquee, the popup pointer bob and the message blink all share. Opening a save
 * hands it to ChessBoardScreen and switches to scene 4. Deleting shows a message, and the next key
 * press reloads the list.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SaveListScreen implements Screen {
   /**
    * Drawn centred behind the table and again behind the message.
    */
   private Image backImage;
   private Image unusedImage;
   private Image pointerImage;
   private Image titleBackImage;
   private Image paperBackImage;
   /**
    * Fetched from the first Graphics passed to paint and reused on later paints; only the popup's
    * mirrored images are drawn through it.
    */
   DirectGraphics directGraphics = null;
   /**
    * Table width in pixels; the constructor centres the table horizontally from it.
    */
   private int listWidth = 140;
   /**
    * Top-left corner of the table as {x, y}.
    */
   private int[] listOrigin;
   /**
    * Number of rows shown at once; the clip height and the scroll offset in paint both derive from
    * it.
    */
   private static final int VISIBLE_ROWS = 8;
   /**
    * Offset of the vertical divider from the table's left edge.
    */
   private int columnX;
   private int selectedIndex;
   private int saveCount;
   /**
    * Frame counter shared by the name marquee, the popup pointer bob and the message blink;
    * several state changes in handleKey zero it so the effect starts from its first frame.
    */
   private int animTick;
   private int messageY;
   /**
    * Holds one of the three STATE_ values below and selects both the key handling and the overlay
    * paint draws.
    */
   private byte state;
   private final byte STATE_LIST = 0;
   private final byte STATE_MESSAGE = 1;
   private final byte STATE_POPUP = 2;
   /**
    * Highlighted popup item, from 0 to popupCount - 1; set back to 0 whenever an item is chosen so
    * the next popup opens on the first item.
    */
   private int popupIndex;
   private int popupCount;
   private String[] popupItems;
   /**
    * Saves for currentSlot in the order loadSaves returns them; table row i and selectedIndex both
    * index this array.
    */
   private GameInfo[] saveSlots;
   /**
    * One-based slot whose saves are listed; ChessBoardScreen.chapterIndex receives it minus one
    * when a save is opened.
    */
   public static int currentSlot = 1;
   private int rowHeightPad;
   /**
    * Base y from which the popup item text and the pointer are placed.
    */
   private int popupY;
   private Image unusedImage2;

   public SaveListScreen() {
      // With a 240-pixel-wide screen the table starts at x (240 - 140) / 2 = 50, and always at y
      // 50.
      this.listOrigin = new int[]{(UiUtil.screenManager.width - this.listWidth) / 2, 50};
      // 4 * 140 / 7 = 80 pixels from the table's left edge.
      this.columnX = 4 * this.listWidth / 7;
      this.selectedIndex = 0;
      this.saveCount = 0;
      this.popupIndex = 0;
      this.popupCount = 3;
      // The order must match the popupIndex branches in handleKey: 0 opens, 1 deletes, 2 returns
      // to the list.
      this.popupItems = new String[]{"进入残局", "删除残局", "返回"};
      this.rowHeightPad = 25;
      this.popupY = 60;
   }

   public void releaseImages() {
      this.backImage = null;
      this.pointerImage = null;
      this.titleBackImage = null;
      this.paperBackImage = null;
   }

   /**
    * The popup is positioned from the sizes of titleBackImage and paperBackImage, so both must be
    * loaded before it is painted.
    */
   public void loadImages() {
      try {
         this.backImage = Image.createImage("/img/back.png");
         this.pointerImage = Image.createImage("/img/pointer.png");
         this.titleBackImage = Image.createImage("/img/titleback.png");
         this.paperBackImage = Image.createImage("/img/paperback.png");
      } catch (Exception e) {
      }

   }

   /**
    * Returns to list state on the first row and reloads the saves from storage, so a deleted save
    * drops out of the table; the message is vertically centred.
    */
   public void reset() {
      this.animTick = 0;
      this.selectedIndex = 0;
      this.state = this.STATE_LIST;
      this.messageY = UiUtil.screenManager.height / 2;
      this.saveSlots = UiUtil.saves.loadSaves(currentSlot);
      this.saveCount = this.saveSlots.length;
   }

   /**
    * Handles one key code per call according to state; the codes match the UiUtil KEY_ constants.
    */
   public void handleKey(int code) {
      switch(this.state) {
      case STATE_LIST:
         switch(code) {
         // Soft right leaves for scene 1.
         case -7:
            UiUtil.screenManager.switchScene((byte)1);
            break;
         // Soft left, fire or key 5 opens the popup for the selected row.
         case -6:
         case -5:
         case 53:
            this.state = this.STATE_POPUP;
            this.animTick = 0;
            break;
         // Down or key 8 moves down, clamped to the last save.
         case -2:
         case 56:
            ++this.selectedIndex;
            if (this.selectedIndex > this.saveCount - 1) {
               this.selectedIndex = this.saveCount - 1;
            }
            break;
         // Up or key 2 moves up, clamped to 0, with no wrap-around.
         case -1:
         case 50:
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }
         }
         break;
      // Any key dismisses the message; reset reloads the saves, so the deleted row is gone and the
      // selection returns to row 0.
      case STATE_MESSAGE:
         this.reset();
         this.state = this.STATE_LIST;
         this.animTick = 0;
         break;
      case STATE_POPUP:
         switch(code) {
         case -6:
         case -5:
         case 53:
            if (this.popupIndex == 0) {
               this.popupIndex = 0;
               // The chosen save becomes the board screen's game, and its board becomes
               // Board.boardData, before scene 4 is shown.
               ChessBoardScreen.gameInfo = this.saveSlots[this.selectedIndex];
               Board.boardData = ChessBoardScreen.gameInfo.board;
               ChessBoardScreen.chapterIndex = currentSlot - 1;
               UiUtil.screenManager.switchScene((byte)4);
            } else if (this.popupIndex == 1) {
               this.popupIndex = 0;
               // the last remaining save is never deleted
               if (this.saveCount > 1) {
                  UiUtil.saves.deleteSave(this.saveSlots[this.selectedIndex].recordId);
               }

               // The message branch in paint reads saveCount, which reset only refreshes on the
               // next key press, so it still holds the count from before the delete. With one save
               // the refusal text is shown; with three, the deleted text is shown.
               this.state = this.STATE_MESSAGE;
            } else if (this.popupIndex == 2) {
               this.popupIndex = 0;
               this.state = this.STATE_LIST;
               this.animTick = 0;
            }
            break;
         // Popup navigation clamps to 0 to 2, in the same way as the list.
         case -2:
         case 56:
            ++this.popupIndex;
            if (this.popupIndex > this.popupCount - 1) {
               this.popupIndex = this.popupCount - 1;
            }
            break;
         case -1:
         case 50:
            --this.popupIndex;
            if (this.popupIndex < 0) {
               this.popupIndex = 0;
            }
         }
      }

   }

   /**
    * Draws the table in one of three layouts chosen from the save count and the selection, then
    * the soft-key labels, then the overlay for the current state.
    */
   public void paint(Graphics g) {
      UiUtil.fillPaper(g);
      if (this.directGraphics == null) {
         this.directGraphics = DirectUtils.getDirectGraphics(g);
      }

      g.drawImage(this.backImage, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
      UiUtil.drawOutlinedText("残局列表", UiUtil.screenManager.width / 2, 10, 17, 16777215, 0, g);
      g.setColor(0);
      // Clips to eight rows plus one pixel so the bottom grid line shows; anything drawn for rows
      // outside the window is cut off. Each row is lineHeight + 4 tall.
      g.setClip(this.listOrigin[0], this.listOrigin[1], this.listWidth + 1, VISIBLE_ROWS * (UiUtil.lineHeight + 4) + 1);
      // Fewer saves than rows means no scrolling: row i shows entry i, and the highlight follows
      // selectedIndex directly.
      if (this.saveCount < VISIBLE_ROWS) {
         g.setColor(180, 180, 0);
         g.fillRect(this.listOrigin[0], this.listOrigin[1] + this.selectedIndex * (UiUtil.lineHeight + 4), this.listWidth, UiUtil.lineHeight + 4);
         g.setColor(0);

         for(int i = 0; i < VISIBLE_ROWS; ++i) {
            g.drawRect(this.listOrigin[0], this.listOrigin[1] + i * (UiUtil.lineHeight + 4), this.listWidth, UiUtil.lineHeight + 4);
            // The divider is redrawn one row longer on each pass, so after the loop it spans all
            // eight rows.
            g.drawLine(this.listOrigin[0] + this.columnX, this.listOrigin[1], this.listOrigin[0] + this.columnX, this.listOrigin[1] + (i + 1) * (UiUtil.lineHeight + 4));
         }

         for(int i = 0; i < this.saveSlots.length; ++i) {
            if (this.saveSlots != null) {
               int width = 85;
               int scrollSpeed = 4;
               // Names wider than 85 pixels are drawn inside a narrower clip, and only the
               // selected one scrolls.
               if (UiUtil.font.stringWidth(this.saveSlots[i].name) > width) {
                  g.setClip(this.listOrigin[0] + 2, this.listOrigin[1], width, VISIBLE_ROWS * (UiUtil.lineHeight + 4) + 1);
                  if (i == this.selectedIndex) {
                     // The selected name rests for ten ticks, then slides left 4 pixels per tick.
                     if (this.animTick < 10) {
                        g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 20);
                     } else {
                        g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5 - (this.animTick - 10) * scrollSpeed, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 20);
                     }

                     // Once the slide exceeds the name's width the marquee restarts. For a
                     // 120-pixel name that first happens at tick 41, where (41 - 10) * 4 = 124.
                     if ((this.animTick - 10) * scrollSpeed > UiUtil.font.stringWidth(this.saveSlots[i].name)) {
                        this.animTick = 0;
                     }
                  } else {
                     g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 20);
                  }

                  // Restores the full table clip for the next row.
                  g.setClip(this.listOrigin[0], this.listOrigin[1], this.listWidth + 1, VISIBLE_ROWS * (UiUtil.lineHeight + 4) + 1);
               } else {
                  g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 20);
               }

               // Solved saves get the right-aligned label and others an asterisk; anchor 24 is TOP
               // | RIGHT.
               if (this.saveSlots[i].solved) {
                  g.drawString("已破解", this.listOrigin[0] + this.listWidth - 1, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 24);
               } else {
                  g.drawString("*", this.listOrigin[0] + this.listWidth - 3, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 24);
               }
            }
         }
      } else if (this.selectedIndex < VISIBLE_ROWS) {
         g.setColor(180, 180, 0);
         g.fillRect(this.listOrigin[0], this.listOrigin[1] + this.selectedIndex * (UiUtil.lineHeight + 4), this.listWidth, UiUtil.lineHeight + 4);
         g.setColor(0);

         for(int i = 0; i < VISIBLE_ROWS; ++i) {
            g.drawRect(this.listOrigin[0], this.listOrigin[1] + i * (UiUtil.lineHeight + 4), this.listWidth, UiUtil.lineHeight + 4);
            g.drawLine(this.listOrigin[0] + this.columnX, this.listOrigin[1], this.listOrigin[0] + this.columnX, this.listOrigin[1] + (i + 1) * (UiUtil.lineHeight + 4));
         }

         for(int i = 0; i < this.saveSlots.length; ++i) {
            if (this.saveSlots != null) {
               int width = 85;
               int scrollSpeed = 4;
               if (UiUtil.font.stringWidth(this.saveSlots[i].name) > width) {
                  g.setClip(this.listOrigin[0] + 2, this.listOrigin[1], width, VISIBLE_ROWS * (UiUtil.lineHeight + 4) + 1);
                  if (i == this.selectedIndex) {
                     if (this.animTick < 10) {
                        g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 20);
                     } else {
                        g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5 - (this.animTick - 10) * scrollSpeed, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 20);
                     }

                     if ((this.animTick - 10) * scrollSpeed > UiUtil.font.stringWidth(this.saveSlots[i].name)) {
                        this.animTick = 0;
                     }
                  } else {
                     g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 20);
                  }

                  g.setClip(this.listOrigin[0], this.listOrigin[1], this.listWidth + 1, VISIBLE_ROWS * (UiUtil.lineHeight + 4) + 1);
               } else {
                  g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 20);
               }

               if (this.saveSlots[i].solved) {
                  g.drawString("已破解", this.listOrigin[0] + this.listWidth - 1, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 24);
               } else {
                  g.drawString("*", this.listOrigin[0] + this.listWidth - 3, 3 + this.listOrigin[1] + i * (UiUtil.lineHeight + 4), 24);
               }
            }
         }
      } else {
         // list scrolled so that the selected entry is the last visible row
         g.setColor(180, 180, 0);
         // The highlight stays on the eighth row (index 7).
         g.fillRect(this.listOrigin[0], this.listOrigin[1] + 7 * (UiUtil.lineHeight + 4), this.listWidth, UiUtil.lineHeight + 4);
         g.setColor(0);

         for(int i = 0; i < VISIBLE_ROWS; ++i) {
            g.drawRect(this.listOrigin[0], this.listOrigin[1] + i * (UiUtil.lineHeight + 4), this.listWidth, UiUtil.lineHeight + 4);
            g.drawLine(this.listOrigin[0] + this.columnX, this.listOrigin[1], this.listOrigin[0] + this.columnX, this.listOrigin[1] + (i + 1) * (UiUtil.lineHeight + 4));
         }

         // Every row is shifted up by selectedIndex - 7. With selectedIndex 10 the shift is 3, so
         // entries 3 to 10 fill the window and entry 10 lands on the highlighted row.
         for(int i = 0; i < this.saveSlots.length; ++i) {
            if (this.saveSlots != null) {
               int width = 85;
               int scrollSpeed = 4;
               if (UiUtil.font.stringWidth(this.saveSlots[i].name) > width) {
                  g.setClip(this.listOrigin[0] + 2, this.listOrigin[1], width, VISIBLE_ROWS * (UiUtil.lineHeight + 4) + 1);
                  if (i == this.selectedIndex) {
                     if (this.animTick < 10) {
                        g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + (i - (this.selectedIndex - VISIBLE_ROWS + 1)) * (UiUtil.lineHeight + 4), 20);
                     } else {
                        g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5 - (this.animTick - 10) * scrollSpeed, 3 + this.listOrigin[1] + (i - (this.selectedIndex - VISIBLE_ROWS + 1)) * (UiUtil.lineHeight + 4), 20);
                     }

                     if ((this.animTick - 10) * scrollSpeed > UiUtil.font.stringWidth(this.saveSlots[i].name)) {
                        this.animTick = 0;
                     }
                  } else {
                     g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + (i - (this.selectedIndex - VISIBLE_ROWS + 1)) * (UiUtil.lineHeight + 4), 20);
                  }

                  g.setClip(this.listOrigin[0], this.listOrigin[1], this.listWidth + 1, VISIBLE_ROWS * (UiUtil.lineHeight + 4) + 1);
               } else {
                  g.drawString(this.saveSlots[i].name, this.listOrigin[0] + 5, 3 + this.listOrigin[1] + (i - (this.selectedIndex - VISIBLE_ROWS + 1)) * (UiUtil.lineHeight + 4), 20);
               }

               if (this.saveSlots[i].solved) {
                  g.drawString("已破解", this.listOrigin[0] + this.listWidth - 1, 3 + this.listOrigin[1] + (i - (this.selectedIndex - VISIBLE_ROWS + 1)) * (UiUtil.lineHeight + 4), 24);
               } else {
                  g.drawString("*", this.listOrigin[0] + this.listWidth - 3, 3 + this.listOrigin[1] + (i - (this.selectedIndex - VISIBLE_ROWS + 1)) * (UiUtil.lineHeight + 4), 24);
               }
            }
         }
      }

      // Resets the clip to the whole screen so the labels and overlays are not cut to the table.
      g.setClip(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);
      // The popup replaces this soft-key pair with its own left label.
      if (this.state != this.STATE_POPUP) {
         UiUtil.drawOutlinedText("菜单", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, g);
         UiUtil.drawOutlinedText("返回", UiUtil.screenManager.width - 2 * UiUtil.charWidth - 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, g);
      }

      switch(this.state) {
      // The message state repaints the paper and the background over the table, so only the
      // message remains visible.
      case STATE_MESSAGE:
         UiUtil.fillPaper(g);
         g.drawImage(this.backImage, UiUtil.screenManager.width / 2, UiUtil.screenManager.height / 2, 3);
         g.setColor(16777215);
         if (this.saveCount > 1) {
            UiUtil.drawOutlinedText("该残局已被删除！", UiUtil.screenManager.width / 2, this.messageY, 17, 16777215, 0, g);
         } else {
            UiUtil.drawOutlinedText("至少保留一个残局！", UiUtil.screenManager.width / 2, this.messageY, 17, 16777215, 0, g);
         }

         // Blinks on a 12-tick cycle: shown for ticks 0 to 5, hidden for ticks 6 to 11.
         if (this.animTick / 6 % 2 == 0) {
            UiUtil.drawOutlinedText("按任意键继续", UiUtil.screenManager.width / 2, this.messageY + UiUtil.lineHeight * 4, 17, 16777215, 0, g);
         }
         break;
      case STATE_POPUP:
         if (currentSlot - 1 == 0) {
            g.setColor(244, 233, 188);
         } else if (currentSlot - 1 == 1) {
            g.setColor(244, 233, 188);
         } else if (currentSlot - 1 == 2) {
            g.setColor(244, 233, 188);
         }


         // Fills the popup body behind the framing images.
         g.fillRect(52, 65, 135, 129);
         g.drawImage(this.titleBackImage, 30, 45, 0);
         // Flipped horizontally, with TOP | RIGHT at x 30 + 2w, the mirrored
         // piece spans 30 + w to 30 + 2w, directly right of the unflipped one.
         this.directGraphics.drawImage(this.titleBackImage, 30 + this.titleBackImage.getWidth() * 2, 45, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
         // Mirrored bottom-right piece, placed below the paper at y 45 + paper height + title
         // height.
         this.directGraphics.drawImage(this.titleBackImage, 30 + this.titleBackImage.getWidth() * 2, 45 + this.paperBackImage.getHeight() + this.titleBackImage.getHeight(), Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
         // Mirrored paper panel with its right edge at x 196; the unmirrored one is drawn below at
         // x 42.
         this.directGraphics.drawImage(this.paperBackImage, 196, 65, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
         g.drawImage(this.titleBackImage, 30, 45 + this.paperBackImage.getHeight() + this.titleBackImage.getHeight(), 0);
         g.drawImage(this.paperBackImage, 42, 65, 0);
         // The pointer steps 28 pixels per item from popupY - 8 and bobs 0 to 2 pixels with
         // animTick % 3; for item 0 it sits at y 80 to 82.
         g.drawImage(this.pointerImage, ChessBoardScreen.pointerX, (this.popupIndex + 1) * 28 + this.popupY + this.animTick % 3 - 8, 0);
         // Item text starts at y 60 + 15 + 3 = 78 and steps 28 pixels, the same spacing as the
         // pointer.
         int itemY = this.popupY + 15;
         g.setColor(0);

         for(int i = 0; i < this.popupItems.length; ++i) {
            g.drawString(this.popupItems[i], UiUtil.screenManager.width / 2, itemY + 3 + i * 28, 17);
         }

         UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, g);
      }

   }

   /**
    * Advances animTick and wraps it once it passes 1000: 1001 becomes 0 and then 1, so the value
    * stays small.
    */
   public void update() {
      if (this.animTick > 1000) {
         this.animTick = 0;
      }

      ++this.animTick;
   }
}
