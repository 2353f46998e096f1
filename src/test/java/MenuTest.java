/*
 * Opens each of the main menu's first four items in turn and checks the screen class each one
 * leads to. It then checks that choosing the last item stops the screen manager's loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends Phone {
   @Test
   public void eachItemOpensItsScreenAndTheLastEndsTheMidlet() throws Exception {
      Class<?>[] opens = new Class<?>[]{StorySelectScreen.class, ChessDownloadCanvas.class, SettingsScreen.class, HelpScreen.class};
      for(int item = 0; item < opens.length; ++item) {
         // Each round reopens the menu, and `item` DOWN presses from its first row select the item
         // being tested.
         Phone.show(1);
         for(int i = 0; i < item; ++i) {
            Phone.press(Phone.DOWN);
         }

         Phone.press(Phone.FIRE);
         assertTrue(opens[item].getSimpleName(), opens[item].isInstance(Phone.screen()));
      }

      Phone.show(1);
      // up from the first item wraps to 退出游戏
      Phone.press(Phone.UP, Phone.FIRE);
      assertFalse("the loop has stopped", UiUtil.screenManager.running);
   }
}
