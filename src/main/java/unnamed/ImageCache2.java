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

/**
 * Stores images and data blobs in RMS. Each image gets its own store named "RMSIMG" plus its
 * 1-based position in keys, so an entry's position must never change while its store exists. A "#"
 * entry marks a freed position that saveImage reuses.
 */
public final class ImageCache2 {
	/**
	 * Parallel to times: the same index in both belongs to one image.
	 */
	private static Vector keys;
	/**
	 * Holds milliseconds as decimal strings, which serializeIndex and removeOldImages parse back
	 * with Long.parseLong.
	 */
	private static Vector times;
	/**
	 * Counts entries that are not "#".
	 */
	private static int imageCount;

	static {
		MultiME.classLoaded("jw");
		keys = new Vector();
		times = new Vector();
	}

	/**
	 * Вызывается при старте приложения.
	 * Создает хранилища, загружает список сохраненных картинок
	 * и удаляет старые картинки.
	 */
	public ImageCache2() {
		try {
			RecordStore rs;
			// The index must be loaded first, since removeOldImages works on keys and times.
			loadIndex();
			// Создаем хранилища, если их еще нет
			rs = MultiME.openRecordStore("GALAXYRMS", true, "jw");
			rs.closeRecordStore();
			rs = MultiME.openRecordStore("GALAXYRMS2", true, "jw");
			rs.closeRecordStore();
			rs = MultiME.openRecordStore("SKIN", true, "jw");
			rs.closeRecordStore();
			rs = MultiME.openRecordStore("RMSIMG_KEYS", true, "jw");
			rs.closeRecordStore();
			rs = MultiME.openRecordStore("SMILE_STATUSES", true, "jw");
			rs.closeRecordStore();
			removeOldImages();
		} catch(Exception e) {
		}
	}

	/**
	 * @return свободное место в хранилище GALAXYRMS
	 */
	public static int getGalaxyAvailable() {
		return getStoreAvailable("GALAXYRMS");
	}

	private static int getStoreAvailable(String name) {
		int avail = 0;
		try {
			RecordStore rs = MultiME.openRecordStore(name, false, "jw");
			avail = rs.getSizeAvailable();
			rs.closeRecordStore();
		} catch(Exception ex) {
		}
		return avail;
	}

	/**
	 * Сохраняет данные в GALAXYRMS
	 */
	public static boolean saveGalaxy(byte[] data) {
		return writeRecord("GALAXYRMS", data);
	}

	/**
	 * Загружает данные из GALAXYRMS
	 */
	public static byte[] loadGalaxy() {
		return readRecord("GALAXYRMS");
	}

	/**
	 * Сохраняет данные в GALAXYRMS2
	 */
	public static boolean saveGalaxy2(byte[] data) {
		return writeRecord("GALAXYRMS2", data);
	}

	/**
	 * Загружает данные из GALAXYRMS2
	 */
	public static byte[] loadGalaxy2() {
		return readRecord("GALAXYRMS2");
	}

	/**
	 * Сохраняет кожу для перезагрузки
	 */
	public static boolean saveSkin(byte[] data) {
		return writeRecord("SKIN", data);
	}

	/**
	 * Загружает кожу при перезагрузке
	 */
	public static byte[] loadSkin() {
		return readRecord("SKIN");
	}

