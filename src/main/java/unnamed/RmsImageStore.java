/*
 * Persists galaxy data, a second galaxy blob, skin data, smiley statuses and cached images in MIDP
 * record stores, each blob kept as the single record 1 of its own store through writeRecord and
 * readRecord. Images are tracked by the parallel static vectors keys and times: position i names
 * store RMSIMG(i+1), and "#" marks a freed slot. This index is saved as one record in RMSIMG_KEYS.
 * The constructor must run first to load the index and create the stores, and it prunes old images
 * when space is low. staticSuperCleaningRoutine nulls the vectors, so staticClinitSuperClone must
 * run before further use.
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

public final class RmsImageStore {
	

	/**
	 * Starting age limit, in days, for removeOldImages; each pass lowers the limit by one day,
	 * down to zero.
	 */
	private static final int DELETE_OLD_IMAGES_PERIOD = 7;

	private static final int RMS_IMG_MARGIN = 25000;
	
	/**
	 * 50,000 bytes: hasEnoughSpace needs more than this free in GALAXYRMS.
	 */
	private final static int MIN_DISK_SPACE = RMS_IMG_MARGIN + 25000;

	private static final String IMAGES_JAR_PREFIX = "img_jar_";

	/**
	 * Image keys. Index i maps to store RMSIMG(i+1), except keys starting with img_jar, which name
	 * their own store. Also the lock for index changes.
	 */
	private static Vector keys;

	/**
	 * Save times in milliseconds, kept as decimal strings parallel to keys.
	 */
	private static Vector times;

	/**
	 * Number of entries in keys that are not free slots.
	 */
	private static int imageCount;

	static {
		MultiME.classLoaded("hm");
		keys = new Vector();
		times = new Vector();
	}

	public RmsImageStore(){
		try {
			loadIndex();
			// make sure all stores exist
			RecordStore rs = MultiME.openRecordStore("GALAXYRMS", true, "hm");
			rs.closeRecordStore();
			RecordStore rs2 = MultiME.openRecordStore("GALAXYRMS2", true, "hm");
			rs2.closeRecordStore();
			RecordStore skinRs = MultiME.openRecordStore("SKIN", true, "hm");
			skinRs.closeRecordStore();
			RecordStore keysRs = MultiME.openRecordStore("RMSIMG_KEYS", true, "hm");
			keysRs.closeRecordStore();
			RecordStore smileRs = MultiME.openRecordStore("SMILE_STATUSES", true, "hm");
			smileRs.closeRecordStore();
			removeOldImages();
		} catch (Exception e) {
		}
	}

	
	public static int getGalaxyAvailable(){
		return getAvailableSize("GALAXYRMS");
	}
	
	/**
	 * Returns 0 when the store can't be opened, for example before the constructor has created it.
	 */
	private static int getAvailableSize(String rmsName) {
		int sizeAvailable =  0;
		
		try {
			
			RecordStore rs = MultiME.openRecordStore(rmsName, false, "hm");
			
			sizeAvailable = rs.getSizeAvailable();
			
			rs.closeRecordStore();
						
		} catch (Exception e) {
		}
		
		return sizeAvailable;
		
	}

	public static boolean saveGalaxyData(byte[] hash244) {
		return writeRecord("GALAXYRMS", hash244);
	}

	public static byte[] loadGalaxyData() {
		return readRecord("GALAXYRMS");
	}

	public static boolean saveGalaxy2Data(byte[] data){
		return writeRecord("GALAXYRMS2", data);
	}

	public static byte[] loadGalaxy2Data(){
		return readRecord("GALAXYRMS2");
	}


	public static boolean saveSkinData(byte[] skinData){
		return writeRecord("SKIN", skinData);
	}

	public static byte[] loadSkinData(){
		return readRecord("SKIN");
	}

	// layout: save time, entry count, then key and timestamp of each entry
	private static byte[] serializeIndex() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(baos);
		// Stays null if any write throws, which makes saveIndex fail when it reads data.length and
		// return false.
		byte[] rv=null;
		int cnt = keys.size();
		try {
			output.writeLong(System.currentTimeMillis());
			output.writeInt(cnt);
			for (int i = 0; i < cnt; i++) {
				output.writeUTF((String) keys.elementAt(i));
				output.writeLong(Long.parseLong((String) times.elementAt(i)));
			}
			output.flush();
			rv = baos.toByteArray();
			output.close();
			baos.close();
		} catch(Exception e){
		}
		return rv;
	}


	private static boolean saveIndex(){
		RecordStore rs = null;
		boolean rez = true;
		try {
			byte[] data = serializeIndex();
			Log.sout("rms.saveParams. data.length = " + data.length);

			rs=MultiME.openRecordStore("RMSIMG_KEYS", false, "hm");
			int cnt = rs.getNumRecords();
			// The index lives in record 1: it is added on the first save and overwritten
			// afterwards.
			if(cnt == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception ex){
			rez=false;
			closeQuietly(rs);
			Log.sout("rms.saveParams. rez = false");
		}
		return rez;
	}

	private static boolean loadIndex() {
		byte[] data = readRecord("RMSIMG_KEYS");
		if (data == null) {
			return false;
		}
		boolean rv = true;
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream is = new DataInputStream(bais);
		try {
			// The saved time is read past and discarded; only the entries are used.
			is.readLong();
			int cnt = is.readInt();
			for (int i = 0; i < cnt; i++) {
				// A bad entry marks the load as failed but the loop keeps reading. Entries are
				// appended to whatever the vectors already hold.
				try {
					String key = is.readUTF();
					long ts = is.readLong();
					keys.addElement(key);
					times.addElement(String.valueOf(ts));
					// "#" marks a free slot
					if(!key.equals("#")) imageCount++;
				} catch(Exception e){
					rv=false;
				}
			}
			is.close();
			bais.close();
		} catch(Exception e){
			rv=false;
		}
		return rv;
	}


	private static void removeOldImages(){

		if (keys.isEmpty()) return;
		// Pruning is skipped while more than 1,500,000 bytes are free.
		if(getGalaxyAvailable() > 1500000){
			Log.sout("rms.not del old - has enough memory");
			return;
		}
		int cnt = 0;
		// lower the age limit one day at a time until enough space is free
		for (int i = DELETE_OLD_IMAGES_PERIOD; i >= 0; i--) {
			// i days in milliseconds. The first pass (i=7) gives 604,800,000, so an image saved
			// eight days ago is removed at once, while one saved three days ago waits until the
			// pass with i=2.
			long l = i * 86400000L;
			int sub_cnt = 0;

			int limit = keys.size();
			long now = System.currentTimeMillis();

			for (int j = 0; j < limit; j++) {
				String key = (String) keys.elementAt(j);
				if (key.equals("#")) {
					continue;
				}
				long ts = Long.parseLong((String) times.elementAt(j));

				if (now > ts + l) {
					// deleteImage turns the key into "#", so later passes skip it. The index is
					// written once after all passes, not per image.
					deleteImage(key, false);
					sub_cnt++;
					Log.sout("rms. remove old image, key = " + key);
				}
			}
			cnt += sub_cnt;
			// Stops lowering the limit once more than 50,000 bytes are free. The last pass (i=0)
			// removes every image saved before now.
			if(getGalaxyAvailable() > 50000) break;            
		}

		if(cnt > 0){
			saveIndex();
		}
		Log.sout("rms. remove old image, cnt = " + cnt);
	}



	private static boolean deleteImage(String key, boolean deleteFromMemory) {
		// Keys with the img_jar_ prefix are never deleted here.
		if (key.startsWith(IMAGES_JAR_PREFIX)) return false;
		boolean rez = true;
		int ind;
		synchronized (keys) {			
			if ((ind = keys.indexOf(key)) < 0) return false;

			// The slot is marked free instead of removed, so the other entries keep their
			// positions and store names. The times entry is left as is, and the index is not saved
			// here; callers call saveIndex.
			keys.setElementAt("#", ind);
			imageCount--;			
		}
		try {
			MultiME.deleteRecordStore("RMSIMG"
					+ (ind + 1), "hm");

		} catch (Exception rme) {
			rez = false;

			Log.sout("record not found");
		}


		return rez;
	}

	public static boolean removeAllImages(){
		boolean rv = true;
		int removed = 0;
		synchronized(keys){
			// Entries are removed rather than marked and i steps back, so removed restores each
			// key's original position. For keys [a, img_jar_x, b], a uses RMSIMG1 and img_jar_x
			// stays; b is then at i=1 with removed=1, so it uses RMSIMG3.
			for(int i = 0; i < keys.size(); i++){
				String key = (String)keys.elementAt(i);
				// Jar entries stay. Shifting them is harmless because their store is named by key,
				// not by position.
				if(key.startsWith(IMAGES_JAR_PREFIX)) continue;
				// stores are numbered by the key's position before any removal
				int ind = i+1+removed;
				try{					
					Log.sout("rms. try to remove image, key = " + key);
					keys.removeElementAt(i);
					times.removeElementAt(i);
					i--;
					removed++;
					// a freed slot's store is already deleted
					if(key.equals("#")) continue;
					imageCount--;
					MultiME.deleteRecordStore("RMSIMG" + ind, "hm");
				} catch(Exception e){
					rv = false;
				}
			}
			// Persists the shrunken index while still holding the lock.
			saveIndex();
		}
		return rv;
	}



	/**
	 * Runs four rounds over modifierArray. For each offset it picks a partner index mod =
	 * |m*(i+1)| % length; when Hash.checkPair rejects the pair of chars, it adjusts modifierArray
	 * in place and adds one to progress. xorArray needs at least modifierArray.length chars; an
	 * empty modifierArray returns progress unchanged.
	 */
	public static int mixChecksum(char[] xorArray, int[] modifierArray, int progress) {
		int cnt = modifierArray.length*4;
		int mod = 0, offset = 0;
		for (int i = 0; i < cnt; i++) {
			offset = i%modifierArray.length;
			mod = Math.abs(i*(modifierArray[offset]) + modifierArray[offset])%modifierArray.length;
			if (!Hash.checkPair(xorArray[offset], xorArray[mod], modifierArray.length)) {
				modifierArray[(offset + mod)/2]++;
				modifierArray[offset] = (modifierArray[offset] + xorArray[mod]);
				modifierArray[mod] = (modifierArray[mod] + xorArray[offset]);
				progress++;
			}
		}
		return progress;
	}

	public static synchronized boolean saveImage(String key, byte[] data) {
		if (data == null) return false;

			boolean rez = true;


			int ind = -1;
			boolean add = false;
			boolean newRec = false;

			synchronized(keys) {
				// An existing key keeps its slot and only gets a new time.
				if ((ind = keys.indexOf(key)) < 0) {
					add = true;
					// reuse a free slot or append a new one
					if ((ind = keys.indexOf("#")) < 0) {
						ind = keys.size();
						newRec = true;

					}
				}
			}

			// The store number is the 1-based slot, so slot 0 is RMSIMG1. Keys starting with
			// img_jar use RMSIMG followed by the key itself.
			String recId = "" + (ind + 1);
			if (key.startsWith("img_jar")) {
				recId = key;
			}
			Log.sout("recId = " + recId);

			// The record is written before the index changes, so a failed write leaves the index
			// untouched.
			rez = writeRecord("RMSIMG" + recId, data);
			if (!rez) {
				Log.sout("can't save image to rms");
				return false;
			}
			synchronized(keys) {
				if (add) {
					if (!newRec) {
						keys.setElementAt(key, ind);
						times.setElementAt("" + System.currentTimeMillis(), ind);
					} else {
						keys.addElement(key);
						times.addElement("" + System.currentTimeMillis());
					}

					++imageCount;
				} else {
					times.setElementAt("" + System.currentTimeMillis(), ind);
				}
				// The index is saved after every successful write, inside the lock.
				saveIndex();
			}
			return true;
	}

	public static CachedImage loadImage(String key) {
		int ind = -1;
		CachedImage rv = null;
		// Returns null for an unknown key, or when the image's store is missing or empty.
		if ((ind = keys.indexOf(key)) < 0) return null;

		String recId = "" + (ind + 1);
		if (key.startsWith("img_jar")) {
			recId = key;
		}
		byte[] b = readRecord("RMSIMG" + recId);
		if (b != null) {
			Image im = Image.createImage(b, 0, b.length);
			rv = new CachedImage(key, 2);
			rv.setImage(im);
		}

		return rv;
	}


	/**
	 * rs is null when the open failed; the exception that raises is swallowed too.
	 */
	private static void closeQuietly(RecordStore rs){
		try{
			rs.closeRecordStore();
		} catch(Exception e){}
	}

	/**
	 * Keeps one record per store and creates the store if needed. The first write adds record 1 of
	 * a new store, and later writes overwrite it.
	 */
	private static boolean writeRecord(String rmsName, byte[] data){
		boolean rv = true;
		RecordStore rs = null;
		try{
			rs = MultiME.openRecordStore(rmsName, true, "hm");
			int cnt = rs.getNumRecords();
			if (cnt == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch(Exception e){
			closeQuietly(rs);
			rv = false;
		}
		return rv;
	}


	/**
	 * Opens without creating, and returns null if the store is absent, empty or unreadable.
	 */
	private static byte[] readRecord(String rmsName){
		byte[] b = null;
		try {
			RecordStore rs = MultiME.openRecordStore(rmsName, false, "hm");
			if(rs.getNumRecords() > 0){
				b = rs.getRecord(1);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
		return b;
	}


	public static boolean saveSmileStatuses(byte[] data) {
		return writeRecord("SMILE_STATUSES", data);
	}

	public static byte[] loadSmileStatuses() {
		return readRecord("SMILE_STATUSES");
	}


	public static boolean hasEnoughSpace(){
		int a = getAvailableSize("GALAXYRMS") ;
		Log.sout("rms.avail = " + a);
		if(a > MIN_DISK_SPACE){
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Repeats the static initializer so the class works again after staticSuperCleaningRoutine.
	 * The index is not reloaded; that needs the constructor.
	 */
	public static void staticClinitSuperClone(){
		MultiME.classLoaded("hm");
		keys = new Vector();
		times = new Vector();
	}



	/**
	 * After this, any call that touches keys fails until staticClinitSuperClone runs.
	 */
	public static void staticSuperCleaningRoutine() {
		keys = null;
		times = null;
		imageCount = 0;
	}
}
