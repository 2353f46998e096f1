/*
 * Checks that the help screen opens from the main menu's fourth item and from the board's pause
 * menu. It also checks that only the right soft key leaves help, returning to the screen that
 * opened it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest extends Phone {
   @Test
   public void fromTheMenuAndBack() throws Exception {
      Phone.show(1);
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      assertTrue(Phone.screen() instanceof HelpScreen);
      Phone.press(Phone.FIRE);
      assertTrue("only the right soft key leaves", Phone.screen() instanceof HelpScreen);
      Phone.press(Phone.SOFT_RIGHT);
      assertTrue(Phone.screen() instanceof Menu);
   }

   @Test
   public void fromThePauseMenuBackToTheSamePosition() throws Exception {
      ChessBoardScreen.dialogsEnabled = false;
      Phone.enterEndgame(1, 0);
      Phone.move(7, 6, 10);
      Phone.waitForReply();
      // The same Board object has to come back afterwards, so going to help and back keeps the
      // position and does not rebuild it.
      Board before = Phone.position();
      // SOFT_LEFT opens the pause menu, and two DOWNs reach its help item.
      Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      assertTrue(Phone.screen() instanceof HelpScreen);
      Phone.press(Phone.SOFT_RIGHT);
      assertTrue(Phone.screen() instanceof ChessBoardScreen);
      assertSame(before, Phone.position());
      assertEquals(6, Phone.position().pieces[7].posX);
   }
}
