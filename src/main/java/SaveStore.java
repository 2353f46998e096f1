import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The endgames and the story progress, kept in record stores and held in memory. Store "endgames"
 * has a record an endgame; store "progress" one record, the flag and the chapter last saved. The
 * game's own endgames (/data/endgames.txt) are put into an empty endgame store.
 */
public class SaveStore {
   // Room left for one more endgame record, in bytes.
   private static final int RECORD_ROOM = 512;
   private Vector games;
   private int chapter;

   public SaveStore() {
      this.refresh();
   }

   /**
    * Reads the endgames and the progress back from the record stores.
    */
   public void refresh() {
      this.games = new Vector();
      try {
         RecordStore store = RecordStore.openRecordStore("endgames", true);
         if (store.getNumRecords() == 0) {
            GameInfo[] builtIn = GameInfo.parseList(UiUtil.readText(this.getClass().getResourceAsStream("/data/endgames.txt")));
            for(int i = 0; i < builtIn.length; ++i) {
               byte[] record = this.encode(builtIn[i]);
               store.addRecord(record, 0, record.length);
            }
         }

         for(int id = 1; id < store.getNextRecordID(); ++id) {
            try {
               DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
               GameInfo game = new GameInfo();
               game.id = input.readUTF();
               game.name = input.readUTF();
               game.level = input.readUTF();
               game.board = input.readUTF();
               game.solved = input.readBoolean();
               game.recordId = id;
               this.games.addElement(game);
            } catch (InvalidRecordIDException e) {
               // a deleted endgame
            }
         }

         store.closeRecordStore();
         store = RecordStore.openRecordStore("progress", true);
         if (store.getNumRecords() > 0) {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // the flag saveProgress writes; nothing reads it back
            input.readBoolean();
            this.chapter = input.readInt();
         } else {
            this.chapter = 0;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The endgames of list slot (1-based, the same number as their level).
    */
   public GameInfo[] loadSaves(int slot) {
      Vector list = new Vector();
      for(int i = 0; i < this.games.size(); ++i) {
         GameInfo game = (GameInfo)this.games.elementAt(i);
         if (game.level.equals(String.valueOf(slot))) {
            list.addElement(game);
         }
      }

      GameInfo[] saves = new GameInfo[list.size()];
      list.copyInto(saves);
      return saves;
   }

   public void deleteSave(int recordId) {
      try {
         RecordStore store = RecordStore.openRecordStore("endgames", true);
         store.deleteRecord(recordId);
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      this.refresh();
   }

   /**
    * Adds a downloaded endgame to the list of its level.
    */
   public void save(GameInfo game) {
      this.write(game, true);
   }

   /**
    * Rewrites a stored endgame, as when it is solved.
    */
   public void storeGameInfo(GameInfo game) {
      this.write(game, false);
   }

   private void write(GameInfo game, boolean add) {
      try {
         RecordStore store = RecordStore.openRecordStore("endgames", true);
         byte[] record = this.encode(game);
         if (add) {
            game.recordId = store.addRecord(record, 0, record.length);
         } else {
            store.setRecord(game.recordId, record, 0, record.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.refresh();
   }

   public boolean isSaved(GameInfo game) {
      for(int i = 0; i < this.games.size(); ++i) {
         if (((GameInfo)this.games.elementAt(i)).id.equals(game.id)) {
            return true;
         }
      }

      return false;
   }

   public boolean isFull() {
      try {
         RecordStore store = RecordStore.openRecordStore("endgames", true);
         int available = store.getSizeAvailable();
         store.closeRecordStore();
         return available < RECORD_ROOM;
      } catch (RecordStoreException e) {
         e.printStackTrace();
         return true;
      }
   }

   /**
    * How many endgames of the chapter's list (0-based chapter) are solved.
    */
   public int countSolved(int chapter) {
      GameInfo[] saves = this.loadSaves(chapter + 1);
      int count = 0;
      for(int i = 0; i < saves.length; ++i) {
         if (saves[i].solved) {
            ++count;
         }
      }

      return count;
   }

   public void saveProgress(boolean flag, int chapter) {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);
         output.writeBoolean(flag);
         output.writeInt(chapter);
         output.close();
         byte[] record = buffer.toByteArray();
         RecordStore store = RecordStore.openRecordStore("progress", true);
         if (store.getNumRecords() > 0) {
            store.setRecord(1, record, 0, record.length);
         } else {
            store.addRecord(record, 0, record.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.refresh();
   }

   /**
    * The chapter saved last: story select opens the rows up to it.
    */
   public int getChapter() {
      return this.chapter;
   }

   /**
    * Removes every endgame and solved mark; the game's own endgames are put back.
    */
   public void clearAll() {
      try {
         RecordStore.deleteRecordStore("endgames");
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      this.refresh();
   }

   private byte[] encode(GameInfo game) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);
      output.writeUTF(game.id);
      output.writeUTF(game.name);
      output.writeUTF(game.level);
      output.writeUTF(game.board);
      output.writeBoolean(game.solved);
      output.close();
      return buffer.toByteArray();
   }
}
