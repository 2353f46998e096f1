/*
 * Drives the endgame list screen (id 3) with key presses on the running MIDlet and reads its
 * private fields by reflection. The tests cover scrolling, entering an endgame from its popup,
 * deleting rows, backing out of the popup and the list, and the solved mark. Every test sets
 * SaveListScreen.currentSlot before opening the list, because the rows shown follow that slot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndgameListTest extends Phone {
   private static void openList(int slot) throws Exception {
      // The slot is set before show(3), so the screen loads that slot's saves when it opens.
      SaveListScreen.currentSlot = slot;
      Phone.show(3);
   }

   private static Object field(String name) throws Exception {
      return Phone.field(Phone.screen(), name);
   }

   @Test
   public void scrollsAndEntersTheChosenEndgame() throws Exception {
      // Eight level-"1" downloads, ids 100 to 107, join list 1's three built-in endgames, giving
      // eleven rows.
      for(int i = 0; i < 8; ++i) {
         GameInfo game = new GameInfo();
         game.id = String.valueOf(100 + i);
         game.name = "下载的残局" + i;
         game.level = "1";
         game.board = UiUtil.saves.loadSaves(1)[0].board;
         UiUtil.saves.save(game);
      }

      // With no paused game, confirming in the popup opens the endgame straight away.
      ChessBoardScreen.hasSavedGame = false;
      openList(1);
      for(int i = 0; i < 12; ++i) {
         Phone.press(Phone.DOWN);
      }

      // Twelve DOWN presses from row 0 stop at row 10 and do not wrap.
      assertEquals("clamped at the last of 11", 10, field("selectedIndex"));
      // UP selects row 9, which is the seventh download (rows 0 to 2 are built-in, so row 3 is id
      // 100 and row 9 is id 106); FIRE opens the popup and FIRE takes its first item.
      Phone.press(Phone.UP, Phone.FIRE, Phone.FIRE);
      assertTrue(Phone.screen() instanceof ChessBoardScreen);
      assertEquals("106", ChessBoardScreen.gameInfo.id);
      assertEquals(0, ChessBoardScreen.chapterIndex);
   }

   @Test
   public void deleteKeepsTheLastEndgame() throws Exception {
      openList(3);
      for(int left = 3; left > 1; --left) {
         // Each round takes three keys: FIRE opens the popup, DOWN selects its second item, and
         // FIRE deletes the row. State 1 shows a message, and the next FIRE closes it, leaving one
         // row fewer.
         Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
         assertEquals("该残局已被删除", (byte)1, field("state"));
         Phone.press(Phone.FIRE);
         assertEquals(left - 1, ((GameInfo[])field("saveSlots")).length);
      }

      // With a single row left, the same keys bring up the other message instead, and the store
      // keeps that row.
      Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
      assertEquals("至少保留一个残局", (byte)1, field("state"));
      Phone.press(Phone.FIRE);
      assertEquals(1, UiUtil.saves.loadSaves(3).length);
   }

   @Test
   public void popupBackAndListBack() throws Exception {
      openList(2);
      Phone.press(Phone.FIRE);
      // FIRE on a row opens the popup (state 2); its fourth item closes it again (state 0).
      assertEquals((byte)2, field("state"));
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      assertEquals((byte)0, field("state"));
      Phone.press(Phone.SOFT_RIGHT);
      assertTrue(Phone.screen() instanceof Menu);
   }

   @Test
   public void solvedEndgamesAreMarked() throws Exception {
      GameInfo game = UiUtil.saves.loadSaves(2)[1];
      game.solved = true;
      UiUtil.saves.storeGameInfo(game);
      openList(2);
      GameInfo[] rows = (GameInfo[])field("saveSlots");
      assertFalse(rows[0].solved);
      assertTrue("已破解", rows[1].solved);
   }
}
