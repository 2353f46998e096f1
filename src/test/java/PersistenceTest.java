/*
 * Changes each kind of stored data: a deleted built-in endgame, a solved mark, a download, the
 * chapter progress and the download quota counts. It then reads them through a new SaveStore and
 * DownloadQuota, so the values checked come from the record stores rather than from objects
 * already in memory.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PersistenceTest extends Phone {
   @Test
   public void endgamesMarksProgressAndQuotaSurviveARestart() {
      UiUtil.saves.deleteSave(UiUtil.saves.loadSaves(3)[0].recordId);
      GameInfo solved = UiUtil.saves.loadSaves(1)[1];
      solved.solved = true;
      UiUtil.saves.storeGameInfo(solved);
      GameInfo downloaded = new GameInfo();
      downloaded.id = "77";
      downloaded.name = "下载";
      downloaded.level = "2";
      downloaded.board = solved.board;
      UiUtil.saves.save(downloaded);
      // The chapter 2 written here is what getChapter returns below.
      UiUtil.saves.saveProgress(false, 2);
      UiUtil.settings.loadRecords();
      UiUtil.settings.saveRecord(0);
      UiUtil.settings.saveRecord(1);
      // what a new start of the MIDlet makes: the store and the quota read from the record stores
      SaveStore saves = new SaveStore();
      // The static quota arrays are swapped for zeroed ones, so the 1 found in element 8 below can
      // only have come from loadRecords.
      DownloadQuota.dailyRecord = new byte[9];
      DownloadQuota.monthlyRecord = new byte[9];
      new DownloadQuota().loadRecords();
      assertEquals(2, saves.getChapter());
      // List 3 loses one of its three built-in endgames.
      assertEquals(2, saves.loadSaves(3).length);
      assertTrue(saves.loadSaves(1)[1].solved);
      assertFalse(saves.loadSaves(1)[0].solved);
      // List 2 holds three built-in endgames, so the level-"2" download is its fourth row, index
      // 3.
      assertEquals("77", saves.loadSaves(2)[3].id);
      assertEquals(1, DownloadQuota.dailyRecord[8]);
      assertEquals(1, DownloadQuota.monthlyRecord[8]);
   }
}
