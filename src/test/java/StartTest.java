/*
 * Steps screen 0, a LogoScreen, through its private byte field phase. Keys are ignored at 0, phase
 * reaches 1 on its own for the sound prompt, either soft key answers it and gives 2, and FIRE
 * gives 3 and then opens Menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends Phone {
   private static LogoScreen toSoundPrompt() throws Exception {
      Phone.show(0);
      final LogoScreen logo = (LogoScreen)Phone.screen();
      Phone.press(Phone.SOFT_LEFT);
      assertEquals("keys wait for the logo", (byte)0, Phone.field(logo, "phase"));
      // waitFor polls this condition up to the 10000 limit, because phase moves from 0 to 1
      // without any key press.
      Phone.waitFor(new Phone.Condition() {
         public boolean holds() {
            try {
               return ((Byte)Phone.field(logo, "phase")) == 1;
            } catch (Exception e) {
               // holds() cannot throw checked exceptions, so a reflection failure is rethrown
               // unchecked.
               throw new RuntimeException(e);
            }
         }
      }, 10000);
      return logo;
   }

   @Test
   public void soundOnThenTitleThenAnyKeyOpensTheMenu() throws Exception {
      LogoScreen logo = toSoundPrompt();
      Phone.press(Phone.SOFT_LEFT);
      assertTrue(SoundPlayer.soundEnabled);
      // 400 is the MMAPI value of Player.STARTED.
      assertEquals("the menu music plays", 400, UiUtil.sound.player.getState());
      assertEquals((byte)2, Phone.field(logo, "phase"));
      Phone.press(Phone.FIRE);
      assertEquals((byte)3, Phone.field(logo, "phase"));
      Phone.press(Phone.FIRE);
      assertTrue(Phone.screen() instanceof Menu);
   }

   @Test
   public void rightSoftKeyTurnsSoundOff() throws Exception {
      LogoScreen logo = toSoundPrompt();
      Phone.press(Phone.SOFT_RIGHT);
      assertFalse(SoundPlayer.soundEnabled);
      assertEquals((byte)2, Phone.field(logo, "phase"));
   }
}
