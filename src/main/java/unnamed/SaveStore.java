package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Wrapper for Java ME RecordStore API
 *
 * Handles reading/writing save data to record stores.
 */
public class SaveStore {
    /** Current state: 1 reading, 2 writing, 0 closed */
    public static byte state = 0;

    /** The name of our record store */
    public static String storeName = "sbData";

    /** The byte array we read */
    public static ByteArrayInputStream readBuffer;

    /** The streams we use */
    public static DataInputStream reader;

    /** Write as well */
    public static ByteArrayOutputStream writeBuffer;
    public static DataOutputStream writer;

    /** Records we get */
    public static RecordStore store;

    /** Byte array of the written data */
    public static byte[] data;

    /** Records available in the record store */
    public static int recordCount;


    /**
     * Open the input stream for reading (loading)
     *
     * @return record count
     * or -1 on error
     */
    public static int openForReading() {
        // state tells close() which side to finish: 1 releases the reader and the store.
        state = 1;

        try {
            // false: if the store does not exist, opening it throws and -1 is returned instead of
            // creating it.
            store = RecordStore.openRecordStore(storeName, false);

            recordCount = store.getNumRecords();

            // Streams are set only when a record exists. With an empty store, reader is not
            // assigned here, so callers must check the returned count before reading.
            if (recordCount > 0) {
                // record ID start at 1 (not 0!)
                readBuffer = new ByteArrayInputStream(store.getRecord(1));
                reader = new DataInputStream(readBuffer);
            }
        } catch (Exception e) {
            return -1;
        }

        return recordCount;
    }

    /**
     * Open the output stream for writing (saving)
     *
     * @return record count
     * or -1 on error
     */
    public static int openForWriting() {
        try {
            state = 2;

            // create the store if it does not exist yet
            store = RecordStore.openRecordStore(storeName, true);

            recordCount = store.getNumRecords();
            // All writes go to memory; nothing reaches the store until close().
            writeBuffer = new ByteArrayOutputStream();
            writer = new DataOutputStream(writeBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return recordCount;
    }

    /**
     * Finishes the operation opened last and resets state to 0 either way. On any failure it tries
     * to close the store and returns false.
     */
    public static boolean close() {
        try {
            if (state == 1) {
                if (recordCount > 0) {
                    readBuffer.close();
                    reader.close();
                }
                store.closeRecordStore();
            } else if (state == 2) {
                writer.flush();

                data = writeBuffer.toByteArray();
                // The whole save lives in record 1: the first save adds it, and later saves
                // overwrite it.
                if (0 == recordCount) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
                writeBuffer.close();
                writer.close();
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
            state = 0;
            return false;
        }
        state = 0;
        return true;
    }
}