	/**
	 * Layout is the save time as a long, the count as an int, then a UTF key and a long time for
	 * each entry. Returns null if any write fails or a time is not numeric.
	 */
	private static byte[] serializeIndex() {
		byte[] data = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int count = keys.size();
		try {
			dos.writeLong(System.currentTimeMillis());
			dos.writeInt(count);
			for(int i=0; i<count; i++) {
				String key = (String)keys.elementAt(i);
				dos.writeUTF(key);
				long time = Long.parseLong((String)times.elementAt(i));
				dos.writeLong(time);
			}
			dos.flush();
			data = bos.toByteArray();
			dos.close();
			bos.close();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Сохраняет список загруженных картинок для проверки
	 * при повторном обращении.
	 */
	private static boolean saveIndex() {
		boolean ok = true;
		RecordStore rs = null;
		try {
			byte[] data = serializeIndex();
			Log2.sout("rms.saveParams. data.length = "+data.length);


			// Open the record store
			rs = MultiME.openRecordStore("RMSIMG_KEYS", false, "jw");
			int count = rs.getNumRecords();
			// The index is always kept as record 1 of its own store.
			if(count == 0) {
				// Add it as a new record
				rs.addRecord(data, 0, data.length);
			} else {
				// Overwrite existing data
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch(Exception e) {
			ok = false;
			closeStore(rs);
			Log2.sout("rms.saveParams. rez = false");
		}
		return ok;
	}

	/**
	 * Appends to keys and times without clearing them. A bad entry sets the result to false, but
	 * reading continues with the next one.
	 */
	private static boolean loadIndex() {

		byte[] data = readRecord("RMSIMG_KEYS");
		if(data == null) {
			return false;
		}

		boolean ok = true;
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);

		try {
			// время сохранения списка
			dis.readLong();
			int count = dis.readInt();
			for(int i=0; i<count; i++) {
				try {
					String key = dis.readUTF();
					long time = dis.readLong();
					keys.addElement(key);
					times.addElement(String.valueOf(time));
					// "#" entries are still loaded so that the positions, and the store names
					// built from them, stay aligned.
					if(!key.equals("#")) {
						imageCount++;
					}
				} catch(Exception e) {
					ok = false;
				}
			}

			dis.close();
			bis.close();
		} catch(Exception e) {
			ok = false;
		}

		return ok;
	}

	/**
	 * Удалем старые неиспользованные картинки.
	 *
	 * Сначала удаляются картинки, которые не использовались
	 * 7 дней, затем все более новые, пока не освободится место.
	 */
	private static void removeOldImages() {
		// Надо удалить старые картинки,
		// которые еще не удалены
		int cnt2 = 0;
		if(keys.isEmpty()) {
			return;
		}
		int avail = getStoreAvailable("GALAXYRMS");
		// Nothing is removed while more than 1,500,000 bytes are free.
		if(avail > 1500000) {
			Log2.sout("rms.not del old - has enough memory");
			return;
		}
		// 7 дней
		for(int d=7; d>=0; d--) {
			long ttmm = 86400000L*d;
			cnt2+= removeOldImages(ttmm);
			// Теперь проверяем если памяти больше 50000 байт, то больше не удаляем
			avail = getStoreAvailable("GALAXYRMS");
			if(avail > 50000) {
				// больше не удаляем
				break;
			}
		}
		// The index is rewritten only when at least one entry was counted as removed.
		if(cnt2 > 0) {
			saveIndex();
		}
		Log2.sout("rms. remove old image, cnt = "+cnt2);
	}

	/**
	 * Удаляет старые картинки из RMS
	 * Возвращает кол-во удаленных
	 */
	private static int removeOldImages(long ttmm) {
		int cnt = 0;
		int size = keys.size();
		String time = "";
		long tint = 0L;
		long now = System.currentTimeMillis();
		String str = "";
		for(int i=0; i<size; i++) {
			str = (String)keys.elementAt(i);
			if(str.equals("#")) {
				continue;
			}
			time = (String)times.elementAt(i);
			tint = Long.parseLong(time);
			if(now > tint + ttmm) {
				removeImage(str, false);
				cnt++;
				Log2.sout("rms. remove old image, key = "+str);
			}
		}
		return cnt;
	}

	/**
	 * Удаляет изображение о котором идет речь
	 * @param key
	 * @param test не используется
	 */
	private static boolean removeImage(String key, boolean test) {
		// Keys starting with "img_jar_" are never removed here.
		if(key.startsWith("img_jar_")) {
			// нельзя удалть локальные
			return false;
		}
		boolean ok = true;
		int recId;
		synchronized(keys) {
			int ind = keys.indexOf(key);
			if(ind < 0) {
				// такого изоб не сохранено
				return false;
			}
			// The slot is marked rather than removed, so later positions and their store names
			// stay valid. The index is not saved here; the caller saves it.
			keys.setElementAt("#", ind);
			imageCount--;
			recId = ind+1;
		}

		try {
			MultiME.deleteRecordStore("RMSIMG"+recId, "jw");
		} catch(Exception exx) {
			ok = false;
			Log2.sout("record not found");
		}
		return ok;
	}

	/**
	 * Удаляет из RMS все изображения, кроме локальных
	 */
	public static boolean removeAllImages() {
		boolean ok = true;
		synchronized(keys) {
			int removed = 0;
			for(int i=0; i<keys.size(); i++) {
				String key = (String)keys.elementAt(i);
				if (key.startsWith("img_jar_")) {
					// нельзя удалть локальные
					continue;
				}
				// номер записи считается по исходному положению ключа в списке
				int recId = i+removed+1;
				try {
					Log2.sout("rms. try to remove image, key = "+key);
					// The entry is dropped before its store is deleted, so a failed delete still
					// removes it from the index.
					keys.removeElementAt(i);
					times.removeElementAt(i);
					i--;
					removed++;
					// a freed slot's store is already deleted
					if (key.equals("#")) {
						continue;
					}
					imageCount--;
					MultiME.deleteRecordStore("RMSIMG"+recId, "jw");
				} catch(Exception exx) {
					ok = false;
				}
			}
			saveIndex();
		}
		return ok;
	}

	// Перемешивает значения locks по символам key,
	// возвращает mrk, увеличенный на число изменений
	public static int mixKeys(char[] key, int[] locks, int mrk) {
		int ii1 = 0;
		int ii2 = 0;
		for(int i=0; i<locks.length<<2; i++) {
			ii1 = i%locks.length;
			ii2 = Math.abs(i*locks[ii1]+locks[ii1]) % locks.length;
			if(HashUtil.matches(key[ii1], key[ii2], locks.length)) {
				continue;
			}
			int z1 = (ii1+ii2)/2;
			locks[z1]++;
			locks[ii1] += key[ii2];
			locks[ii2] += key[ii1];
			mrk++;
		}
		return mrk;
	}

	/**
	 * Сохраняет изображение в RMS
	 *
	 * @param key
	 * @param data
	 * @return
	 * - true - если сохранили картинку, иначе false
	 */
	public static synchronized boolean saveImage(String key, byte[] data) {
		if (data == null) {
			return false;
		}
		boolean newImage = false;
		boolean addNew = true;
		int ind;
		synchronized(keys) {
			ind = keys.indexOf(key);
			if(ind < 0) {
				newImage = true;
				ind = keys.indexOf("#");
				if(ind < 0) {
					ind = keys.size();
					addNew = true;
				} else {
					addNew = false;
				}
			}
		}

		String recId = "" + (ind + 1);
		// встроенные картинки хранятся с ключем как она есть
		if (key.startsWith("img_jar")) {
			recId = key;
		}
		Log2.sout("recId = " + recId);
		boolean success = writeRecord("RMSIMG" + recId, data);
		if (!success) {
			Log2.sout("can't save image to rms");
			return false;
		}
		synchronized(keys) {
			if(newImage) {
				if(!addNew) {
					keys.setElementAt(key, ind);
					times.setElementAt(String.valueOf(System.currentTimeMillis()), ind);
				} else {
					keys.addElement(key);
					times.addElement(String.valueOf(System.currentTimeMillis()));
				}
				imageCount++;
			} else {
				times.setElementAt(String.valueOf(System.currentTimeMillis()), ind);
			}
			saveIndex();
		}
		return true;
	}

	/**
	 * Загружает картинку из RMS по ее имени.
	 * Возвращает null, если картинка не сохранена.
	 *
	 * @param key имя картинки
	 */
	public static ImageHolder loadImage(String key) {
		int ind = keys.indexOf(key);
		if(ind < 0) {
			return null;
		}
		ImageHolder holder = null;
		String recId = "" + (ind + 1);
		// встроенные картинки хранятся с ключем как она есть
		if (key.startsWith("img_jar")) {
			recId = key;
		}
		byte[] data = readRecord("RMSIMG" + recId);
		if (data != null) {
			Image img = Image.createImage(data, 0, data.length);
			holder = new ImageHolder(key, 2);
			holder.setImage(img);
		}
		return holder;
	}

	private static void closeStore(RecordStore rs) {
		try {
			rs.closeRecordStore();
		} catch(Exception e) {
		}
	}

	/**
	 * Every store written here holds a single record with id 1. The store is created if missing. A
	 * null data array makes this return false.
	 */
	private static boolean writeRecord(String key, byte[] data) {
		boolean ok = true;
		RecordStore rs = null;
		try {
			// Open the record store
			rs = MultiME.openRecordStore(key, true, "jw");
			int count = rs.getNumRecords();
			if(count == 0) {
				// Add it as a new record
				rs.addRecord(data, 0, data.length);
			} else {
				// Overwrite existing data
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch(Exception e) {
			closeStore(rs);
			ok = false;
		}
		return ok;
	}

	/**
	 * Returns null when the store is missing, cannot be opened, or has no records.
	 */
	private static byte[] readRecord(String key) {
		byte[] data = null;
		try {
			RecordStore rs = MultiME.openRecordStore(key, false, "jw");
			if(rs.getNumRecords() > 0) {
				data = rs.getRecord(1);
			}
			rs.closeRecordStore();
		} catch(Exception ex) {
		}
		return data;
	}

	/**
	 * Сохраняет данные в SMILE_STATUSES
	 */
	public static boolean saveSmileStatuses(byte[] data) {
		return writeRecord("SMILE_STATUSES", data);
	}

	public static byte[] loadSmileStatuses() {
		return readRecord("SMILE_STATUSES");
	}

	public static boolean hasEnoughSpace() {
		int avail = getStoreAvailable("GALAXYRMS");
		Log2.sout("rms.avail = "+avail);
		if(avail > 50000) {
			// если доступно не больше 50000 байт, то false
			return true;
		}
		return false;
	}

	/**
	 * Repeats the static initializer after staticSuperCleaningRoutine has nulled keys and times.
	 */
	public static void staticClinitSuperClone(){
MultiME.classLoaded("jw");

keys = new Vector();
times = new Vector();
};

	public static void staticSuperCleaningRoutine(){
keys = null;
times = null;
imageCount = 0;
};
}
