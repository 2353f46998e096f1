/*
 * Enforces a download quota of 20 per rolling day and 60 per 30-day window, kept in the "freeWap"
 * record store as two 9-byte records: ID 1 for the day and ID 2 for the month.
 * checkDownloadAllowed reloads both records, then tests the month window, the month count, the day
 * window and the day count in that order. It clears an expired window and publishes the result in
 * the static dayBlocked, monthBlocked and limitMessage fields. saveRecord bumps one record's count
 * and stamps the window start on its first use. The record arrays are static, so all instances
 * share one copy of the quota state.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class DownloadQuota {
   public static int dailyLimit = 20;
   public static int monthlyLimit = 60;
   /**
    * 24 hours in ms. monthMillis = 86,400,000 × 30 = 2,592,000,000, which exceeds
    * Integer.MAX_VALUE and so needs the long literal.
    */
   public static long dayMillis = 86400000L;
   public static long monthMillis = dayMillis * 30L;
   /**
    * Set by loadRecords from Clock.now(). Every window check and every stamp saveRecord writes
    * uses this snapshot, not a fresh clock read.
    */
   public long currentTime = 0L;
   /**
    * Set by checkDownloadAllowed. Both flags are cleared only on an allowed result; a day block
    * leaves monthBlocked as it was, and a month block leaves dayBlocked as it was.
    */
   public static boolean dayBlocked = false;
   public static boolean monthBlocked = false;
   // Each record: 8-byte timestamp followed by a one-byte download count.
   public static byte[] dailyRecord = new byte[9];
   public static byte[] monthlyRecord = new byte[9];
   public final String dailyLimitMessage = "对不起您今日的下载次数已经超过最大值!";
   public final String monthLimitMessage = "对不起您本月的下载数书已经超过最大值!";
   /**
    * Replaced by the day or month refusal text when checkDownloadAllowed refuses, and not restored
    * by later allowed results.
    */
   public static String limitMessage = "没有限制!";
   public int downloadCount;
   int spare;
   long timestamp;

   public void loadRecords() {
      try {
         // create=true makes a missing store come back empty, so it takes the else branch below.
         RecordStore store = RecordStore.openRecordStore("freeWap", true);
         // Any record at all is taken to mean that IDs 1 and 2 both exist.
         if (store.getNumRecords() > 0) {
            dailyRecord = store.getRecord(1);
            monthlyRecord = store.getRecord(2);
         } else {
            // On an empty store the first two addRecord calls get IDs 1 and 2, which every other
            // method addresses by number. The zeroed arrays stored here carry stamp 0, so the
            // first check treats both windows as expired.
            store.addRecord(dailyRecord, 0, dailyRecord.length);
            store.addRecord(monthlyRecord, 0, monthlyRecord.length);
         }

         store.closeRecordStore();
         // If any store call above throws, this line is skipped and currentTime keeps its previous
         // value, which is 0 before the first successful load.
         this.currentTime = Clock.now();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Type 0 updates the daily record and any other value the monthly one. The stamp is the
    * currentTime from the last loadRecords, written only by the first save of a window (count 0),
    * so the window runs from that download.
    */
   public void saveRecord(int type) {
      try {
         RecordStore store = RecordStore.openRecordStore("freeWap", true);
         long time = this.currentTime;
         byte[] bytes = new byte[8];
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);
         // writeLong emits the 8 bytes big-endian, the order readLong expects in isWithinDay and
         // isWithinMonth.
         output.writeLong(time);
         Object released = null;
         bytes = buffer.toByteArray();
         output.close();
         released = null;
         buffer = null;
         if (type == 0) {
            // The condition re-reads count byte [8] on every pass, so the stamp is copied only
            // while the count is 0. Later saves in the same window keep the original start.
            for(int i = 0; i < dailyRecord.length - 1 && dailyRecord[8] == 0; ++i) {
               dailyRecord[i] = bytes[i];
            }

            // The count is a signed byte. canDownloadToday and canDownloadThisMonth compare it
            // against the limits.
            ++dailyRecord[8];
            store.setRecord(1, dailyRecord, 0, dailyRecord.length);
         } else {
            for(int i = 0; i < monthlyRecord.length - 1 && monthlyRecord[8] == 0; ++i) {
               monthlyRecord[i] = bytes[i];
            }

            ++monthlyRecord[8];
            store.setRecord(2, monthlyRecord, 0, monthlyRecord.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public boolean isWithinMonth() {
      long savedTime = 0L;
      byte[] bytes = new byte[8];

      int i;
      for(i = 0; i < monthlyRecord.length - 1; ++i) {
         bytes[i] = monthlyRecord[i];
      }

      try {
         ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
         DataInputStream input = new DataInputStream(buffer);
         savedTime = input.readLong();
         input.close();
         Object released = null;
         buffer = null;
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Example: a stamp of 0 from a fresh or reset record makes the difference the whole clock
      // value, so the month counts as expired. A stamp 2,000,000,000 ms old gives true, because
      // that is under 2,592,000,000.
      if (this.currentTime - savedTime < monthMillis) {
         System.out.println("目前还没有超过一个月");
         return true;
      } else {
         System.out.println("目前已经超过一个月了");
         return false;
      }
   }

   public boolean canDownloadThisMonth() {
      System.out.println("dataMonth.length" + monthlyRecord.length);
      // With 59 counted this allows; at 60, the monthlyLimit, it refuses.
      if (monthlyRecord[8] < monthlyLimit) {
         System.out.println("这个月下了" + monthlyRecord[8] + "个了！");
         return true;
      } else {
         System.out.println("这个月的下载次数过了");
         return false;
      }
   }

   public boolean isWithinDay() {
      long savedTime = 0L;
      byte[] bytes = new byte[8];

      try {
         for(int i = 0; i < dailyRecord.length - 1; ++i) {
            bytes[i] = dailyRecord[i];
         }

         ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
         DataInputStream input = new DataInputStream(buffer);
         savedTime = input.readLong();
         input.close();
         Object released = null;
         buffer = null;
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Example: a stamp of 1,000,000,000 and a currentTime of 1,086,399,999 differ by 86,399,999,
      // still inside the day. One millisecond later the day has expired.
      if (this.currentTime - savedTime < dayMillis) {
         System.out.println("还不够24个小时");
         return true;
      } else {
         System.out.println("超过24个小时了");
         return false;
      }
   }

   public boolean canDownloadToday() {
      if (dailyRecord[8] < dailyLimit) {
         System.out.println("今天你已经下了" + dailyRecord[8] + "个了");
         return true;
      } else {
         System.out.println("今天已经下够10个了");
         return false;
      }
   }

   public void resetDaily() {
      try {
         // Zeroes only the 8 stamp bytes and leaves the count. resetDailyCount clears the count,
         // and because the count is then 0 the next saveRecord(0) writes a new stamp.
         for(int i = 0; i < dailyRecord.length - 1; ++i) {
            dailyRecord[i] = 0;
         }

         RecordStore store = RecordStore.openRecordStore("freeWap", true);
         store.setRecord(1, dailyRecord, 0, dailyRecord.length);
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void resetMonthly() {
      try {
         for(int i = 0; i < monthlyRecord.length - 1; ++i) {
            monthlyRecord[i] = 0;
         }

         RecordStore store = RecordStore.openRecordStore("freeWap", true);
         store.setRecord(2, monthlyRecord, 0, monthlyRecord.length);
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void resetMonthlyCount() {
      try {
         // Clears only the count and keeps the stamp. checkDownloadAllowed pairs this with
         // resetMonthly to clear both.
         monthlyRecord[8] = 0;
         int recordId = 2;
         RecordStore store = RecordStore.openRecordStore("freeWap", true);
         store.setRecord(recordId, monthlyRecord, 0, monthlyRecord.length);
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void resetDailyCount() {
      try {
         dailyRecord[8] = 0;
         int recordId = 1;
         RecordStore store = RecordStore.openRecordStore("freeWap", true);
         store.setRecord(recordId, dailyRecord, 0, dailyRecord.length);
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public boolean checkDownloadAllowed() {
      // Reloads first, so the checks see the persisted counts and a fresh currentTime.
      this.loadRecords();
      if (this.isWithinMonth()) {
         if (this.canDownloadThisMonth()) {
            if (this.isWithinDay()) {
               if (this.canDownloadToday()) {
                  dayBlocked = false;
                  monthBlocked = false;
                  return true;
               } else {
                  // Same text as dailyLimitMessage.
                  limitMessage = "对不起您今日的下载次数已经超过最大值!";
                  dayBlocked = true;
                  return false;
               }
            } else {
               // The day window has expired inside a valid month, so the daily record is cleared
               // and the download is allowed without checking the day count.
               dayBlocked = false;
               monthBlocked = false;
               this.resetDaily();
               this.resetDailyCount();
               return true;
            }
         } else {
            limitMessage = "对不起您本月的下载数书已经超过最大值!";
            monthBlocked = true;
            return false;
         }
      } else {
         // The month window has expired, so both windows are cleared and a new month also starts a
         // new day.
         dayBlocked = false;
         monthBlocked = false;
         this.resetMonthly();
         this.resetMonthlyCount();
         this.resetDaily();
         this.resetDailyCount();
         return true;
      }
   }
}
