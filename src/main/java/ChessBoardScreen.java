/*
 * Runs one Chinese chess game on a 9-by-10 grid on a MIDP phone screen. It draws the board,
 * pieces, animated highlights and characters with chance dialog lines, and screenState switches it
 * among play, a result animation, a pause menu and an end menu. Player moves go from handleKey
 * through canMove and isLegalMove to movePiece, which updates board.pieces, rebuilds boardGrid
 * with syncBoardGrid, flips board.modified as the turn flag and hands the board to aiThread;
 * drawGameFrame polls that thread during paint and applies its reply the same way. update advances
 * the frame and result counters and leaves play when checkGameOver finds a captured key piece.
 * reset must run before paint or handleKey, since it creates aiThread, random and undoBoard, and
 * loadImages must fill the images paint draws.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The piece tables Copyable.pieceType, pieceSide and pieceIconIndex and the DialogText line tables
 * are read through the implemented interfaces; commandAction does nothing.
 */
public class ChessBoardScreen implements Screen, Copyable, CommandListener, DialogText {
   /**
    * Top-left pixel of the board image. Each grid cell is 21 pixels, so cell (x, y) is drawn at
    * boardX + 2 + 21 * (x - 1); with boardX 25, column 3 lands at 69.
    */
   private int boardX;
   private int boardY;
   private int maxPixelY;
   protected Image smallBackImage;
   protected Image[] pieceImages;
   protected Image[] selectImages;
   protected Image[] targetImages;
   /**
    * Index into board.pieces of the piece picked up for a move, or 32 when none is picked; 32 is
    * also the empty mark in boardGrid.
    */
   protected int selectedIndex;
   // board cells hold a piece index, 32 marks an empty cell
   protected int[][] boardGrid;
   /**
    * Set when the AI's reply is applied; the undo key and reset clear it.
    */
   private boolean undoAvailable;
   /**
    * Square the selected piece was picked up from, copied from selectedCell in selectPiece.
    * canMove uses it as the origin when passed piece 32, and drawGameFrame draws the selection
    * frames there.
    */
   protected Point cursor;
   /**
    * Animation frame indices, advanced once per drawGameFrame and wrapped back to 0 before use:
    * selectFrame runs 0 to 5, targetFrame 0 to 3.
    */
   private int selectFrame;
   private int targetFrame;
   /**
    * Square the player steers with the direction keys, kept inside x 1..9 and y 1..10; with a
    * piece picked up it is the destination offered to canMove.
    */
   protected Point selectedCell;
   protected Point lastCursor;
   /**
    * Current position. Its modified flag doubles as the turn marker: false while the player may
    * pick a piece, true while the AI owes a reply.
    */
   protected Board board;
   /**
    * Static so a game survives leaving for another scene from the pause menu; initGame takes these
    * objects back when hasSavedGame is set.
    */
   private static Point savedCursor;
   private static Board savedBoard;
   /**
    * Snapshot copied in movePiece just before each move made while board.modified is false; undo
    * copies it back, which also drops the AI's reply. Created by reset.
    */
   private static Board undoBoard;
   protected GameLoopThread aiThread;
   /**
    * One of the four state constants below; selects what paint draws, how handleKey reads keys and
    * whether update runs the result timer.
    */
   private byte screenState;
   private final byte statePlaying = 0;
   private final byte stateResult = 1;
   private final byte statePauseMenu = 2;
   private final byte stateEndMenu = 3;
   /**
    * Outcome set through markWon or markLost; picks the banner, the result lines and which
    * end-menu item list applies.
    */
   private boolean gameWon;
   /**
    * Chapter 0, 1 or 2; picks role images, dialog table, dialog-box colour and the progress rule
    * on a win. Other values fall through every chapter branch, leaving the colour unchanged and
    * drawing no dialog.
    */
   public static int chapterIndex;
   private Image blankImage;
   private int[] defaultRoles;
   private Image pointerImage;
   private Image titleBackImage;
   private Image paperBackImage;
   private Image backImage;
   /**
    * Fetched lazily in paint from the first Graphics it receives; drawPaperFrame needs it for
    * flipped drawing, so the menus can be drawn only from within paint.
    */
   DirectGraphics directGraphics;
   private Image spareImageA;
   private Image spareImageB;
   private Image spareImageC;
   private Image winImage;
   private Image loseImage;
   private String[] pauseMenuItems;
   private String[] winMenuItems;
   private String[] loseMenuItems;
   private int menuLeft;
   private int menuTop;
   /**
    * Fixed x of the menu pointer image; its y follows the menu index.
    */
   public static final int pointerX = 170;
   /**
    * Counts update calls, going back to 0 past 100000; drives sprite blinking every 3 frames and
    * the menu pointer's 0..2 pixel bob.
    */
   private int frameCounter;
   private int blinkPhase;
   /**
    * The pause menu wraps around its four items; the end menu clamps to the ends of its list.
    */
   private int pauseMenuIndex;
   private int endMenuIndex;
   /**
    * True while a game is in progress to resume: initGame sets it on a fresh start, update clears
    * it when a game ends, and the pause menu clears it on return to the main menu.
    */
   public static boolean hasSavedGame;
   /**
    * When false, dialog lines set by commitMove are never drawn and do not swallow a key press.
    */
   public static boolean dialogsEnabled;
   /**
    * Record for the current puzzle; it must be set before a win, since markWon writes into it and
    * stores it.
    */
   public static GameInfo gameInfo;
   private Image[] charaImages;
   private Image[] roleImages;
   private int charaX;
   private int roleX;
   /**
    * 0 means no line; 1 to 3 pick row dialogIndex - 1 of the chapter's dialog table and a matching
    * role pose in drawRoleSprites.
    */
   private int dialogIndex;
   /**
    * While true in play, the next key press only hides the line and resets dialogIndex.
    */
   private boolean dialogShowing;
   private Random random;
   private String[][] currentDialog;
   /**
    * Counts update calls in the result state. paint uses resultTimer / 2 as the animation step,
    * and confirm keys act only from step 11, which is count 22.
    */
   private int resultTimer;

   /**
    * Sets layout constants and allocates the image arrays and the 11-by-12 grid: indices 1..9 by
    * 1..10 hold the board, and column 0 receives captured pieces. roleX reads
    * UiUtil.screenManager.width, so the screen manager must exist first. aiThread, random,
    * undoBoard and the board come later from reset.
    */
   protected ChessBoardScreen() {
      this.boardX = 25;
      this.boardY = 25;
      this.pieceImages = new Image[14];
      this.selectImages = new Image[6];
      this.targetImages = new Image[4];
      this.boardGrid = new int[11][12];
      this.undoAvailable = false;
      this.defaultRoles = new int[]{6, 7};
      this.directGraphics = null;
      this.pauseMenuItems = new String[]{"继续游戏", "设置", "帮助", "返回主菜单"};
      this.winMenuItems = new String[]{"新的残局", "返回主菜单"};
      this.loseMenuItems = new String[]{"重新破解", "新的残局", "返回主菜单"};
      this.menuLeft = 25;
      this.menuTop = 50;
      this.frameCounter = 0;
      this.blinkPhase = 0;
      this.endMenuIndex = 0;
      this.charaX = 45;
      this.roleX = UiUtil.screenManager.width - 90;
      this.dialogIndex = 0;
      this.dialogShowing = false;
      this.maxPixelY = 240;
   }

