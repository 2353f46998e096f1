/*
 * Drives screen 6 with simulated key presses and checks what each press changes: the static sound
 * flag and the state of UiUtil.sound's player, the dialogs flag, and the chapter and saves after a
 * reset. It also checks that the right soft key leads to Menu. Each test first sets the static
 * fields it relies on, because their values carry over from any test run before it in the same
 * JVM.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsTest extends Phone {
   @Test
   public void soundOffStopsTheMusicAndOnStartsIt() throws Exception {
      SoundPlayer.soundEnabled = true;
      UiUtil.sound.play();
      Phone.show(6);
      // Pressing FIRE right after show(6) toggles sound. Turning it off must close the player, not
      // just pause it.
      Phone.press(Phone.FIRE);
      assertFalse(SoundPlayer.soundEnabled);
      assertEquals(Player.CLOSED, UiUtil.sound.player.getState());
      // A second FIRE turns sound back on, and the same UiUtil.sound.player has to be playing
      // again.
      Phone.press(Phone.FIRE);
      assertTrue(SoundPlayer.soundEnabled);
      assertEquals(Player.STARTED, UiUtil.sound.player.getState());
   }

   @Test
   public void aTrackLoadedWithSoundOffClosesTheOldPlayer() throws Exception {
      SoundPlayer.soundEnabled = false;
      // The reference is kept before loadTrack because loadTrack may put a new player in
      // UiUtil.sound.player.
      Player menuTune = UiUtil.sound.player;
      UiUtil.sound.loadTrack("win.mid");
      assertEquals(Player.CLOSED, menuTune.getState());
   }

   @Test
   public void dialogsOffAndOn() throws Exception {
      ChessBoardScreen.dialogsEnabled = true;
      Phone.show(6);
      // RIGHT then FIRE reaches the dialogs option and toggles it, which is the opposite of what
      // FIRE alone does to sound.
      Phone.press(Phone.RIGHT, Phone.FIRE);
      assertFalse(ChessBoardScreen.dialogsEnabled);
      Phone.press(Phone.FIRE);
      assertTrue(ChessBoardScreen.dialogsEnabled);
   }

   @Test
   public void resetClearsEndgamesAndProgressOnlyOnKeyOne() throws Exception {
      // The setup leaves state that a reset must undo: endgame 0 of story 1 marked solved, the
      // first save of story 2 deleted, and the chapter at 2.
      GameInfo first = UiUtil.saves.loadSaves(1)[0];
      first.solved = true;
      UiUtil.saves.storeGameInfo(first);
      UiUtil.saves.deleteSave(UiUtil.saves.loadSaves(2)[0].recordId);
      UiUtil.saves.saveProgress(false, 2);
      Phone.show(6);
      Phone.press(Phone.LEFT, Phone.FIRE);
      assertEquals(true, Phone.field(Phone.screen(), "showInitWarning"));
      // While the warning shows, keys other than 1 and 2, including FIRE, leave it up.
      Phone.press(Phone.DOWN, Phone.FIRE);
      assertEquals("other keys wait for 1 or 2", true, Phone.field(Phone.screen(), "showInitWarning"));
      // 50 is the MIDP key code for the 2 key; it closes the warning and leaves the chapter at 2.
      Phone.press(50);
      assertEquals(false, Phone.field(Phone.screen(), "showInitWarning"));
      assertEquals("2 cancels", 2, UiUtil.saves.getChapter());
      // FIRE brings the warning back, and 49 (the 1 key) performs the reset, so the chapter is 0,
      // nothing is solved, and story 2 has 3 saves again.
      Phone.press(Phone.FIRE, 49);
      assertEquals(0, UiUtil.saves.getChapter());
      assertFalse(UiUtil.saves.loadSaves(1)[0].solved);
      assertEquals(3, UiUtil.saves.loadSaves(2).length);
   }

   @Test
   public void backGoesToTheMenuWithoutAPausedGame() throws Exception {
      // Clearing hasSavedGame sets up the case where there is no paused game, in which the right
      // soft key must open Menu.
      ChessBoardScreen.hasSavedGame = false;
      Phone.show(6);
      Phone.press(Phone.SOFT_RIGHT);
      assertTrue(Phone.screen() instanceof Menu);
   }
}
