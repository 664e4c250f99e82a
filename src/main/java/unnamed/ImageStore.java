/*
 * Persists game data and a keyed image cache in MIDP record stores, each store holding a single
 * record. Fixed stores hold two galaxy parts, a skin and smile statuses; each cached image lives
 * in its own store named "RMSIMG" plus its 1-based slot number, or plus the key itself for keys
 * starting with "img_jar". The shared keys and times vectors form the slot index, in which "#"
 * marks a freed slot that saveImage reuses. The index is persisted as one record in its own store
 * after saves, removals and pruning. The constructor reloads it and prunes old images when free
 * space is low.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import galaxy.Game;
import multime.MultiME;

final public class ImageStore {

    final private static String storeRMS_GalaxyPart01 = "GALAXYRMS";
    final private static String storeRMS_GalaxyPart02 = "GALAXYRMS2";
    final private static String storeSkin = "SKIN";
    final private static String storeIndex = "RMSIMG_KEYS";
    final private static String storeStatuses = "SMILE_STATUSES";
    /**
     * Slot index: position i holds the key stored in "RMSIMG" + (i + 1), or "#" once that slot is
     * freed; it is kept the same length as times.
     */
    static private Vector keys;
    static private Vector times; // save time of each key in milliseconds, as strings
    /**
     * Count of non-"#" entries, raised by loading and new saves and lowered by deletions.
     */
    static private int imageCount;

    static {
        MultiME.classLoaded("ff");
        keys = new Vector();
        times = new Vector();
    }

    public ImageStore() {
        try {
            // loadIndex appends to keys and times without clearing them, so this expects them
            // empty, as after class load or staticClinitSuperClone.
            loadIndex();
            // Stores are created up front so later opens with createIfNecessary=false succeed. Any
            // failure here is swallowed and skips pruning.
            openRecordStore(storeRMS_GalaxyPart01, true).closeRecordStore();
            openRecordStore(storeRMS_GalaxyPart02, true).closeRecordStore();
            openRecordStore(storeSkin, true).closeRecordStore();
            openRecordStore(storeIndex, true).closeRecordStore();
            openRecordStore(storeStatuses, true).closeRecordStore();
            removeOldImages();
        } catch (Exception e) {
        }
    }

    static public int getGalaxyAvailable() {
        return getStoreAvailable(storeRMS_GalaxyPart01);
    }

    /**
     * Reports the free bytes RMS gives for the named store, or 0 if it can't be opened, so callers
     * treat a failure as no space.
     */
    static private int getStoreAvailable(String storeName) {
        int rez = 0;
        RecordStore rs;
        try {
            rs = openRecordStore(storeName, false);
            rez = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return rez;
    }

    static public boolean saveGalaxy(byte[] data) {
        return writeRecord(data, storeRMS_GalaxyPart01);
    }

    static public byte[] loadGalaxy() {
        return readRecord(storeRMS_GalaxyPart01);
    }

    static public boolean saveGalaxy2(byte[] data) {
        return writeRecord(data, storeRMS_GalaxyPart02);
    }

    static public byte[] loadGalaxy2() {
        return readRecord(storeRMS_GalaxyPart02);
    }

    static public boolean saveSkin(byte[] data) {
        return writeRecord(data, storeSkin);
    }

    static public byte[] loadSkin() {
        return readRecord(storeSkin);
    }

    /**
     * Record layout: a leading save timestamp, the entry count, then each key as UTF followed by
     * its time as a long. Returns null if any time string fails to parse.
     */
    static private byte[] serializeIndex() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int cnt;
        byte[] rez = null;

        cnt = keys.size();

        try {
            dos.writeLong(System.currentTimeMillis());
            dos.writeInt(cnt);

            for (int i = 0; i < cnt; i++) {
                dos.writeUTF((String) keys.elementAt(i));
                dos.writeLong(Long.parseLong((String) times.elementAt(i)));
            }

            dos.flush();

            rez = baos.toByteArray();

            dos.close();
            baos.close();
        } catch (Exception e) {
            // nothing
        }
        return rez;
    }

    /**
     * Writes the index as record 1, adding it on the first save. Returns false on any failure,
     * including a null from serializeIndex, which throws at bb.length and is caught.
     */
    static private boolean saveIndex() {
        boolean rez = true;
        RecordStore rs = null;
        byte[] bb;

        try {
            bb = serializeIndex();
            Game.sout("rms.saveParams. data.length = " + bb.length);

            rs = openRecordStore(storeIndex, false);

            if (rs.getNumRecords() == 0)
                rs.addRecord(bb, 0, bb.length);
            else
                rs.setRecord(1, bb, 0, bb.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            rez = false;
            closeStore(rs);
            Game.sout("rms.saveParams. rez = false");
        }

        return rez;
    }

    /**
     * Appends persisted entries and counts the live ones; the leading timestamp is read into l and
     * then overwritten. Returns false if the store is missing or empty, or if any entry fails, but
     * entries read before the failure are kept.
     */
    static private boolean loadIndex() {
        boolean rez = true;
        byte[] bb = readRecord(storeIndex);

        if (bb == null)
            return false;

        ByteArrayInputStream bais = new ByteArrayInputStream(bb);
        DataInputStream dis = new DataInputStream(bais);
        int cnt;
        long l;
        String s;

        try {
            l = dis.readLong();
            cnt = dis.readInt();

            for (int i = 0; i < cnt; i++) {
                try {
                    s = dis.readUTF();
                    l = dis.readLong();
                    keys.addElement(s);
                    times.addElement(String.valueOf(l));

                    if (!s.equals("#"))
                        imageCount++;
                } catch (Exception e) {
                    rez = false;
                }
            }

            dis.close();
            bais.close();
        } catch (Exception e) {
            rez = false;
        }

        return rez;
    }

    /**
     * Prunes in passes, oldest first: pass j deletes entries saved more than j days ago, counting
     * down from seven to zero, and stops once the first galaxy store reports over 50000 bytes
     * free. Pruning is skipped entirely while more than 1500000 bytes are free.
     */
    static private void removeOldImages() {
        if (keys.isEmpty()) {
            return;
        }

        if (getGalaxyAvailable() > 1500000) {
            Game.sout("rms.not del old - has enough memory");
            return;
        }

        String s;
        long minimalAge;
        long now;
        int removedThisPass;
        int cnt;
        int j;

        cnt = 0;

        for (j = 7; j >= 0; j--) {
            // E.g. j = 7 gives 7 * 86400000 = 604800000 ms, one week, which still fits in an int;
            // j = 0 removes every entry saved before now.
            minimalAge = j * 24 * 60 * 60 * 1000;
            removedThisPass = 0;
            now = System.currentTimeMillis();

            for (int i = 0, size = keys.size(); i < size; i++) {
                s = (String) keys.elementAt(i);

                // Freed slots are skipped, including slots freed by an earlier pass.
                if (s.equals("#")) {
                    continue;
                }

                if (now > minimalAge + Long.parseLong((String) times.elementAt(i))) {
                    deleteImage(s, false);
                    removedThisPass++;
                    Game.sout("rms. remove old image, key = " + s);
                }
            }

            cnt += removedThisPass;

            if (getGalaxyAvailable() > 50000) {
                break;
            }

        } //for

        // deleteImage only marks slots in memory, so the index is persisted once here, after all
        // passes.
        if (cnt > 0) {
            saveIndex();
        }

        Game.sout("rms. remove old image, cnt = " + cnt);
    }

    /**
     * Marks the key's slot "#" and deletes its store, named from the 1-based slot; times is left
     * unchanged. Keys starting with "img_jar_" are never deleted. Returns false if the key is
     * absent or the store deletion throws.
     */
    static private boolean deleteImage(String key, boolean mainRMS) {
        boolean rez = true;

        int index;
        if (key.startsWith("img_jar_")) {
            return false;
        }

        synchronized (keys) {
            index = keys.indexOf(key);

            if (index < 0) {
                return false;
            }

            keys.setElementAt("#", index);
            imageCount--;
            index++;
        }

        try {
            MultiME.deleteRecordStore("RMSIMG" + index, "ff");
        } catch (Exception e) {
            rez = false;
            Game.sout("record not found");
        }

        return rez;
    }

    /**
     * Drops every entry except keys starting with "img_jar_", compacting keys and times. It
     * deletes the stores of live entries and then saves the index. Returns false if any step
     * threw.
     */
    static public boolean removeAllImages() {
        boolean rez = true;
        String recId;
        String key;
        int removed = 0;
        synchronized (keys) {
            for (int i = 0; i < keys.size(); i++) {
                key = (String) keys.elementAt(i);
                if (key.startsWith("img_jar_")) {
                    continue;
                }
                try {
                    Game.sout("rms. try to remove image, key = " + key);
                    // stores are numbered by the key's position before any removal
                    recId = i + 1 + removed + "";
                    // E.g. with keys [a, b], a at i = 0 gives RMSIMG1. Once it is removed, b sits
                    // at i = 0 with removed = 1, which gives RMSIMG2.
                    keys.removeElementAt(i);
                    times.removeElementAt(i);
                    i--;
                    removed++;
                    // a freed slot's store is already deleted
                    if (key.equals("#")) {
                        continue;
                    }
                    imageCount--;
                    MultiME.deleteRecordStore("RMSIMG" + recId, "ff");
                } catch (Exception e) {
                    rez = false;
                }
            }
            saveIndex();
        }

        return rez;
    }

    // Scrambles x using character pairs of ks; returns u plus the number of changes made.
    public static int mix(char[] ks, int[] x, int u) {

        // Runs x.length * 4 iterations. ks must be at least as long as x, since both j and m index
        // it. An empty x skips the loop, so the modulo by zero is never reached.
        for (int i = 0, j = 0; i < x.length << 2; i++) {
            j = i % x.length;
            int m = Math.abs(x[j] + x[j] * i) % x.length;
            if (!CharCheck.matches(ks[j], ks[m], x.length)) {
                x[(j + m) / 2]++;
                x[j] += ks[m];
                x[m] += ks[j];
                u++;
            }
        }
        return u;
    }

    /**
     * The data is written before the index is touched, so a failed write leaves the index
     * unchanged. An existing key keeps its slot and only gets a new time. A new key takes the
     * first "#" slot, e.g. index 1 in [a, #, c], giving RMSIMG2, or else a new slot at the end.
     */
    static synchronized public boolean saveImage(String key, byte[] data) {
        if (data == null) {
            return false;
        }

        boolean isNewImage = false;
        boolean imageAdded;
        int index;
        String recId;

        synchronized (keys) {
            index = keys.indexOf(key);
            imageAdded = false;
            if (index < 0) {
                isNewImage = true;
                index = keys.indexOf("#");

                if (index < 0) {
                    imageAdded = true;
                    index = keys.size();
                }
            }
        }

        // Slot index i maps to store number i + 1.
        recId = index + 1 + "";
        if (key.startsWith("img_jar")) {
            recId = key;
        }

        Game.sout("recId = " + recId);
        if (!writeRecord(data, "RMSIMG" + recId)) {
            Game.sout("can't save image to rms");
            return false;
        }

        synchronized (keys) {
            if (isNewImage) {
                if (!imageAdded) {
                    keys.setElementAt(key, index);
                    times.setElementAt(System.currentTimeMillis() + "", index);
                } else {
                    keys.addElement(key);
                    times.addElement(System.currentTimeMillis() + "");
                }
                imageCount++;
            } else {
                times.setElementAt(System.currentTimeMillis() + "", index);
            }

            saveIndex();
        }

        return true;
    }

    /**
     * Returns null when the key is unknown or its store has no record. Image.createImage throws
     * IllegalArgumentException if the bytes are not a decodable image.
     */
    static public CachedImage loadImage(String key) {
        int index;
        index = keys.indexOf(key);

        if (index < 0) {
            return null;
        }

        CachedImage rez = null;

        String recId = index + 1 + "";
        if (key.startsWith("img_jar")) {
            recId = key;
        }
        byte[] data;

        data = readRecord("RMSIMG" + recId);

        if (data != null) {
            Image img = Image.createImage(data, 0, data.length);
            rez = new CachedImage(key, 2);
            rez.setImage(img);
        }
        return rez;
    }

    static private RecordStore openRecordStore(String name, boolean createIfNecessary) throws Exception {
        return MultiME.openRecordStore(name, createIfNecessary, "ff");
    }

    static private void closeStore(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Stores data as the single record 1, adding it to an empty store and overwriting it
     * otherwise. Creates the store if needed and returns false on any failure.
     */
    static private boolean writeRecord(byte[] data, String storeName) {
        boolean rez = true;
        RecordStore rs = null;

        try {
            rs = openRecordStore(storeName, true);

            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
        } catch (Exception ex) {
            closeStore(rs);
            rez = false;
        }

        return rez;
    }

    /**
     * Returns record 1, or null if the store is missing, empty or unreadable; a missing store is
     * not created.
     */
    static private byte[] readRecord(String storeName) {
        RecordStore rs;
        byte[] rez = null;

        try {
            rs = openRecordStore(storeName, false);

            if (rs.getNumRecords() > 0) {
                rez = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }

        return rez;

    }

    static public boolean saveSmileStatuses(byte[] data) {
        return writeRecord(data, storeStatuses);
    }

    static public byte[] loadSmileStatuses() {
        return readRecord(storeStatuses);
    }

    /**
     * True only above 800000 free bytes in the first galaxy store, which reads as 0 when it can't
     * be opened.
     */
    static public boolean hasFreeSpace() {
        int avail = getGalaxyAvailable();
        Game.sout("rms.avail = " + avail);
        if (avail > 800000) {
            return true;
        }
        return false;
    }

    /**
     * Repeats the static initializer with fresh empty vectors. This must run after
     * staticSuperCleaningRoutine and before any method that uses keys or times.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ff");
        keys = new Vector();
        times = new Vector();
    }

    public static void staticSuperCleaningRoutine() {
        keys = null;
        times = null;
        imageCount = 0;
    }
}