   /**
    * Draws the paper panel behind the menus. The middle is filled with whatever colour the caller
    * set, and the lower corner strip sits at 45 + paper height + strip height, directly under the
    * side strip. With titleBackImage w pixels wide, the right-hand copies end at x = 30 + 2w.
    */
   public void drawPaperFrame(Graphics graphics) {
      graphics.fillRect(52, 65, 135, 129);
      // FLIP_HORIZONTAL lets the right half reuse the left-half images,
      // mirrored and anchored by their right edge.
      this.directGraphics.drawImage(this.titleBackImage, 30 + 2 * this.titleBackImage.getWidth(), 45, Graphics.RIGHT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
      this.directGraphics.drawImage(this.titleBackImage, 30 + 2 * this.titleBackImage.getWidth(), 45 + this.paperBackImage.getHeight() + this.titleBackImage.getHeight(), Graphics.RIGHT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
      this.directGraphics.drawImage(this.paperBackImage, 196, 65, Graphics.RIGHT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
      graphics.drawImage(this.titleBackImage, 30, 45, 0);
      graphics.drawImage(this.titleBackImage, 30, 45 + this.paperBackImage.getHeight() + this.titleBackImage.getHeight(), 0);
      graphics.drawImage(this.paperBackImage, 42, 65, 0);
   }

   /**
    * Paint order matters: background, then the board (which may apply a waiting AI move), then
    * characters, then the overlay for screenState, so overlays cover the board.
    */
   public void paint(Graphics graphics) {
      if (this.directGraphics == null) {
         this.directGraphics = DirectUtils.getDirectGraphics(graphics);
      }

      this.drawBackground(graphics);
      this.drawGameFrame(graphics);
      this.drawRoleSprites(graphics, chapterIndex);
      switch(this.screenState) {
      case statePlaying:
         if (dialogsEnabled && this.dialogShowing) {
            this.drawDialog(graphics, chapterIndex);
         }

         // Left label for key -6, which opens the pause menu; the right label for undo (key -7)
         // shows only while undo is possible. Text is white (16777215 is 0xFFFFFF) with a black
         // outline, anchored top-left (20).
         UiUtil.drawOutlinedText("菜单", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, graphics);
         if (this.undoAvailable) {
            UiUtil.drawOutlinedText("悔棋", UiUtil.screenManager.width - 2 * UiUtil.charWidth - 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, graphics);
         }
         break;
      case stateResult:
         // Result animation by step s = resultTimer / 2. Steps 1..7 show the result dialog, and
         // steps 8..10 slide the banner down with its bottom at 0, 25, 50. From step 11 it sits at
         // 75 and blinks, hidden whenever s % 4 is 0: resultTimer 24 gives s 12, a hidden frame,
         // and 26 gives 13, shown. Step 0 draws nothing.
         if (this.resultTimer / 2 <= 0 || this.resultTimer / 2 > 7) {
            if (this.resultTimer / 2 > 7 && this.resultTimer / 2 < 11) {
               if (this.gameWon) {
                  graphics.drawImage(this.winImage, UiUtil.screenManager.width / 2, 25 * (this.resultTimer / 2 - 8), Graphics.HCENTER | Graphics.BOTTOM);
               } else {
                  graphics.drawImage(this.loseImage, UiUtil.screenManager.width / 2, 25 * (this.resultTimer / 2 - 8), Graphics.HCENTER | Graphics.BOTTOM);
               }
            } else if (this.resultTimer / 2 % 4 != 0) {
               if (this.gameWon) {
                  graphics.drawImage(this.winImage, UiUtil.screenManager.width / 2, 75, Graphics.HCENTER | Graphics.BOTTOM);
               } else {
                  graphics.drawImage(this.loseImage, UiUtil.screenManager.width / 2, 75, Graphics.HCENTER | Graphics.BOTTOM);
               }
            }
         } else {
            this.drawDialogBox(graphics);
         }

         UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, graphics);
         break;
      case statePauseMenu:
         this.drawPauseMenu(graphics);
         UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, graphics);
         break;
      case stateEndMenu:
         this.drawEndMenu(graphics);
         UiUtil.drawOutlinedText("确定", 1, UiUtil.screenManager.height - UiUtil.lineHeight - 1, 20, 16777215, 0, graphics);
      }

   }

   /**
    * Sets the paper fill colour, then draws the panel, the pointer beside item endMenuIndex, and
    * the win or lose item list centred (anchor 17, HCENTER|TOP) 30 pixels apart. The pointer moves
    * 29 pixels per item for a win and 28 for a loss, and bobs by frameCounter % 3.
    */
   private void drawEndMenu(Graphics graphics) {
      if (chapterIndex == 0) {
         graphics.setColor(244, 233, 188);
      } else if (chapterIndex == 1) {
         graphics.setColor(244, 233, 188);
      } else if (chapterIndex == 2) {
         graphics.setColor(244, 233, 188);
      }

      int textTop;
      int i;
      if (this.gameWon) {
         textTop = this.menuTop + 15;
         this.drawPaperFrame(graphics);
         graphics.drawImage(this.pointerImage, pointerX, (this.endMenuIndex + 1) * 29 + this.menuTop + this.frameCounter % 3 - 8, 0);
         graphics.setColor(0);

         for(i = 0; i < this.winMenuItems.length; ++i) {
            graphics.drawString(this.winMenuItems[i], UiUtil.screenManager.width / 2, textTop + 3 + i * 30, 17);
         }
      } else {
         textTop = this.menuTop + 15;
         this.drawPaperFrame(graphics);
         graphics.drawImage(this.pointerImage, pointerX, (this.endMenuIndex + 1) * 28 + this.menuTop + this.frameCounter % 3 - 8, 0);
         graphics.setColor(0);

         for(i = 0; i < this.loseMenuItems.length; ++i) {
            graphics.drawString(this.loseMenuItems[i], UiUtil.screenManager.width / 2, textTop + 3 + i * 30, 17);
         }
      }

   }

   /**
    * Clears the whole screen with the paper colour, which is the same for each chapter, then
    * centres backImage on it.
    */
   private void drawBackground(Graphics graphics) {
      if (chapterIndex == 0) {
         graphics.setColor(244, 233, 188);
      } else if (chapterIndex == 1) {
         graphics.setColor(244, 233, 188);
      } else if (chapterIndex == 2) {
         graphics.setColor(244, 233, 188);
      }

      graphics.fillRect(0, 0, UiUtil.screenManager.width, UiUtil.screenManager.height);
      graphics.drawImage(this.backImage, UiUtil.screenManager.getWidth() >> 1, UiUtil.screenManager.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
   }

   /**
    * Draws the chance line chosen by commitMove and stores the chapter's table in currentDialog.
    * Chapters 0 and 2 use a two-line box from x 60 and chapter 1 a four-line box from x 50; each
    * box's top is height - lines * lineHeight - 52, and text rows are lineHeight + 1 apart.
    */
   private void drawDialog(Graphics graphics, int chapter) {
      int line;
      if (this.dialogIndex == 0) {
         return;
      }

      if (chapter == 0) {
         this.currentDialog = DialogText.dialogLinesTwo;
         this.drawButton(graphics, 60, UiUtil.screenManager.height - 2 * UiUtil.lineHeight - 52, 2 * UiUtil.lineHeight);
         graphics.setColor(0);

         for(line = 0; line < this.currentDialog[this.dialogIndex - 1].length; ++line) {
            graphics.drawString(this.currentDialog[this.dialogIndex - 1][line], 71, 8 + UiUtil.screenManager.height - 2 * UiUtil.lineHeight - 52 + line * (UiUtil.lineHeight + 1), 20);
         }
      } else if (chapter == 1) {
         this.currentDialog = DialogText.dialogLinesFour;
         this.drawButton(graphics, 50, UiUtil.screenManager.height - 4 * UiUtil.lineHeight - 52, 4 * UiUtil.lineHeight);
         graphics.setColor(0);

         for(line = 0; line < this.currentDialog[this.dialogIndex - 1].length; ++line) {
            graphics.drawString(this.currentDialog[this.dialogIndex - 1][line], 60, 5 + UiUtil.screenManager.height - 4 * UiUtil.lineHeight - 52 + line * (UiUtil.lineHeight + 1), 20);
         }
      } else if (chapter == 2) {
         this.currentDialog = DialogText.dialogLinesTwoAlt;
         this.drawButton(graphics, 60, UiUtil.screenManager.height - 2 * UiUtil.lineHeight - 52, 2 * UiUtil.lineHeight);
         graphics.setColor(0);

         for(line = 0; line < this.currentDialog[this.dialogIndex - 1].length; ++line) {
            graphics.drawString(this.currentDialog[this.dialogIndex - 1][line], 72, 8 + UiUtil.screenManager.height - 2 * UiUtil.lineHeight - 52 + line * (UiUtil.lineHeight + 1), 20);
         }
      }

   }

   private void drawRoleSprites(Graphics graphics, int chapter) {
      if (this.frameCounter / 3 % 2 == 0) {
         graphics.drawImage(this.charaImages[0], this.charaX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
      } else {
         graphics.drawImage(this.charaImages[1], this.charaX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
      }

      if (chapter == 0) {
         if (this.dialogIndex == 0) {
            if (this.frameCounter / 3 % 2 == 0) {
               graphics.drawImage(this.roleImages[0], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
            } else {
               graphics.drawImage(this.roleImages[3], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
            }
         } else if (this.dialogIndex == 1) {
            graphics.drawImage(this.roleImages[2], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         } else if (this.dialogIndex == 2) {
            graphics.drawImage(this.roleImages[1], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         } else if (this.dialogIndex == 3) {
            graphics.drawImage(this.roleImages[2], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         }
      } else if (chapter == 1) {
         if (this.dialogIndex == 0) {
            if (this.frameCounter / 3 % 2 == 0) {
               graphics.drawImage(this.roleImages[0], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
            } else {
               graphics.drawImage(this.roleImages[3], this.roleX - 1, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
            }
         } else if (this.dialogIndex == 1) {
            graphics.drawImage(this.roleImages[2], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         } else if (this.dialogIndex == 2) {
            graphics.drawImage(this.roleImages[1], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         } else if (this.dialogIndex == 3) {
            graphics.drawImage(this.roleImages[1], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         }
      } else if (chapter == 2) {
         // Chapter 2 idles with images 2 and 3 and places both by the top of image 2, so frames of
         // differing height share a top edge.
         if (this.dialogIndex == 0) {
            if (this.frameCounter / 3 % 2 == 0) {
               graphics.drawImage(this.roleImages[2], this.roleX, UiUtil.screenManager.height - this.roleImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.drawImage(this.roleImages[3], this.roleX, UiUtil.screenManager.height - this.roleImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
         } else if (this.dialogIndex == 1) {
            graphics.drawImage(this.roleImages[0], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         } else if (this.dialogIndex == 2) {
            graphics.drawImage(this.roleImages[1], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         } else if (this.dialogIndex == 3) {
            graphics.drawImage(this.roleImages[0], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
         }
      }

   }

   /**
    * Draws cells with x and y in 1..10 and skips empty ones; captured pieces sit in column 0 and
    * so are never drawn. Example: a piece at (3, 2) is drawn at (25 + 2 + 42, 25 + 2 + 21) = (69,
    * 48).
    */
   protected void drawBoard(Graphics graphics) {
      graphics.drawImage(this.smallBackImage, this.boardX, this.boardY, Graphics.TOP | Graphics.LEFT);

      for(int row = 1; row < 11; ++row) {
         for(int col = 1; col < 11; ++col) {
            if (this.boardGrid[col][row] != 32) {
               graphics.drawImage(this.pieceImages[Copyable.pieceIconIndex[this.boardGrid[col][row]]], this.boardX + 2 + 21 * (col - 1), this.boardY + 2 + 21 * (row - 1), Graphics.TOP | Graphics.LEFT);
            }
         }
      }

   }

   /**
    * Starts a fresh game with a new Board and the highlight on the bottom-left square (1, 10),
    * unless hasSavedGame says one was left from the pause menu; then the saved board and highlight
    * objects are taken back. Called by reset; no piece is picked up afterwards.
    */
   public void initGame() {
      this.cursor = new Point(0, 0);
      this.lastCursor = new Point(0, 0);
      if (!hasSavedGame) {
         hasSavedGame = true;
         this.selectedCell = new Point(1, 10);
         this.board = new Board();
      } else {
         this.selectedCell = savedCursor;
         this.board = savedBoard;
      }

      this.syncBoardGrid();
      this.selectedIndex = 32;
   }

   /**
    * Rebuilds the square-to-piece index from board.pieces: every cell becomes 32, then each of the
    * 32 pieces writes its index at (posX, posY). It must follow any change to piece positions,
    * since drawBoard and the move checks read boardGrid, not the pieces. Captured pieces have posX
    * 0 and land in column 0.
    */
   public void syncBoardGrid() {
      int i;
      for(i = 0; i < 11; ++i) {
         for(int j = 0; j < 12; ++j) {
            this.boardGrid[i][j] = 32;
         }
      }

      for(i = 0; i < 32; ++i) {
         this.boardGrid[this.board.pieces[i].posX][this.board.pieces[i].posY] = i;
      }

   }

   /**
    * Key codes: -1/50, -2/56, -3/52 and -4/54 are up, down, left and right; -5 and 53 confirm; -6
    * and -7 are the left and right soft keys. Each screenState reads them differently.
    */
   public void handleKey(int keyCode) {
      switch(this.screenState) {
      case statePlaying:
         // A showing dialog line consumes the key, whatever it is, before any move or menu action.
         if (dialogsEnabled && this.dialogShowing) {
            this.dialogShowing = false;
            this.dialogIndex = 0;
            break;
         }

         switch(keyCode) {
         // Undo works once and becomes available again only after the AI has replied.
         // A reply still being searched is cancelled.
         case -7:
            if (this.undoAvailable) {
               this.board.copyFrom(undoBoard);
               this.undoAvailable = false;
               this.aiThread.thinking = false;
               this.syncBoardGrid();
            }
            break;
         case -6:
            this.screenState = this.statePauseMenu;
            break;
         // With a piece picked up, confirm moves it to selectedCell if canMove allows, else drops
         // the selection. With none, a piece is picked up only while board.modified is false, so
         // not while the AI owes a reply, and selectPiece also rejects pieces of the wrong side.
         case -5:
         case 53:
            if (this.selectedIndex != 32) {
               // Passing selectedIndex rather than 32 makes canMove take the origin from the
               // piece's stored position instead of from cursor.
               if (this.canMove(this.selectedIndex, this.selectedCell.posX, this.selectedCell.posY)) {
                  this.commitMove(this.selectedCell.posX, this.selectedCell.posY);
               } else {
                  this.selectedIndex = 32;
               }
            } else if (this.selectedIndex == 32 && !this.board.modified) {
               this.selectPiece(this.boardGrid[this.selectedCell.posX][this.selectedCell.posY]);
            }
            break;
         case -4:
         case 54:
            if (this.selectedCell.posX < 9) {
               ++this.selectedCell.posX;
            }
            break;
         case -3:
         case 52:
            if (this.selectedCell.posX > 1) {
               --this.selectedCell.posX;
            }
            break;
         case -2:
         case 56:
            if (this.selectedCell.posY < 10) {
               ++this.selectedCell.posY;
            }
            break;
         case -1:
         case 50:
            if (this.selectedCell.posY > 1) {
               --this.selectedCell.posY;
            }
         }
         break;
      case stateResult:
         // Confirm keys act only once the banner has settled at step 11. Earlier, any key sets
         // resultTimer to 24 (step 12) and skips the rest of the animation.
         if (this.resultTimer / 2 >= 11) {
            if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
               // A loss goes straight to the end menu; a win first checks chapter progress below.
               if (!this.gameWon) {
                  GameLoopThread.running = false;
                  this.screenState = this.stateEndMenu;
                  break;
               }

               // The progress lookups run inside a try: a RuntimeException is printed and leaves
               // the screen in the result state, so the next confirm tries again.
               try {
                  int solvedCount = UiUtil.saves.countSolved(chapterIndex);
                  System.out.println("num :" + solvedCount);
                  // If countSolved reports 3 or more for this chapter, a win saves the next chapter
                  // and leaves for scene 10. Chapter 2 repeats itself, and chapter 0 goes to 2
                  // when the saved chapter is 2. Otherwise play falls through to the end menu.
                  if (solvedCount >= 3) {
                     int nextChapter = chapterIndex + 1;
                     if (chapterIndex == 2) {
                        nextChapter = 2;
                     }

                     if (chapterIndex == 0 && UiUtil.saves.getChapter() == 2) {
                        nextChapter = 2;
                     }

                     UiUtil.saves.saveProgress(false, nextChapter);
                     GameLoopThread.running = false;
                     UiUtil.screenManager.switchScene((byte)10);
                     break;
                  }

                  GameLoopThread.running = false;
                  this.screenState = this.stateEndMenu;
               } catch (RuntimeException e) {
                  e.printStackTrace();
               }
            }
         } else {
            this.resultTimer = 24;
         }
         break;
      case statePauseMenu:
         switch(keyCode) {
         case -6:
         case -5:
         case 53:
            // Item 0 resumes play. Items 1 and 2 store the board and highlight in the static
            // fields and leave for scenes 6 and 7, so initGame resumes this game on return. Item 3
            // clears hasSavedGame and leaves for scene 1, so the next game starts fresh.
            // GameLoopThread.running is cleared before each scene switch.
            if (this.pauseMenuIndex == 0) {
               this.screenState = this.statePlaying;
            } else if (this.pauseMenuIndex == 1) {
               savedBoard = this.board;
               savedCursor = this.selectedCell;
               GameLoopThread.running = false;
               UiUtil.screenManager.switchScene((byte)6);
            } else if (this.pauseMenuIndex == 2) {
               savedBoard = this.board;
               savedCursor = this.selectedCell;
               GameLoopThread.running = false;
               UiUtil.screenManager.switchScene((byte)7);
            } else if (this.pauseMenuIndex == 3) {
               hasSavedGame = false;
               GameLoopThread.running = false;
               UiUtil.screenManager.switchScene((byte)1);
            }
            break;
         // Up and down wrap: down from item 3 goes to 0, and up from 0 goes to 3.
         case -2:
         case 56:
            ++this.pauseMenuIndex;
            if (this.pauseMenuIndex > 3) {
               this.pauseMenuIndex = 0;
            }
            break;
         case -1:
         case 50:
            --this.pauseMenuIndex;
            if (this.pauseMenuIndex < 0) {
               this.pauseMenuIndex = 3;
            }
         }
         break;
      case stateEndMenu:
         // Down keys skip this block and reach the clamped increment after it; up clamps at 0;
         // confirm acts on the chosen item.
         if (keyCode != -2 && keyCode != 56) {
            if (keyCode == -1 || keyCode == 50) {
               --this.endMenuIndex;
               if (this.endMenuIndex < 0) {
                  this.endMenuIndex = 0;
               }
            } else if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
               // Win items: 0 leaves for scene 3, 1 for scene 1. Loss items: 0 calls reset to play
               // again in this screen, and since update cleared hasSavedGame, initGame builds a
               // new Board; 1 leaves for scene 3 and 2 for scene 1. Music stops after any confirm.
               if (this.gameWon) {
                  if (this.endMenuIndex == 0) {
                     GameLoopThread.running = false;
                     UiUtil.screenManager.switchScene((byte)3);
                  } else if (this.endMenuIndex == 1) {
                     GameLoopThread.running = false;
                     UiUtil.screenManager.switchScene((byte)1);
                  }

                  UiUtil.sound.stop();
               } else {
                  if (this.endMenuIndex == 0) {
                     this.reset();
                  } else if (this.endMenuIndex == 1) {
                     GameLoopThread.running = false;
                     UiUtil.screenManager.switchScene((byte)3);
                  } else if (this.endMenuIndex == 2) {
                     GameLoopThread.running = false;
                     UiUtil.screenManager.switchScene((byte)1);
                  }

                  UiUtil.sound.stop();
               }
            }
            break;
         }

         // Down moves to the next item but stops at the last one of whichever list applies, so
         // index 1 for a win and 2 for a loss.
         ++this.endMenuIndex;
         if (this.gameWon) {
            if (this.endMenuIndex > this.winMenuItems.length - 1) {
               this.endMenuIndex = this.winMenuItems.length - 1;
            }
         } else if (this.endMenuIndex > this.loseMenuItems.length - 1) {
            this.endMenuIndex = this.loseMenuItems.length - 1;
         }
      }

   }

   /**
    * Draws the board, applies any AI reply, then the highlights. board.modified is forced true
    * before applyMove, so movePiece takes no undo snapshot and, by flipping the flag, hands the
    * turn back to the player without resending the board to aiThread.
    */
   public void drawGameFrame(Graphics graphics) {
      this.drawBoard(graphics);
      IntTriple move;
      if (this.aiThread.moveReady) {
         move = this.aiThread.findMove(this.board);
         if (move != null) {
            this.board.modified = true;
            this.applyMove(move);
            this.undoAvailable = true;
         }
      }

      // With a piece picked up, the target animation marks selectedCell, 2 pixels further in, and
      // the selection frames stay on the origin square in cursor; otherwise the selection frames
      // follow selectedCell.
      if (this.selectedIndex != 32) {
         if (this.targetFrame > 3) {
            this.targetFrame = 0;
         }

         graphics.drawImage(this.targetImages[this.targetFrame], this.boardX + 2 + 2 + 21 * (this.selectedCell.posX - 1), this.boardY + 2 + 2 + 21 * (this.selectedCell.posY - 1), Graphics.TOP | Graphics.LEFT);
         ++this.targetFrame;
         if (this.selectFrame > 5) {
            this.selectFrame = 0;
         }

         graphics.drawImage(this.selectImages[this.selectFrame], this.boardX + 2 + 21 * (this.cursor.posX - 1), this.boardY + 2 + 21 * (this.cursor.posY - 1), Graphics.TOP | Graphics.LEFT);
         ++this.selectFrame;
      } else {
         if (this.selectFrame > 5) {
            this.selectFrame = 0;
         }

         graphics.drawImage(this.selectImages[this.selectFrame], this.boardX + 2 + 21 * (this.selectedCell.posX - 1), this.boardY + 2 + 21 * (this.selectedCell.posY - 1), Graphics.TOP | Graphics.LEFT);
         ++this.selectFrame;
      }

   }

   /**
    * Looks at the pieces at indices 0 and 16 (side * 16). Either one counts only while it is not
    * the piece currently picked up. If piece 16 is gone the game is won, otherwise lost, and
    * either way the loop flag is cleared, the outcome recorded and the matching track played.
    * Returns false when the game is over, true while play goes on.
    */
   public boolean checkGameOver() {
      for(int side = 0; side < 2; ++side) {
         // a king with posX 0 has been captured
         if (this.board.pieces[side * 16].posX == 0 && this.selectedIndex != side * 16) {
            if (this.board.pieces[16].posX == 0) {
               GameLoopThread.running = false;
               this.markWon();
               UiUtil.sound.loadTrack("win.mid");
               UiUtil.sound.play();
               return false;
            }

            GameLoopThread.running = false;
            this.markLost();
            UiUtil.sound.loadTrack("lose.mid");
            UiUtil.sound.play();
            return false;
         }
      }

      return true;
   }

   /**
    * Records the win in gameInfo and stores it through UiUtil.saves at once, before the player
    * confirms anything.
    */
   public void markWon() {
      this.gameWon = true;
      gameInfo.solved = true;
      UiUtil.saves.storeGameInfo(gameInfo);
   }

   public void markLost() {
      this.gameWon = false;
   }

   /**
    * Maps board.modified to the side number selectPiece accepts: false gives side 0, true side 1.
    */
   private int boolToInt(boolean value) {
      if (!value) {
         return 0;
      }

      return 1;
   }

   /**
    * Refuses any move once checkGameOver reports an ended game, and that call also triggers its
    * end-of-game effects. Piece 32 means the picked-up piece moving from cursor; any other index
    * moves from its stored position and is refused if captured. A move onto its own origin is
    * refused, then isLegalMove decides on the current boardGrid.
    */
   public boolean canMove(int piece, int toX, int toY) {
      if (!this.checkGameOver()) {
         return false;
      } else {
         int fromX;
         int fromY;
         if (piece == 32) {
            if (this.cursor.posX == toX && this.cursor.posY == toY) {
               return false;
            }

            piece = this.selectedIndex;
            fromX = this.cursor.posX;
            fromY = this.cursor.posY;
         } else {
            if (this.board.pieces[piece].posX == 0) {
               return false;
            }

            if (this.board.pieces[piece].posX == toX && this.board.pieces[piece].posY == toY) {
               return false;
            }

            fromX = this.board.pieces[piece].posX;
            fromY = this.board.pieces[piece].posY;
         }

         if (!this.isLegalMove(this.boardGrid, piece, fromX, fromY, toX, toY)) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * First filter on the destination square by piece type; off-board squares fail. Type 0 keeps to
    * x 4..6, y 8..10 and type 7 to x 4..6, y 1..3. Types 1 and 8 keep to five points, types 2 and
    * 9 to seven points on their own half, and types 6 and 13 are limited by row and file; types 3,
    * 4, 5, 10, 11 and 12 may use any square. Example: type 2 may go to (5, 8) but not to (5, 4).
    */
   private boolean isValidSquare(int type, int x, int y) {
      if (x < 1 || x > 9 || y < 1 || y > 10) {
         return false;
      }
      switch(type) {
      case 0:
         if (x > 6 || x < 4 || y < 8) {
            return false;
         }
         break;
      // The five allowed points are (4, 8), (6, 8), (4, 10), (6, 10) and the centre (5, 9).
      case 1:
         if (x != 4 || y != 10 && y != 8) {
            if (x != 5 || y != 9) {
               if (x != 6 || y != 10 && y != 8) {
                  return false;
               }
            }
         }
         break;
      case 2:
         // These three points break out to the final return true, the same result as the four
         // tested below.
         if (x == 1 && y == 8 || x == 3 && y == 10 || x == 3 && y == 6) {
            break;
         }

         if (x == 5 && y == 8) {
            return true;
         }

         if (x == 7 && y == 10) {
            return true;
         }

         if (x == 7 && y == 6) {
            return true;
         }

         if (x == 9 && y == 8) {
            return true;
         }

         return false;
      case 8:
         if (x != 4 || y != 1 && y != 3) {
            if (x != 5 || y != 2) {
               if (x != 6 || y != 1 && y != 3) {
                  return false;
               }
            }
         }
         break;
      case 9:
         if (x == 1 && y == 3 || x == 3 && y == 1 || x == 3 && y == 5) {
            break;
         }

         if (x == 5 && y == 3) {
            return true;
         }

         if (x == 7 && y == 1) {
            return true;
         }

         if (x == 7 && y == 5) {
            return true;
         }

         if (x == 9 && y == 3) {
            return true;
         }

         return false;
      case 3:
      case 4:
      case 5:
      case 10:
      case 11:
      case 12:
      default:
         break;
      // Type 6 never reaches rows 8..10 and in rows 6 and 7 keeps to odd files; from row 5 up any
      // file is allowed. Example: (4, 7) fails and (4, 5) passes. Type 13 mirrors this from the
      // top.
      case 6:
         if (y > 7) {
            return false;
         }

         if (y > 5 && x % 2 == 0) {
            return false;
         }
         break;
      case 7:
         if (x > 6 || x < 4 || y > 3) {
            return false;
         }
         break;
      case 13:
         if (y < 4) {
            return false;
         }

         if (y < 6 && x % 2 == 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Checks a single move against grid: first the destination square by type, then capture of an
    * own piece, then the movement pattern of the piece's type. Types 0..6 and 7..13 pair up and
    * share movement rules, except 6 and 13, which move in opposite directions.
    */
   public boolean isLegalMove(int[][] grid, int piece, int fromX, int fromY, int toX, int toY) {
      int legX = 0;
      int legY = 0;
      if (!this.isValidSquare(Copyable.pieceType[piece], toX, toY)) {
         // A destination outside the square rules fails unless a king (type 0 or 7) is taking the
         // other king, which is checked next.
         if (Copyable.pieceType[piece] != 0 && Copyable.pieceType[piece] != 7) {
            return false;
         }

         // a king may take the other king across an open file
         if (Copyable.pieceType[piece] == 0 && Copyable.pieceType[grid[toX][toY]] == 7) {
            boolean facing = false;

            // Walks the mover's own file upward toward y 1 from the square above it. The first
            // piece met decides, and the move stands only if that piece is type 7; an empty file
            // falls to the return false below.
            for(int y = fromY - 1; y > 0; --y) {
               if (grid[fromX][y] != 32) {
                  if (Copyable.pieceType[grid[fromX][y]] == 7) {
                     facing = true;
                  }

                  return facing;
               }
            }
         } else if (Copyable.pieceType[grid[toX][toY]] == 0) {
            // Mirror case for a type 7 mover: the walk goes down its file toward y 10 and must
            // first meet type 0.
            boolean facing = false;

            for(int y = fromY + 1; y < 11; ++y) {
               if (grid[fromX][y] != 32) {
                  if (Copyable.pieceType[grid[fromX][y]] == 0) {
                     facing = true;
                  }

                  return facing;
               }
            }
         }

         return false;
      } else {
         // A destination held by a piece of the mover's own side is refused; empty (32) or enemy
         // squares go on to the pattern check.
         if (Copyable.pieceSide[piece] == 0) {
            if (grid[toX][toY] != 32 && Copyable.pieceSide[grid[toX][toY]] == 0) {
               return false;
            }
         } else if (Copyable.pieceSide[piece] == 1 && grid[toX][toY] != 32 && Copyable.pieceSide[grid[toX][toY]] == 1) {
            return false;
         }

         switch(Copyable.pieceType[piece]) {
         // Kings: one orthogonal step, |dx| + |dy| at most 1.
         case 0:
         case 7:
            if (Math.abs(fromY - toY) + Math.abs(toX - fromX) > 1) {
               return false;
            }
            break;
         // One step in any direction, diagonal included; the square rule above narrows it to the
         // five points, so from (4, 10) only (5, 9) is reachable.
         case 1:
         case 8:
            if (Math.abs(fromY - toY) > 1 || Math.abs(toX - fromX) > 1) {
               return false;
            }
            break;
         // Exactly two squares diagonally with the midpoint empty: (3, 10) to (5, 8) needs (4, 9)
         // free.
         case 2:
         case 9:
            if (Math.abs(fromX - toX) != 2 || Math.abs(fromY - toY) != 2) {
               return false;
            }

            if (grid[(fromX + toX) / 2][(fromY + toY) / 2] != 32) {
               return false;
            }
            break;
         // An L-shaped jump of 1 by 2. The leg is the square next to the origin in the two-square
         // direction, and it must be empty. Example: (2, 10) to (3, 8) has fromY - toY = 2, so the
         // leg is (2, 9).
         case 3:
         case 10:
            if (Math.abs(toX - fromX) == 1 && Math.abs(toY - fromY) == 2 || Math.abs(toX - fromX) == 2 && Math.abs(toY - fromY) == 1) {
               if (toX - fromX == 2) {
                  legX = fromX + 1;
                  legY = fromY;
               } else if (fromX - toX == 2) {
                  legX = fromX - 1;
                  legY = fromY;
               } else if (toY - fromY == 2) {
                  legX = fromX;
                  legY = fromY + 1;
               } else if (fromY - toY == 2) {
                  legX = fromX;
                  legY = fromY - 1;
               }

               if (grid[legX][legY] != 32) {
                  return false;
               }
               break;
            }

            return false;
         // Straight line along a row or file, with every square strictly between the ends empty.
         case 4:
         case 11:
            if (fromY != toY && fromX != toX) {
               return false;
            }

            if (fromY == toY) {
               if (fromX < toX) {
                  for(int x = fromX + 1; x < toX; ++x) {
                     if (grid[x][fromY] != 32) {
                        return false;
                     }
                  }
                  break;
               } else {
                  for(int x = toX + 1; x < fromX; ++x) {
                     if (grid[x][fromY] != 32) {
                        return false;
                     }
                  }
                  break;
               }
            } else if (fromY < toY) {
               for(int y = fromY + 1; y < toY; ++y) {
                  if (grid[fromX][y] != 32) {
                     return false;
                  }
               }
               break;
            } else {
               for(int y = toY + 1; y < fromY; ++y) {
                  if (grid[fromX][y] != 32) {
                     return false;
                  }
               }
            }
            break;
         // Straight line; a move to an empty square needs a clear path, as for types 4 and 11.
         // Capture example: (2, 8) taking at (2, 3) counts the occupied squares at y 4..7 and
         // passes only if there is exactly one.
         case 5:
         case 12:
            if (fromY != toY && fromX != toX) {
               return false;
            }

            if (grid[toX][toY] != 32) {
               // a capture must jump exactly one piece
               int screens = 0;
               if (fromY == toY) {
                  if (fromX < toX) {
                     for(int x = fromX + 1; x < toX; ++x) {
                        if (grid[x][fromY] != 32) {
                           ++screens;
                        }
                     }

                     if (screens != 1) {
                        return false;
                     }
                     break;
                  } else {
                     for(int x = toX + 1; x < fromX; ++x) {
                        if (grid[x][fromY] != 32) {
                           ++screens;
                        }
                     }

                     if (screens != 1) {
                        return false;
                     }
                     break;
                  }
               } else if (fromY < toY) {
                  for(int y = fromY + 1; y < toY; ++y) {
                     if (grid[fromX][y] != 32) {
                        ++screens;
                     }
                  }

                  if (screens != 1) {
                     return false;
                  }
                  break;
               } else {
                  for(int y = toY + 1; y < fromY; ++y) {
                     if (grid[fromX][y] != 32) {
                        ++screens;
                     }
                  }

                  if (screens != 1) {
                     return false;
                  }
                  break;
               }
            } else if (fromY == toY) {
               if (fromX < toX) {
                  for(int x = fromX + 1; x < toX; ++x) {
                     if (grid[x][fromY] != 32) {
                        return false;
                     }
                  }
                  break;
               } else {
                  for(int x = toX + 1; x < fromX; ++x) {
                     if (grid[x][fromY] != 32) {
                        return false;
                     }
                  }
                  break;
               }
            } else if (fromY < toY) {
               for(int y = fromY + 1; y < toY; ++y) {
                  if (grid[fromX][y] != 32) {
                     return false;
                  }
               }
               break;
            } else {
               for(int y = toY + 1; y < fromY; ++y) {
                  if (grid[fromX][y] != 32) {
                     return false;
                  }
               }
            }
            break;
         // Type 6 moves one step toward lower y or sideways, never back: fromY - toY + |dx| is at
         // most 1. The square rule limits sideways steps further: (3, 7) to (4, 7) fails there,
         // while (3, 5) to (4, 5) passes.
         case 6:
            if (toY > fromY) {
               return false;
            }

            if (fromY - toY + Math.abs(toX - fromX) > 1) {
               return false;
            }
            break;
         // Type 13 follows the same rule toward higher y.
         case 13:
            if (toY < fromY) {
               return false;
            }

            if (toY - fromY + Math.abs(toX - fromX) > 1) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * The IntTriple carries piece index, target x and target y, in that order.
    */
   public boolean applyMove(IntTriple move) {
      return this.movePiece(move.first, move.second, move.third);
   }

   /**
    * Moves without checking legality. It snapshots undoBoard before a move made while
    * board.modified is false, marks any piece on the target captured by setting its posX to 0,
    * places the mover and rebuilds the grid. Flipping board.modified passes the turn, and when the
    * flag becomes true the board goes to aiThread; thinking is cleared here and set again only by
    * that send. Always returns true. undoBoard must exist, so reset must have run.
    */
   public boolean movePiece(int piece, int toX, int toY) {
      if (!this.board.modified) {
         undoBoard.copyFrom(this.board);
      }

      // The capture happens before placing because the grid still maps the target square to its
      // old occupant at this point.
      if (this.boardGrid[toX][toY] != 32) {
         this.board.pieces[this.boardGrid[toX][toY]].posX = 0;
      }

      this.board.pieces[piece].posX = toX;
      this.board.pieces[piece].posY = toY;
      this.syncBoardGrid();
      this.board.modified = !this.board.modified;
      this.aiThread.thinking = false;
      if (this.board.modified) {
         this.sendBoardToAi();
      }

      return true;
   }

   /**
    * Picks up pieceIndex only if its side equals the turn number from board.modified, and records
    * selectedCell in cursor as the move's origin; otherwise nothing changes.
    */
   public void selectPiece(int pieceIndex) {
      if (Copyable.pieceSide[pieceIndex] == this.boolToInt(this.board.modified)) {
         this.cursor.posX = this.selectedCell.posX;
         this.cursor.posY = this.selectedCell.posY;
         this.selectedIndex = pieceIndex;
      }
   }

   /**
    * Before moving, a random value 0..4 is drawn. Values 0 to 3 become dialogIndex with
    * dialogShowing set, while 4 becomes 0 and leaves dialogShowing as it was. Then the picked-up
    * piece moves to (toX, toY) and the selection is cleared.
    */
   public void commitMove(int toX, int toY) {
      this.dialogIndex = Math.abs(this.random.nextInt()) % 5;
      if (this.dialogIndex >= 0 && this.dialogIndex <= 3) {
         this.dialogShowing = true;
      } else if (this.dialogIndex == 4) {
         this.dialogIndex = 0;
      }

      this.movePiece(this.selectedIndex, toX, toY);
      this.selectedIndex = 32;
   }

   /**
    * Hands the board to the thread and then raises thinking; movePiece calls this only when
    * board.modified has just become true.
    */
   public void sendBoardToAi() {
      this.aiThread.setBoard(this.board);
      this.aiThread.thinking = true;
   }

   public void commandAction(Command command, Displayable displayable) {
   }

   /**
    * Starts or restarts play. It clears timers, undo, dialog and menu state, returns to
    * statePlaying and sets GameLoopThread.running before creating the new thread. Then it runs
    * initGame, makes a fresh undoBoard, and starts the thread only after that.
    */
   public void reset() {
      this.resultTimer = 0;
      this.undoAvailable = false;
      this.dialogIndex = 0;
      this.dialogShowing = false;
      this.random = new Random();
      this.pauseMenuIndex = 0;
      this.endMenuIndex = 0;
      this.gameWon = false;
      this.screenState = this.statePlaying;
      GameLoopThread.running = true;
      this.aiThread = new GameLoopThread();
      this.initGame();
      undoBoard = new Board();
      this.aiThread.start();
   }

   /**
    * Draws a rounded box in the chapter colour with a black outline. Its width is screen width - 2
    * * (x - 10), so the box spans x to width - x + 20; with width 240 and x 50 it is 160 wide and
    * ends at 210.
    */
   private void drawButton(Graphics graphics, int x, int y, int height) {
      if (chapterIndex == 0) {
         graphics.setColor(255, 168, 1);
      } else if (chapterIndex == 1) {
         graphics.setColor(236, 2, 160);
      } else if (chapterIndex == 2) {
         graphics.setColor(0, 103, 220);
      }

      graphics.fillRoundRect(x, y, UiUtil.screenManager.width - 2 * (x - 10), height, 8, 8);
      graphics.setColor(0);
      graphics.drawRoundRect(x, y, UiUtil.screenManager.width - 2 * (x - 10), height, 8, 8);
   }

   /**
    * Result dialog for steps 1..7 of the result animation: a four-line box with the chapter's win
    * or lose lines, and the role in pose 1 for a win or pose 0 for a loss.
    */
   private void drawDialogBox(Graphics graphics) {
      int i;
      if (this.gameWon) {
         this.drawButton(graphics, 50, UiUtil.screenManager.height - 4 * UiUtil.lineHeight - 52, 4 * UiUtil.lineHeight);
         graphics.setColor(0);

         for(i = 0; i < DialogText.winLines[chapterIndex].length; ++i) {
            graphics.drawString(DialogText.winLines[chapterIndex][i], 60, 5 + UiUtil.screenManager.height - 4 * UiUtil.lineHeight - 52 + i * (UiUtil.lineHeight + 1), 20);
         }

         graphics.drawImage(this.roleImages[1], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
      } else {
         this.drawButton(graphics, 50, UiUtil.screenManager.height - 4 * UiUtil.lineHeight - 52, 4 * UiUtil.lineHeight);
         graphics.setColor(0);

         for(i = 0; i < DialogText.loseLines[chapterIndex].length; ++i) {
            graphics.drawString(DialogText.loseLines[chapterIndex][i], 60, 5 + UiUtil.screenManager.height - 4 * UiUtil.lineHeight - 52 + i * (UiUtil.lineHeight + 1), 20);
         }

         graphics.drawImage(this.roleImages[0], this.roleX, UiUtil.screenManager.height, Graphics.LEFT | Graphics.BOTTOM);
      }

   }

   /**
    * Called once per frame. It advances frameCounter and, in play, asks checkGameOver; when the
    * game has ended it switches to the result state and clears hasSavedGame, so the next initGame
    * starts fresh. In the result state resultTimer counts up, and past 1000 it goes back to 0 and
    * the animation restarts.
    */
   public void update() {
      if (this.frameCounter > 100000) {
         this.frameCounter = 0;
      }

      ++this.frameCounter;
      this.blinkPhase = this.frameCounter / 3;
      if (this.screenState == this.statePlaying && !this.checkGameOver()) {
         this.screenState = this.stateResult;
         hasSavedGame = false;
      }

      switch(this.screenState) {
      case stateResult:
         ++this.resultTimer;
         if (this.resultTimer > 1000) {
            this.resultTimer = 0;
         }
         break;
      default:
      }
   }

   /**
    * Pointer and paper images for the menus; a failure is ignored and leaves the failing image and
    * any after it null.
    */
   private void loadFixedImages() {
      try {
         this.pointerImage = Image.createImage("/img/pointer.png");
         this.titleBackImage = Image.createImage("/img/titleback.png");
         this.paperBackImage = Image.createImage("/img/paperback.png");
      } catch (Exception e) {
      }

   }

   /**
    * Pause menu: the same panel and centred items as the end menu, with the pointer moving 28
    * pixels per item.
    */
   private void drawPauseMenu(Graphics graphics) {
      int textTop;
      if (chapterIndex == 0) {
         graphics.setColor(244, 233, 188);
      } else if (chapterIndex == 1) {
         graphics.setColor(244, 233, 188);
      } else if (chapterIndex == 2) {
         graphics.setColor(244, 233, 188);
      }

      textTop = this.menuTop + 15;
      this.drawPaperFrame(graphics);
      graphics.drawImage(this.pointerImage, pointerX, (this.pauseMenuIndex + 1) * 28 + this.menuTop + this.frameCounter % 3 - 8, 0);
      graphics.setColor(0);

      for(int i = 0; i < this.pauseMenuItems.length; ++i) {
         graphics.drawString(this.pauseMenuItems[i], UiUtil.screenManager.width / 2, textTop + 3 + i * 30, 17);
      }

   }

   /**
    * Loads everything paint needs for the current chapterIndex. Slots 0..6 take the red_ files and
    * 7..13 the black_ files, reached through Copyable.pieceIconIndex. targetImages[3] reuses [1],
    * so the target animation runs 0, 1, 2, 1. An IOException stops loading at that point and
    * leaves later slots null.
    */
   public void loadImages() {
      try {
         this.loadBackImage(chapterIndex);
         this.loadRoleImages(chapterIndex);
         this.winImage = Image.createImage("/img/win.png");
         this.loseImage = Image.createImage("/img/lose.png");
         this.smallBackImage = Image.createImage("/res/backSmall.png");
         this.pieceImages[11] = Image.createImage("/res/black_j.png");
         this.pieceImages[7] = Image.createImage("/res/black_k.png");
         this.pieceImages[10] = Image.createImage("/res/black_m.png");
         this.pieceImages[12] = Image.createImage("/res/black_p.png");
         this.pieceImages[8] = Image.createImage("/res/black_s.png");
         this.pieceImages[9] = Image.createImage("/res/black_x.png");
         this.pieceImages[13] = Image.createImage("/res/black_z.png");
         this.pieceImages[4] = Image.createImage("/res/red_j.png");
         this.pieceImages[0] = Image.createImage("/res/red_k.png");
         this.pieceImages[3] = Image.createImage("/res/red_m.png");
         this.pieceImages[5] = Image.createImage("/res/red_p.png");
         this.pieceImages[1] = Image.createImage("/res/red_s.png");
         this.pieceImages[2] = Image.createImage("/res/red_x.png");
         this.pieceImages[6] = Image.createImage("/res/red_z.png");
         this.selectImages[0] = Image.createImage("/res/select_0.png");
         this.selectImages[1] = Image.createImage("/res/select_1.png");
         this.selectImages[2] = Image.createImage("/res/select_2.png");
         this.selectImages[3] = Image.createImage("/res/select_3.png");
         this.selectImages[4] = Image.createImage("/res/select_4.png");
         this.selectImages[5] = Image.createImage("/res/select_5.png");
         this.targetImages[0] = Image.createImage("/res/to_0.png");
         this.targetImages[1] = Image.createImage("/res/to_1.png");
         this.targetImages[2] = Image.createImage("/res/to_2.png");
         this.targetImages[3] = this.targetImages[1];
         this.loadFixedImages();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Allocates fresh arrays, dropping earlier images. Role file names carry the chapter number:
    * chapter 1 reads /img/role1_0.png through role1_3.png.
    */
   private void loadRoleImages(int chapter) {
      System.out.println("id : " + chapter);

      try {
         this.charaImages = new Image[2];
         this.roleImages = new Image[4];
         this.charaImages[0] = Image.createImage("/img/chara_0.png");
         this.charaImages[1] = Image.createImage("/img/chara_1.png");
         this.roleImages[0] = Image.createImage("/img/role" + chapter + "_0.png");
         this.roleImages[1] = Image.createImage("/img/role" + chapter + "_1.png");
         this.roleImages[2] = Image.createImage("/img/role" + chapter + "_2.png");
         this.roleImages[3] = Image.createImage("/img/role" + chapter + "_3.png");
      } catch (IOException e) {
         System.out.println("loadDialog img is error");
         e.printStackTrace();
      }

   }

   /**
    * Nulls the image references but keeps the arrays, then drops aiThread. An exception, such as
    * from an array never loaded, is printed and skips the rest of the clearing, but aiThread is
    * still dropped.
    */
   public void releaseImages() {
      try {
         this.clearImages(this.charaImages);
         this.clearImages(this.roleImages);
         this.winImage = null;
         this.loseImage = null;
         this.smallBackImage = null;
         this.clearImages(this.pieceImages);
         this.clearImages(this.selectImages);
         this.clearImages(this.targetImages);
         this.pointerImage = null;
         this.titleBackImage = null;
         this.paperBackImage = null;
      } catch (Exception e) {
         System.out.println("gameshow imgFree error!!!");
         e.printStackTrace();
      }

      this.aiThread = null;
   }

   /**
    * Empties every slot but keeps the array and its length, so loadImages can fill the same arrays
    * again.
    */
   private void clearImages(Image[] images) {
      for(int i = 0; i < images.length; ++i) {
         images[i] = null;
      }
   }

   /**
    * Loads the same image whatever the chapter; a failure is printed and leaves backImage as it
    * was.
    */
   public void loadBackImage(int chapter) {
      try {
         this.backImage = Image.createImage("/img/back.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   static {
      // Defaults: chapter 0, with dialogs on until other code changes them.
      chapterIndex = 0;
      dialogsEnabled = true;
   }
}
