/*
 * Tests screen 2, the story select, and the screens it leads to: prologue pages that confirm turns
 * until SaveListScreen opens on that story's slot, the unlocking of the next story when an endgame
 * is solved, and paging of the ending SplashScreen (screen 10). Progress is set through
 * UiUtil.saves before each flow, because the saved chapter decides which rows can be chosen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StoryTest extends Phone {
   // Story select: down, then confirm; gives the story the cursor stopped on.
   private static int chooseSecondRow() throws Exception {
      Phone.show(2);
      // Two DOWN presses try to reach row 2. The cursor stops on the last unlocked row, so with
      // chapter 0 the result is 0, and with chapter 1 it is 1.
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      int story = StorySelectScreen.selectedStory;
      // The right soft key skips the prologue that FIRE started, so the helper ends on
      // SaveListScreen.
      Phone.press(Phone.SOFT_RIGHT);
      return story;
   }

   @Test
   public void onlyUnlockedRowsCanBeChosenAndBackGoesToTheMenu() throws Exception {
      UiUtil.saves.saveProgress(false, 0);
      assertEquals(0, chooseSecondRow());
      UiUtil.saves.saveProgress(false, 1);
      assertEquals(1, chooseSecondRow());
      Phone.show(2);
      Phone.press(Phone.SOFT_RIGHT);
      assertTrue(Phone.screen() instanceof Menu);
   }

   @Test
   public void prologuePagesTurnWithConfirmAndEndInThatStorysList() throws Exception {
      UiUtil.saves.saveProgress(false, 1);
      Phone.show(2);
      Phone.press(Phone.DOWN, Phone.FIRE);
      // Confirming a story keeps the same screen object and moves it to screenState 2, the
      // prologue pages.
      assertSame(Phone.screen(2), Phone.screen());
      assertEquals(2, StorySelectScreen.screenState);
      int presses = 0;
      // The 200-press cap turns a prologue that never ends into a failed assert rather than an
      // endless loop.
      while(!(Phone.screen() instanceof SaveListScreen) && presses < 200) {
         Phone.press(Phone.FIRE);
         ++presses;
      }

      assertTrue(Phone.screen() instanceof SaveListScreen);
      // Story 1 opens slot 2, and story 0 opens slot 1 in the next test, so the slot is the story
      // plus 1.
      assertEquals(2, SaveListScreen.currentSlot);
      assertEquals("2", ((GameInfo[])Phone.field(Phone.screen(), "saveSlots"))[0].level);
   }

   @Test
   public void rightSoftKeySkipsThePrologue() throws Exception {
      UiUtil.saves.saveProgress(false, 0);
      Phone.show(2);
      Phone.press(Phone.FIRE, Phone.SOFT_RIGHT);
      assertTrue(Phone.screen() instanceof SaveListScreen);
      assertEquals(1, SaveListScreen.currentSlot);
   }

   @Test
   public void aThirdSolvedEndgameUnlocksTheNextStoryAndPlaysTheEnding() throws Exception {
      UiUtil.saves.saveProgress(false, 0);
      StorySelectScreen.selectedStory = 0;
      // Only endgames 1 and 2 of story 1 are marked here, so winFirstEndgame solves the third one,
      // and that win must unlock the next story.
      for(int i = 1; i < 3; ++i) {
         GameInfo game = UiUtil.saves.loadSaves(1)[i];
         game.solved = true;
         UiUtil.saves.storeGameInfo(game);
      }

      Phone.winFirstEndgame();
      // Two FIRE presses after the win reach the ending SplashScreen, and by then the chapter has
      // risen from 0 to 1.
      Phone.press(Phone.FIRE, Phone.FIRE);
      assertTrue(Phone.screen() instanceof SplashScreen);
      assertEquals(1, UiUtil.saves.getChapter());
      int presses = 0;
      while(!(Phone.screen() instanceof Menu) && presses < 200) {
         Phone.press(Phone.FIRE);
         ++presses;
      }

      assertTrue(Phone.screen() instanceof Menu);
      // Row 1 can now be chosen, which it could not be with chapter 0.
      assertEquals(1, chooseSecondRow());
   }

   @Test
   public void aFullPageOfTheEndingShowsThreeLines() throws Exception {
      StorySelectScreen.selectedStory = 0;
      Phone.show(10);
      SplashScreen ending = (SplashScreen)Phone.screen();
      // The fields are set and the paint runs while the UiUtil.screenManager lock is held, so
      // other code synchronized on that lock cannot run in between.
      synchronized(UiUtil.screenManager) {
         Phone.set(ending, "subState", (byte)1);
         Phone.set(ending, "secondPhase", true);
         Phone.set(ending, "frameIndex", 9);
         ending.paint(Image.createImage(240, 320).getGraphics());
         // Painting a full page with frameIndex 9 leaves it at 3, the three lines that page shows.
         assertEquals(3, Phone.field(ending, "frameIndex"));
      }
   }
}
