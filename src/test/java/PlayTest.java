/*
 * Plays endgames on the board screen with key presses and checks its private screenState and
 * flags. The tests cover a win, which cells can be selected, the computer's reply and undo, a loss
 * when the reply takes the red king, character lines and the pause menu. The screenState values
 * seen are 0 in play, 1 for the result, 2 for the pause menu and 3 for the end menu. Character
 * lines are turned off before every test so that no line waits on a key, except in the one test
 * that turns them back on.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class PlayTest extends Phone {
   @Before
   public void noDialogs() {
      ChessBoardScreen.dialogsEnabled = false;
   }

   private static int state() throws Exception {
      // The field is a Byte; it is unboxed to int so that it compares with the int literals in the
      // asserts.
      return (Byte)Phone.field(Phone.game(), "screenState");
   }

   // Any key before the animation's last stage skips to it; the next confirm leaves the result.
   private static void leaveResult() throws Exception {
      Phone.press(Phone.FIRE, Phone.FIRE);
   }

   @Test
   public void winByTakingTheBlackKingThenTheEndMenu() throws Exception {
      Phone.winFirstEndgame();
      // State 1 is the result, and gameWon tells a win from a loss.
      assertEquals(1, state());
      assertEquals(true, Phone.field(Phone.game(), "gameWon"));
      assertTrue("stored as solved", UiUtil.saves.loadSaves(1)[0].solved);
      leaveResult();
      assertEquals(3, state());
      // From the end menu, two DOWNs and FIRE reach the main menu, because the list stops at its
      // last item.
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      assertTrue("新的残局 clamps to the last item, 返回主菜单", Phone.screen() instanceof Menu);
   }

   @Test
   public void illegalTargetDropsTheSelectionAndOnlyOwnPiecesAreChosen() throws Exception {
      Phone.enterEndgame(1, 0);
      // Confirming on a black piece selects nothing; selectedIndex 32 is one past the last piece
      // index and means no selection.
      Phone.confirmAt(6, 3);
      assertEquals("the black king is not the player's", 32, Phone.field(Phone.game(), "selectedIndex"));
      // Piece 7, a red chariot at (9,10), becomes selected; (8,9) is not a legal target for it, so
      // the selection drops back to 32, the piece stays on column 9 and the board is not marked
      // modified.
      Phone.confirmAt(9, 10);
      assertEquals(7, Phone.field(Phone.game(), "selectedIndex"));
      Phone.confirmAt(8, 9);
      assertEquals(32, Phone.field(Phone.game(), "selectedIndex"));
      assertEquals(9, Phone.position().pieces[7].posX);
      assertFalse(Phone.position().modified);
   }

   @Test
   public void theReplyIsPlayedAndUndoTakesBackOneRoundOnce() throws Exception {
      Phone.enterEndgame(1, 0);
      // new Board() reads the static Board.boardData that the open endgame loaded, so it gives the
      // starting position to compare against below.
      Board start = new Board();
      Phone.move(7, 6, 10);
      Phone.waitForReply();
      assertTrue(Phone.position().pieces[7].sameAs(new Point(6, 10)));
      boolean replied = false;
      // Pieces 16 to 31 are black, so if any of them has left its start square, a reply was
      // played.
      for(int piece = 16; piece < 32; ++piece) {
         replied |= !Phone.position().pieces[piece].sameAs(start.pieces[piece]);
      }

      assertTrue(replied);
      // One undo takes back both the player's move and the reply.
      Phone.press(Phone.SOFT_RIGHT);
      for(int piece = 0; piece < 32; ++piece) {
         assertTrue(Phone.position().pieces[piece].sameAs(start.pieces[piece]));
      }

      Phone.move(7, 6, 10);
      Phone.waitForReply();
      // A thread not started yet keeps the reply pending while undo is pressed.
      GameLoopThread pending = new GameLoopThread();
      Phone.set(Phone.game(), "aiThread", pending);
      Phone.move(7, 6, 9);
      Phone.press(Phone.SOFT_RIGHT);
      // Undo clears the pending thread's thinking flag, and the chariot stays at row 10.
      assertFalse("the undo cancels the search", pending.thinking);
      assertEquals(10, Phone.position().pieces[7].posY);
      // Starting the substituted thread lets the next move be answered again.
      pending.start();
      Phone.move(7, 6, 9);
      Phone.waitForReply();
      // The second undo finds nothing more to take back, so the chariot stays at row 10.
      Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
      assertEquals("one step back only", 10, Phone.position().pieces[7].posY);
   }

   @Test
   public void aReplyThatTakesTheKingLosesAndRetryStartsAgain() throws Exception {
      GameInfo trap = new GameInfo();
      trap.id = "90";
      trap.name = "送将";
      // Level "1" puts this endgame in list 1 after its three built-in rows, at index 3.
      trap.level = "1";
      // red king (5,10) and chariot (1,10); the black chariot on the open file at (5,2)
      trap.board = Phone.boardData(0, 5, 10, 7, 1, 10, 16, 4, 1, 23, 5, 2);
      UiUtil.saves.save(trap);
      Phone.enterEndgame(1, 3);
      // The chariot's step to (1,9) leaves file 5 open between the black chariot at (5,2) and the
      // red king at (5,10), so the reply can take the king.
      Phone.move(7, 1, 9);
      Phone.waitFor(new Phone.Condition() {
         public boolean holds() {
            try {
               return state() == 1;
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         }
      }, 10000);
      assertEquals(false, Phone.field(Phone.game(), "gameWon"));
      // A piece taken off the board has posX 0.
      assertEquals(0, Phone.position().pieces[0].posX);
      leaveResult();
      assertEquals(3, state());
      // FIRE on the end menu's first item starts the same endgame again in state 0, with the red
      // king back on its start square.
      Phone.press(Phone.FIRE);
      assertEquals("重新破解", 0, state());
      assertTrue(Phone.position().pieces[0].sameAs(new Point(5, 10)));
   }

   @Test
   public void aCharacterLineShowsWhenDialogsAreOnAndAKeyDismissesIt() throws Exception {
      ChessBoardScreen.dialogsEnabled = true;
      Phone.enterEndgame(1, 0);
      // A Random whose nextInt always returns 2 fixes whatever the screen decides with it, so the
      // line after the reply shows every time.
      Phone.set(Phone.game(), "random", new Random() {
         public int nextInt() {
            return 2;
         }
      });
      Phone.move(7, 6, 10);
      Phone.waitForReply();
      assertEquals(true, Phone.field(Phone.game(), "dialogShowing"));
      // The cursor is copied before LEFT, so the comparison after it checks that the key did not
      // move the cursor.
      Point cell = new Point((Point)Phone.field(Phone.game(), "selectedCell"));
      Phone.press(Phone.LEFT);
      assertEquals(false, Phone.field(Phone.game(), "dialogShowing"));
      assertTrue("the key only closed the line", cell.sameAs((Point)Phone.field(Phone.game(), "selectedCell")));
   }

   @Test
   public void pauseMenuContinueSettingsAndMainMenu() throws Exception {
      Phone.enterEndgame(1, 0);
      Phone.move(7, 6, 10);
      Phone.waitForReply();
      Board before = Phone.position();
      // SOFT_LEFT opens the pause menu (state 2), and FIRE on its first item goes back to play.
      Phone.press(Phone.SOFT_LEFT);
      assertEquals(2, state());
      Phone.press(Phone.FIRE);
      assertEquals("继续游戏", 0, state());
      // The second pause item opens settings, and SOFT_RIGHT comes back to the same Board object.
      Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
      assertTrue(Phone.screen() instanceof SettingsScreen);
      Phone.press(Phone.SOFT_RIGHT);
      assertTrue(Phone.screen() instanceof ChessBoardScreen);
      assertSame("the same position resumes", before, Phone.position());
      // UP from the first pause item reaches the main-menu entry; leaving this way clears
      // hasSavedGame, so no game is left to resume.
      Phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE);
      assertTrue(Phone.screen() instanceof Menu);
      assertFalse(ChessBoardScreen.hasSavedGame);
   }
}
