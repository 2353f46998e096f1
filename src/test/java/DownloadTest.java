/*
 * Drives the download screen (screen 5) with Phone's key presses against a local game server on
 * Phone.port, reading the canvas state and its games list. openTab starts from the menu, passes
 * the consent prompt and opens a tab, then waits for state 2 with the list loaded. After each test
 * the paid flag is cleared and both download counts are zeroed, so nothing carries into the next
 * test. Tests that replace the server start the stub one again in finally.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

public class DownloadTest extends Phone {
   @After
   public void unpaidAndNothingCounted() {
      SmsSender.paid = false;
      UiUtil.settings.resetDailyCount();
      UiUtil.settings.resetMonthlyCount();
   }

   private static ChessDownloadCanvas canvas() {
      return (ChessDownloadCanvas)Phone.screen(5);
   }

   /**
    * Polls for up to 10000 ms, since the list comes from the download screen's worker thread and
    * not from the key handler.
    */
   private static void waitForState(final int state) throws Exception {
      Phone.waitFor(new Phone.Condition() {
         public boolean holds() {
            return canvas().state == state;
         }
      }, 10000);
   }

   // From the menu: consent 是, then a tab, and its list from the server.
   private static void openTab(int tab) throws Exception {
      // Starting from state 0 makes the FIRE on the consent prompt lead to state 1, the tab
      // choice.
      canvas().state = 0;
      Phone.show(1);
      // DOWN then FIRE picks the menu's second item, which opens screen 5.
      Phone.press(Phone.DOWN, Phone.FIRE);
      assertSame(canvas(), Phone.screen());
      Phone.press(Phone.FIRE);
      assertEquals(1, canvas().state);
      for(int i = 0; i < tab; ++i) {
         Phone.press(Phone.DOWN);
      }

      Phone.press(Phone.FIRE);
      waitForState(2);
   }

   /**
    * Joins the ids with single spaces and no trailing one, so a whole page compares as one string.
    */
   private static String ids() {
      StringBuffer ids = new StringBuffer();
      for(int i = 0; i < canvas().games.length; ++i) {
         ids.append(canvas().games[i].id).append(i + 1 < canvas().games.length ? " " : "");
      }

      return ids.toString();
   }

   @Test
   public void consentTabsListNextPageStoredAndUnpaidCharge() throws Exception {
      canvas().state = 0;
      Phone.show(1);
      // On the consent prompt DOWN then FIRE chooses 否, which is expected to return to the menu.
      Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
      assertTrue("否 goes back to the menu", Phone.screen() instanceof Menu);
      openTab(0);
      assertEquals("20 21 22 23 24 25 26 27 28 29", ids());
      assertEquals("1", canvas().games[0].level);
      for(int i = 0; i < 11; ++i) {
         Phone.press(Phone.DOWN);
      }

      Phone.press(Phone.FIRE);
      waitForState(2);
      assertEquals("下一页", "30 31 32", ids());
      // SOFT_RIGHT goes back from the list to the tab choice; DOWN then FIRE opens the second tab.
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(1, canvas().state);
      Phone.press(Phone.DOWN, Phone.FIRE);
      waitForState(2);
      assertEquals("精品推荐", "5 6 22 25 29 31", ids());
      // FIRE on the first row, id 5, is expected to give state 8, the prompt that the endgame is
      // already stored.
      Phone.press(Phone.FIRE);
      assertEquals("该棋局已经存在", 8, canvas().state);
      // FIRE leaves that prompt, two DOWNs reach id 22 and FIRE leads to state 12; unpaid, the
      // next FIRE ends in state 15, and nothing is stored.
      Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      waitForState(12);
      Phone.press(Phone.FIRE);
      waitForState(15);
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(2, canvas().state);
      assertFalse(UiUtil.saves.isSaved(canvas().games[2]));
   }

   // pages.txt: 精品推荐 has a full page and one more, 全部残局 a page of nine, then nothing
   @Test
   public void nextPageAfterNineRowsAnEmptyPageAndTheRecommendedNextPage() throws Exception {
      // The same port then serves pages.txt; finally puts the stub data back for the later tests.
      Phone.server.stop(0);
      Phone.server = GameServer.start(Phone.port, "src/test/resources/pages.txt");
      try {
         openTab(0);
         assertEquals("20 21 22 23 24 25 26 27 28", ids());
         for(int i = 0; i < 9; ++i) {
            Phone.press(Phone.DOWN);
         }

         Phone.press(Phone.FIRE);
         waitForState(2);
         assertEquals("下一页 after nine", "", ids());
         // On the empty page FIRE, DOWN, FIRE is expected to leave state 2 as it is, with no row
         // to pick.
         Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
         assertEquals("nothing to choose", 2, canvas().state);
         Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
         waitForState(2);
         assertEquals("5 6 7 8 9 10 11 12 13 14", ids());
         for(int i = 0; i < 10; ++i) {
            Phone.press(Phone.DOWN);
         }

         Phone.press(Phone.FIRE);
         waitForState(2);
         assertEquals("精品推荐's 下一页", "16", ids());
      } finally {
         Phone.server.stop(0);
         Phone.server = GameServer.start(Phone.port, "stubs/games.txt");
      }
   }

   @Test
   public void paidDownloadIsStoredInItsListAndCounted() throws Exception {
      // Paid, the fourth row, id 23, is expected to pass states 12, 13 and 7 and be stored last in
      // list 2, its level.
      SmsSender.paid = true;
      openTab(0);
      int day = DownloadQuota.dailyRecord[8];
      int month = DownloadQuota.monthlyRecord[8];
      Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      waitForState(12);
      Phone.press(Phone.FIRE);
      waitForState(13);
      Phone.press(Phone.FIRE);
      waitForState(7);
      GameInfo[] list = UiUtil.saves.loadSaves(2);
      GameInfo stored = list[list.length - 1];
      assertEquals("23", stored.id);
      assertEquals("双马饮泉", stored.name);
      // 128 characters is four digits for each of the 32 pieces, the form Board.boardData reads.
      assertEquals(128, stored.board.length());
      // The counts are polled, as the monthly count is expected to rise only some time after state
      // 7 shows.
      Phone.waitFor(new Phone.Condition() {
         public boolean holds() {
            return DownloadQuota.monthlyRecord[8] > 0;
         }
      }, 5000);
      assertEquals(day + 1, DownloadQuota.dailyRecord[8]);
      assertEquals(month + 1, DownloadQuota.monthlyRecord[8]);
      Phone.press(Phone.FIRE);
      assertEquals(2, canvas().state);
      Phone.press(Phone.FIRE);
      assertEquals("now stored", 8, canvas().state);
   }

   @Test
   public void quotaReachedShowsTheLimit() throws Exception {
      openTab(0);
      // A full day's limit is recorded after the list is open, so FIRE on a row is refused with
      // state 14 and the daily message.
      for(int i = 0; i < DownloadQuota.dailyLimit; ++i) {
         UiUtil.settings.saveRecord(0);
      }

      Phone.press(Phone.FIRE);
      waitForState(14);
      assertEquals(UiUtil.settings.dailyLimitMessage, DownloadQuota.limitMessage);
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(2, canvas().state);
   }

   @Test
   public void cancelWhileLoadingThenNetworkError() throws Exception {
      // SOFT_RIGHT goes back to the tabs; the server is then stopped and a silent socket takes its
      // port, so FIRE leaves the request waiting in state 10.
      openTab(0);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.server.stop(0);
      // a server that takes the connection and never answers
      ServerSocket silent = new ServerSocket();
      silent.setReuseAddress(true);
      silent.bind(new InetSocketAddress("127.0.0.1", Phone.port));
      try {
         Phone.press(Phone.FIRE);
         assertEquals(10, canvas().state);
         Phone.press(Phone.FIRE);
         assertEquals("cancelled", 1, canvas().state);
      } finally {
         silent.close();
      }

      // After the socket closes, the ticks check that the late failure of the cancelled request
      // does not move the state.
      Phone.ticks(5);
      assertEquals("the late answer is dropped", 1, canvas().state);
      try {
         // With nothing on the port the request fails into state 9, and FIRE returns to the tab
         // choice.
         Phone.press(Phone.FIRE);
         waitForState(9);
         Phone.press(Phone.FIRE);
         assertEquals(1, canvas().state);
      } finally {
         Phone.server = GameServer.start(Phone.port, "stubs/games.txt");
      }
   }
}
