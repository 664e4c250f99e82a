/*
 * Stand-in for the third-party class loader "multime.MultiME", which no registry serves. It
 * keeps only the calls the program makes and hands each on to MIDP itself.
 */
package multime;

import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MultiME {

    private MultiME() {
    }

    /** Called by each class's static initializer with its short name; nothing to record here. */
    public static void classLoaded(String shortName) {
    }

    public static RecordStore openRecordStore(String name, boolean create, String caller)
            throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String caller) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public static InputStream getResourceAsStream(Class owner, String path, String caller) {
        return owner.getResourceAsStream(path);
    }
}
