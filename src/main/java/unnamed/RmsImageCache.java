/*
 * Stores byte blobs and images in MIDP record stores, keeping one record per store at id 1 that is
 * added on the first write and overwritten on later ones. Images are tracked by two parallel
 * vectors, keys and stamps, where stamps are save times kept as decimal strings. An entry at
 * position p lives in the store "RMSIMG" plus p+1, and a key of "#" marks a freed position that
 * the next new image reuses. Keys beginning with "img_jar" use the key itself as the store suffix
 * instead. The index is written to RMSIMG_KEYS after changes and reloaded by the constructor,
 * which then prunes old images when GALAXYRMS is short of space.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import galaxy.Log2;
import multime.MultiME;

public final class RmsImageCache
{

    /**
     * Positions in keys and stamps must stay aligned, because a position is also the image's store
     * number.
     */
    private static Vector keys;
    private static Vector stamps;
    /**
     * Counts entries whose key is not "#".
     */
    private static int     imageCount;

    static
    {
        MultiME.classLoaded("hq");
        keys = new Vector();
        stamps = new Vector();
    }

    /**
     * Creating every store up front lets later opens with create=false succeed. Any failure skips
     * pruning old images; the index is loaded first.
     */
    public RmsImageCache()
    {
        try
        {
            loadIndex();
            RecordStore s = MultiME.openRecordStore("GALAXYRMS", true, "hq");
            s.closeRecordStore();
            s = MultiME.openRecordStore("GALAXYRMS2", true, "hq");
            s.closeRecordStore();
            s = MultiME.openRecordStore("SKIN", true, "hq");
            s.closeRecordStore();
            s = MultiME.openRecordStore("RMSIMG_KEYS", true, "hq");
            s.closeRecordStore();
            s = MultiME.openRecordStore("SMILE_STATUSES", true, "hq");
            s.closeRecordStore();
            // Pruning depends on the index loaded above and on GALAXYRMS existing, since a missing
            // store reports 0 bytes free and would look full.
            removeOldImages();
        } catch (Exception ex)
        {
            return;
        }
    }

    public static int getGalaxyAvailable()
    {
        return getAvailableSize("GALAXYRMS");
    }

    /**
     * Opens the store with create=false, so a missing or unopenable store yields 0 and callers
     * treat it as having no room.
     */
    private static int getAvailableSize(String storeName)
    {
        int availSize = 0;
        try
        {
            RecordStore s = MultiME.openRecordStore(storeName, false, "hq");
            availSize = s.getSizeAvailable();
            s.closeRecordStore();
        } catch (Exception e)
        {
        }
        return availSize;
    }

    public static boolean saveGalaxy(byte[] data)
    {
        return writeRecord("GALAXYRMS", data);
    }

    public static byte[] loadGalaxy()
    {
        return readRecord("GALAXYRMS");
    }

    public static boolean saveGalaxy2(byte[] data)
    {
        return writeRecord("GALAXYRMS2", data);
    }

    public static byte[] loadGalaxy2()
    {
        return readRecord("GALAXYRMS2");
    }

    public static boolean saveSkin(byte[] data)
    {
        return writeRecord("SKIN", data);
    }

    public static byte[] loadSkin()
    {
        return readRecord("SKIN");
    }

    /**
     * Layout: a long write time (skipped on load), an int count, then a UTF key and a long stamp
     * per entry. Returns null if anything fails, including a stamp that does not parse as a long.
     */
    private static byte[] serializeIndex()
    {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream das = new DataOutputStream(bas);
        byte data[] = null;
        int cnt = keys.size();
        try
        {
            das.writeLong((long) System.currentTimeMillis());
            das.writeInt(cnt);
            for (int i = 0; i < cnt; i++)
            {
                das.writeUTF((String) keys.elementAt(i));
                das.writeLong(Long.parseLong((String) stamps.elementAt(i)));
            }
            das.flush();
            data = bas.toByteArray();
            das.close();
            bas.close();
        } catch (Exception e)
        {
        }
        return data;
    }

    /**
     * Opens RMSIMG_KEYS with create=false, so the constructor must have created it. Any failure,
     * including a null serialization, closes the store and returns false.
     */
    private static boolean saveIndex()
    {
        boolean rez = true;
        byte data[];
        int rcnt;
        RecordStore s = null;
        try
        {
            data = serializeIndex();
            Log2.sout("rms.saveParams. data.length = " + data.length);
            s = MultiME.openRecordStore("RMSIMG_KEYS", false, "hq");
            rcnt = s.getNumRecords();
            if (rcnt == 0)
            {
                s.addRecord(data, 0, data.length);
            } else
            {
                s.setRecord(1, data, 0, data.length);
            }
            s.closeRecordStore();
        } catch (Exception e)
        {
            rez = false;
            closeQuietly(s);
            Log2.sout("rms.saveParams. rez = false");
        }
        return rez;
    }

    /**
     * Appends to whatever the vectors already hold and does not clear them first. Returns false
     * when the record is missing or any entry could not be read.
     */
    private static boolean loadIndex()
    {
        byte data[];
        data = readRecord("RMSIMG_KEYS");
        if (data != null)
        {
            String key;
            long stamp;
            boolean rez = true;
            ByteArrayInputStream bas = new ByteArrayInputStream(data);
            DataInputStream das = new DataInputStream(bas);
            try
            {
                das.readLong();
                int cnt = das.readInt();
                for (int i = 0; i < cnt; i++)
                {
                    // Key and stamp are added only after both reads succeed, so a failed entry
                    // never leaves the vectors unequal in length; the loop goes on to the next
                    // count.
                    try
                    {
                        key = das.readUTF();
                        stamp = das.readLong();
                        keys.addElement(key);
                        stamps.addElement(String.valueOf(stamp));
                        if (!key.equals("#"))
                        {
                            imageCount++;
                        }
                    } catch (Exception ex)
                    {
                        rez = false;
                        continue;
                    }
                }
                das.close();
                bas.close();
            } catch (Exception e)
            {
                rez = false;
            }
            return rez;
        } else
        {
            return false;
        }
    }

    /**
     * Runs only when GALAXYRMS has at most 1,500,000 bytes free. It walks ages from 7 days down to
     * 0 and deletes every in-use image older than the current age, stopping once more than 50,000
     * bytes are free. For example, at price 7 the cost is 604,800,000 ms, so an image saved eight
     * days ago goes in the first pass, and at price 0 every image stamped before now goes.
     */
    private static void removeOldImages()
    {
        if (keys.isEmpty())
        {
            return;
        }
        if (getAvailableSize("GALAXYRMS") <= 1500000)
        {
            int cnt = 0;
            for (int price = 7; price >= 0; price--)
            {
                int costDiff = price * 24 * 60 * 60 * 1000;
                int cnt1 = cnt;
                long cost = costDiff;
                int size = keys.size();
                int removed = 0;
                long curtime = System.currentTimeMillis();
                String key;
                for (int i = 0; i < size; i++)
                {
                    if (!(key = (String) keys.elementAt(i)).equals("#") && curtime > Long.parseLong((String) stamps.elementAt(i)) + cost)
                    {
                        // The index is not saved per image; it is saved once after the loop, only
                        // if something was removed. A removed slot becomes "#", so later passes
                        // skip it.
                        removeImage(key, false);
                        removed++;
                        Log2.sout("rms. remove old image, key = " + key);
                    }
                }
                cnt = cnt1 + removed;
                if (getAvailableSize("GALAXYRMS") > 50000)
                {
                    break;
                }
            }

            if (cnt > 0)
            {
                saveIndex();
            }
            Log2.sout("rms. remove old image, cnt = " + cnt);
        } else
        {
            Log2.sout("rms.not del old - has enough memory");
        }
    }

    /**
     * Images whose keys start with "img_jar_" are refused. The slot is marked free instead of
     * being removed so that every other entry keeps its position and therefore its store name. The
     * slot stays freed even when the store delete fails, and in that case false is returned.
     */
    private static boolean removeImage(String key, boolean saveIndex)
    {
        boolean rez = true;
        if (key.startsWith("img_jar_"))
        {
            return false;
        }
        int id;
        synchronized (keys)
        {
            if ((id = keys.indexOf(key)) < 0)
            {
                return false;
            }
            // "#" marks a free slot that a later image may reuse
            keys.setElementAt("#", id);
            imageCount--;
        }
        // Store numbers are 1-based: slot 0 maps to RMSIMG1.
        id++;
        try
        {
            MultiME.deleteRecordStore("RMSIMG" + id, "hq");
        } catch (Exception e)
        {
            rez = false;
            Log2.sout("record not found");
        }
        return rez;
    }

    /**
     * Drops every entry not starting with "img_jar_" from both vectors, decrementing i so the
     * element shifted into place is checked next. Example with keys [a, img_jar_x, b]: a at i=0
     * gives id 1 and removed=1, i returns to 0 and keeps img_jar_x, then b at i=1 gives id
     * 1+1+1=3, its original store. The surviving img_jar entries are named by key, so their
     * shifted positions do not matter. The index is saved even when nothing was removed.
     */
    public static boolean removeAllImages()
    {
        boolean rez = true;
        String key;
        int removed = 0;
        synchronized (keys)
        {
            for (int i = 0; i < keys.size(); i++)
            {
                if (!(key = (String) keys.elementAt(i)).startsWith("img_jar_"))
                {
                    // records are numbered by the key's position before any removal
                    int id = i + removed + 1;
                    try
                    {
                        Log2.sout("rms. try to remove image, key = " + key);
                        stamps.removeElementAt(i);
                        keys.removeElementAt(i--);
                        removed++;
                        // a freed slot's store is already deleted
                        if (key.equals("#"))
                        {
                            continue;
                        }
                        imageCount--;
                        MultiME.deleteRecordStore("RMSIMG" + id, "hq");
                    } catch (Exception e)
                    {
                        rez = false;
                    }
                }
            }

            saveIndex();
        }
        return rez;
    }

    /**
     * Runs 4×hash.length steps. Each step pairs index i mod n with an index derived from that
     * slot's hash value. When Hash.collides reports no collision, it bumps the midpoint slot,
     * cross-adds the two characters and counts one more. hash is changed in place, keysList needs
     * at least hash.length entries, and an empty hash returns collisions unchanged.
     */
    public static int mixKeys(char keysList[], int hash[], int collisions)
    {
        int ktotal = hash.length << 2;
        for (int i = 0; i < ktotal; i++)
        {
            int kind = i % hash.length;
            int k = Math.abs(i * hash[kind] + hash[kind]) % hash.length;
            if (!Hash.collides(keysList[kind], keysList[k], hash.length))
            {
                hash[(kind + k) / 2]++;
                hash[kind] += keysList[k];
                hash[k] += keysList[kind];
                collisions++;
            }
        }

        return collisions;
    }

    /**
     * An existing key rewrites its own store and refreshes its stamp. A new key takes the first
     * "#" slot if there is one, or otherwise appends. Example: with keys [a, #, b], a new key c
     * gets id 1 and is written to RMSIMG2. The data is written before the index changes, so a
     * failed write leaves the index as it was; null data returns false at once.
     */
    public static synchronized boolean saveImage(String key, byte data[])
    {
        if (data == null)
        {
            return false;
        }
        int id;
        boolean setValueMode = false;
        boolean addMode = false;
        synchronized (keys)
        {
            if ((id = keys.indexOf(key)) < 0)
            {
                setValueMode = true;
                if ((id = keys.indexOf("#")) < 0)
                {
                    id = keys.size();
                    addMode = true;
                }
            }
        }
        String name = "" + (id + 1);
        if (key.startsWith("img_jar"))
        {
            name = key;
        }
        Log2.sout("recId = " + name);
        if (!writeRecord("RMSIMG" + name, data))
        {
            Log2.sout("can't save image to rms");
            return false;
        }
        synchronized (keys)
        {
            if (setValueMode)
            {
                if (!addMode)
                {
                    keys.setElementAt(key, id);
                    stamps.setElementAt("" + System.currentTimeMillis(), id);
                } else
                {
                    keys.addElement(key);
                    stamps.addElement("" + System.currentTimeMillis());
                }
                imageCount++;
            } else
            {
                stamps.setElementAt("" + System.currentTimeMillis(), id);
            }
            saveIndex();
        }
        return true;
    }

    /**
     * Returns null for an unknown key or an empty or missing store. Data that cannot be decoded
     * makes Image.createImage throw, and that exception is not caught here.
     */
    public static Icon2 loadImage(String key)
    {
        Icon2 rez = null;
        int id;
        if ((id = keys.indexOf(key)) < 0)
        {
            return null;
        }
        String name = "" + (id + 1);
        if (key.startsWith("img_jar"))
        {
            name = key;
        }
        byte data[];
        if ((data = readRecord("RMSIMG" + name)) != null)
        {
            Image img = Image.createImage(data, 0, data.length);
            (rez = new Icon2(key, 2)).setImage(img);
        }
        return rez;
    }

    private static void closeQuietly(RecordStore rs)
    {
        try
        {
            rs.closeRecordStore();
        } catch (Exception ex)
        {
        }
    }

    /**
     * Opens with create=true, so a first write creates the store. On failure the store is closed
     * and false is returned.
     */
    private static boolean writeRecord(String name, byte value[])
    {
        boolean rez = true;
        RecordStore s = null;
        try
        {
            s = MultiME.openRecordStore(name, true, "hq");
            int rcnt = s.getNumRecords();
            if (rcnt == 0)
            {
                s.addRecord(value, 0, value.length);
            } else
            {
                s.setRecord(1, value, 0, value.length);
            }
            s.closeRecordStore();
        } catch (Exception e)
        {
            closeQuietly(s);
            rez = false;
        }
        return rez;
    }

    /**
     * Returns null when the store is missing, has no records, or cannot be read.
     */
    private static byte[] readRecord(String name)
    {
        byte data[] = null;
        try
        {
            RecordStore s = MultiME.openRecordStore(name, false, "hq");
            if (s.getNumRecords() > 0)
            {
                data = s.getRecord(1);
            }
            s.closeRecordStore();
        } catch (Exception e)
        {
        }
        return data;
    }

    public static boolean saveSmileStatuses(byte data[])
    {
        return writeRecord("SMILE_STATUSES", data);
    }

    public static byte[] loadSmileStatuses()
    {
        return readRecord("SMILE_STATUSES");
    }

    /**
     * True only when GALAXYRMS reports more than 800,000 bytes free.
     */
    public static boolean hasEnoughSpace()
    {
        int availSize = getAvailableSize("GALAXYRMS");
        Log2.sout("rms.avail = " + availSize);
        return availSize > 800000;
    }

    /**
     * Repeats the static initializer with fresh, empty vectors; imageCount is not reset here.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("hq");
        keys = new Vector();
        stamps = new Vector();
    }

    /**
     * After this, keys and stamps are null, and any method that touches them fails until
     * staticClinitSuperClone runs.
     */
    public static void staticSuperCleaningRoutine()
    {
        keys = null;
        stamps = null;
        imageCount = 0;
    }
}
