/*
 * Stores byte blobs in RMS record stores that each hold one record, at id 1, through writeRecord
 * and readRecord. Images go in stores named "RMSIMG" plus a 1-based slot number, or "RMSIMG" plus
 * the key itself for "img_jar" keys. The parallel keys and timestamps vectors map each slot to its
 * key and save time, and are persisted together as one record in "RMSIMG_KEYS". A freed slot is
 * marked "#" so saveImage can reuse it. The constructor loads the index, creates the fixed stores,
 * then prunes old images when "GALAXYRMS" reports little free space.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import galaxy.Log;
import multime.MultiME;

public final class ImageCache {
  /**
   * Position i holds the key whose image is in store "RMSIMG" + (i + 1), or "#" for a freed slot;
   * timestamps holds the matching save time as a decimal string at the same position.
   */
  private static Vector keys;
  private static Vector timestamps;
  /**
   * Number of entries in keys that are not "#".
   */
  private static int imageCount = 0;

  static {
    MultiME.classLoaded("kb");
    keys = new Vector();
    timestamps = new Vector();
  }

  public ImageCache() {
    try {
      RecordStore store;
      // Loads the persisted index into the vectors before removeOldImages, which reads them.
      restoreKeys();
      // Every store is created up front because later opens pass false for creation and would fail
      // on a missing store. Any failure here silently skips pruning the index.
      store = MultiME.openRecordStore("GALAXYRMS", true, "kb");
      store.closeRecordStore();
      store = MultiME.openRecordStore("GALAXYRMS2", true, "kb");
      store.closeRecordStore();
      store = MultiME.openRecordStore("SKIN", true, "kb");
      store.closeRecordStore();
      store = MultiME.openRecordStore("RMSIMG_KEYS", true, "kb");
      store.closeRecordStore();
      store = MultiME.openRecordStore("SMILE_STATUSES", true, "kb");
      store.closeRecordStore();
      removeOldImages();
    } catch (Exception e) {
    }
  }

  public static int getGalaxyAvailable() {
    return getAvailableSize("GALAXYRMS");
  }

  /**
   * Returns 0 when the store cannot be opened, for example before it was created, so callers treat
   * that as no free space.
   */
  private static int getAvailableSize(String name) {
    int size = 0;

    try {
      RecordStore store = MultiME.openRecordStore(name, false, "kb");
      size = store.getSizeAvailable();
      store.closeRecordStore();
    } catch (Exception e) {
    }

    return size;
  }

  public static boolean saveGalaxy(byte[] buf) {
    return writeRecord("GALAXYRMS", buf);
  }

  public static byte[] loadGalaxy() {
    return readRecord("GALAXYRMS");
  }

  public static boolean saveGalaxy2(byte[] buf) {
    return writeRecord("GALAXYRMS2", buf);
  }

  public static byte[] loadGalaxy2() {
    return readRecord("GALAXYRMS2");
  }

  public static boolean saveSkin(byte[] buf) {
    return writeRecord("SKIN", buf);
  }

  public static byte[] loadSkin() {
    return readRecord("SKIN");
  }

  /**
   * Record layout: save time (long), entry count (int), then for each entry the key (UTF) and its
   * timestamp (long); restoreKeys reads the same layout. Returns null if any write throws, for
   * example when a timestamp string fails to parse.
   */
  private static byte[] serializeKeys() {
    ByteArrayOutputStream recStream = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(recStream);
    byte[] rez = null;

    int count = keys.size();

    try {
      dos.writeLong(System.currentTimeMillis());
      dos.writeInt(count);

      for(int i = 0;i < count;i++) {
        dos.writeUTF((String)keys.elementAt(i));
        dos.writeLong(Long.parseLong((String)timestamps.elementAt(i)));
      }

      dos.flush();
      rez = recStream.toByteArray();
      dos.close();
      recStream.close();
    } catch (Exception e) {
    }

    return rez;
  }

  /**
   * Writes the index into record 1 of "RMSIMG_KEYS", adding it on the first save. A null buffer
   * from serializeKeys throws at buf.length and yields false.
   */
  private static boolean saveKeyIndex() {
    boolean rez = true;
    RecordStore store = null;

    try {
      byte[] buf = serializeKeys();
      Log.sout("rms.saveParams. data.length = " + buf.length);
      store = MultiME.openRecordStore("RMSIMG_KEYS", false, "kb");

      int nr = store.getNumRecords();

      if(nr == 0) {
        store.addRecord(buf, 0, buf.length);
      } else {
        store.setRecord(1, buf, 0, buf.length);
      }

      store.closeRecordStore();
    } catch (Exception e) {
      rez = false;
      closeQuietly(store);
      Log.sout("rms.saveParams. rez = false");
    }

    return rez;
  }

  /**
   * Appends to the current vectors rather than replacing them. Returns false when there is no
   * index record or a read fails; a failed entry is skipped and the loop goes on.
   */
  private static boolean restoreKeys() {
    byte[] data = readRecord("RMSIMG_KEYS");

    if(data == null) {
      return false;
    }

    boolean rez = true;
    ByteArrayInputStream recStream = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(recStream);

    try {
      dis.readLong(); // currentTime

      int count = dis.readInt();

      for(int i = 0;i < count;i++) {
        try {
          String key = dis.readUTF();
          long timestamp = dis.readLong();
          keys.addElement(key);
          timestamps.addElement(String.valueOf(timestamp));

          // "#" entries are kept so that later positions still match their store numbers, but they
          // are not counted as images.
          if(!key.equals("#")) {
            imageCount++;
          }
        } catch (Exception e) {
          rez = false;
        }
      }

      dis.close();
      recStream.close();
    } catch (Exception e) {
      rez = false;
    }

    return rez;
  }

  /**
   * Skips pruning while "GALAXYRMS" has more than 1,500,000 bytes free. Otherwise it removes
   * images older than 7 days, then 6, and so on down to 0, and stops after any pass that leaves
   * more than 50,000 bytes free. For example, an image saved 5.5 days ago survives passes 7 and 6
   * and is removed in pass 5. Pass 0 targets every remaining image. The index is saved once at the
   * end, because deleteImage is called with false.
   */
  private static void removeOldImages() {
    if(keys.isEmpty()) {
      return;
    }

    if(getAvailableSize("GALAXYRMS") > 1500000) {
      Log.sout("rms.not del old - has enough memory");

      return;
    }

    int removedCnt = 0;

    for(int i = 7;i >= 0;i--) {
      long daysDelta = (long)i * 86400000;
      int cnt = 0;
      int count = keys.size();
      long time = System.currentTimeMillis();

      for(int j = 0;j < count;j++) {
        String key = (String)keys.elementAt(j);

        // Slots already freed in an earlier pass are "#" and are skipped.
        if(!key.equals("#")) {
          long snapshotStamp = Long.parseLong((String)timestamps.elementAt(j));

          if(time > snapshotStamp + daysDelta) {
            deleteImage(key, false);
            cnt++;
            Log.sout("rms. remove old image, key = " + key);
          }
        }
      }

      removedCnt += cnt;

      if(getAvailableSize("GALAXYRMS") > 50000) {
        break;
      }
    }

    if(removedCnt > 0) {
      saveKeyIndex();
    }

    Log.sout("rms. remove old image, cnt = " + removedCnt);
  }

  /**
   * Keys starting with "img_jar_" are never deleted. The lock covers only the lookup and the "#"
   * mark; the store is deleted outside it, and the slot's timestamp is left as it is.
   */
  private static boolean deleteImage(String key, boolean saveKeyIndex) {
    if(key.startsWith("img_jar_")) {
      return false;
    }

    boolean rez = true;
    int pos;
    int recordNumber = 0;

    synchronized(keys) {
      pos = keys.indexOf(key);

      if(pos < 0) {
        return false;
      }

      keys.setElementAt("#", pos);
      imageCount--;
      recordNumber = pos + 1;
    }

    try {
      MultiME.deleteRecordStore("RMSIMG" + recordNumber, "kb");
    } catch (Exception e) {
      rez = false;
      Log.sout("record not found");
    }

    return rez;
  }

  /**
   * Compacts both vectors by dropping every entry except "img_jar_" keys, deletes the stores of
   * real images, then persists the index. fileNr recovers the original slot number: for keys [a,
   * img_jar_x, b], a gives 1, then removed is 1 and b, now at index 1, gives 1 + 1 + 1 = 3.
   */
  public static boolean removeAllImages() {
    boolean rez = true;
    synchronized(keys) {
      // record stores are numbered by the position the key had before removal
      int removed = 0;

      for(int i = 0;i < keys.size();i++) {
        String key = (String)keys.elementAt(i);

        if(!key.startsWith("img_jar_")) {
          int fileNr = i + 1 + removed;
          try {
            Log.sout("rms. try to remove image, key = " + key);
            keys.removeElementAt(i);
            timestamps.removeElementAt(i);
            removed++;
            i--;
            // a freed slot's store is already deleted
            if(key.equals("#")) {
              continue;
            }
            imageCount--;
            MultiME.deleteRecordStore("RMSIMG" + fileNr, "kb");
          } catch (Exception e) {
            rez = false;
          }
        }
      }

      saveKeyIndex();
    }

    return rez;
  }

  /**
   * Runs 4 × range.length steps, cycling a through the indices and deriving b from range[a]. Each
   * mismatch reported by Units.matches mutates range and adds one to dummy, and dummy is returned.
   * buf must be at least range.length long.
   */
  public static int mixChars(char[] buf, int[] range, int dummy) {
    for(int i = 0;i < range.length << 2;i++) {
      int a = i % range.length;
      int b = Math.abs(i * range[a] + range[a]) % range.length;

      if(!Units.matches(buf[a], buf[b], range.length)) {
        range[(a + b) / 2]++;
        range[a] += buf[b];
        range[b] += buf[a];
        dummy++;
      }
    }

    return dummy;
  }

  /**
   * Reuses the key's own slot, else the first "#" slot, else appends a new one; for keys [a, #,
   * b], a new key c goes to slot 1, store "RMSIMG2". The store is written first, and the index
   * changes only if that write succeeds. "img_jar" keys still take a slot in the vectors even
   * though their store is named after the key.
   */
  public static synchronized boolean saveImage(String key, byte[] buf) {
    if(buf == null) {
      return false;
    }

    int pos;
    boolean insert = false;
    boolean addToEnd = false;

    synchronized(keys) {
      pos = keys.indexOf(key);

      if(pos < 0) {
        insert = true;
        pos = keys.indexOf("#");

        if(pos < 0) {
          pos = keys.size();
          addToEnd = true;
        }
      }
    }

    String recId = (pos + 1) + "";

    if(key.startsWith("img_jar")) {
      recId = key;
    }

    Log.sout("recId = " + recId);
    if(!writeRecord("RMSIMG" + recId, buf)) {
      Log.sout("can't save image to rms");
      return false;
    }

    synchronized(keys) {
      if(insert) {
        if(!addToEnd) {
          keys.setElementAt(key, pos);

          timestamps.setElementAt(System.currentTimeMillis() + "",
                  pos);
        } else {
          keys.addElement(key);

          timestamps.addElement(System.currentTimeMillis() + "");
        }

        imageCount++;
      } else {
        timestamps.setElementAt(System.currentTimeMillis() + "", pos);
      }

      saveKeyIndex();
    }

    return true;
  }

  /**
   * Returns null when the key is unknown or its store has no record. Otherwise it decodes the
   * bytes with Image.createImage and wraps the image in a MenuItem of type 2.
   */
  public static MenuItem loadImage(String key) {
    int pos = keys.indexOf(key);

    if(pos < 0) {
      return null;
    }

    MenuItem rez = null;
    String recId = (pos + 1) + "";

    if(key.startsWith("img_jar")) {
      recId = key;
    }

    byte[] data = readRecord("RMSIMG" + recId);

    if(data != null) {
      Image pic = Image.createImage(data, 0, data.length);
      rez = new MenuItem(key, 2);
      rez.setIcon(pic);
    }

    return rez;
  }

  private static void closeQuietly(RecordStore store) {
    try {
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /**
   * Creates the store if it is missing. The first write adds record 1 and later writes replace it.
   * Returns false on any failure; closeQuietly also swallows the exception when the store was
   * never opened.
   */
  private static boolean writeRecord(String rsName, byte[] buf) {
    boolean rez = true;
    RecordStore store = null;

    try {
      store = MultiME.openRecordStore(rsName, true, "kb");

      int nr = store.getNumRecords();

      if(nr == 0) {
        store.addRecord(buf, 0, buf.length);
      } else {
        store.setRecord(1, buf, 0, buf.length);
      }

      store.closeRecordStore();
    } catch (Exception e) {
      closeQuietly(store);
      rez = false;
    }

    return rez;
  }

  /**
   * Returns null when the store is missing, is empty or fails to open.
   */
  private static byte[] readRecord(String rsName) {
    byte[] rez = null;

    try {
      RecordStore store = MultiME.openRecordStore(rsName, false, "kb");

      if(store.getNumRecords() > 0) {
        rez = store.getRecord(1);
      }

      store.closeRecordStore();
    } catch (Exception e) {
    }

    return rez;
  }

  public static boolean saveSmileStatuses(byte[] buf) {
    return writeRecord("SMILE_STATUSES", buf);
  }

  public static byte[] loadSmileStatuses() {
    return readRecord("SMILE_STATUSES");
  }

  /**
   * True only when "GALAXYRMS" reports more than 800,000 bytes free.
   */
  public static boolean hasFreeSpace() {
    int availSize = getAvailableSize("GALAXYRMS");
    Log.sout("rms.avail = " + availSize);

    return availSize > 800000;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("kb");
    keys = new Vector();
    timestamps = new Vector();
  }

  /**
   * After this runs, the vectors are null, so cache calls fail until staticClinitSuperClone
   * recreates them.
   */
  public static void staticSuperCleaningRoutine() {
    keys = null;
    timestamps = null;
    imageCount = 0;
  }
}
