/*
 * Checks that the download counts start again once their day or month is over. Before each test
 * the shared quota reloads its records and zeroes both counts; count then records downloads at a
 * chosen past time, and checkDownloadAllowed is asked with the counts read back at index 8.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class DownloadQuotaTest extends Phone {
   private static final long DAY = DownloadQuota.dayMillis;
   private DownloadQuota quota;

   @Before
   public void freshCounts() {
      this.quota = UiUtil.settings;
      this.quota.loadRecords();
      this.quota.resetDailyCount();
      this.quota.resetMonthlyCount();
   }

   /**
    * Setting currentTime before the saves stamps each download at that moment, such as Clock.now()
    * - 2 * DAY for two days back.
    */
   private void count(int type, int downloads, long at) {
      this.quota.currentTime = at;
      for(int i = 0; i < downloads; ++i) {
         this.quota.saveRecord(type);
      }
   }

   @Test
   public void aDayOldCountStartsAgain() {
      this.count(0, DownloadQuota.dailyLimit, Clock.now() - 2 * DAY);
      this.count(1, 1, Clock.now() - 2 * DAY);
      assertTrue(this.quota.checkDownloadAllowed());
      assertEquals(0, DownloadQuota.dailyRecord[8]);
      assertEquals("the month goes on", 1, DownloadQuota.monthlyRecord[8]);
   }

   @Test
   public void theMonthlyLimitBlocksUntilTheMonthIsOver() {
      // At 29 days the month still runs and the check refuses; the same count at 31 days is
      // expected to pass with both counts back at 0.
      this.count(1, DownloadQuota.monthlyLimit, Clock.now() - 29 * DAY);
      assertFalse(this.quota.checkDownloadAllowed());
      assertTrue(DownloadQuota.monthBlocked);
      assertEquals(this.quota.monthLimitMessage, DownloadQuota.limitMessage);
      this.quota.resetMonthlyCount();
      this.count(1, DownloadQuota.monthlyLimit, Clock.now() - 31 * DAY);
      assertTrue(this.quota.checkDownloadAllowed());
      assertEquals(0, DownloadQuota.monthlyRecord[8]);
      assertEquals(0, DownloadQuota.dailyRecord[8]);
   }

   @Test
   public void theDayRunsFromItsFirstDownloadNotTheLast() {
      // 25 hours back, then one hour back: the day is expected over, as it is measured from its
      // first download.
      this.count(0, 1, Clock.now() - 25 * DAY / 24);
      this.count(0, DownloadQuota.dailyLimit - 1, Clock.now() - DAY / 24);
      this.count(1, 1, Clock.now());
      assertTrue(this.quota.checkDownloadAllowed());
      assertEquals(0, DownloadQuota.dailyRecord[8]);
   }
}
