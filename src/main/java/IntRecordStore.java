/*
 * Persists int values in the record store named "Lighter", one 4-byte big-endian record per record
 * ID, with the ID used as the position. The constructor opens the store, creating it if needed. If
 * that fails, store stays null, loads return Integer.MIN_VALUE, and saves and close return false.
 * MIN_VALUE also signals a missing or unreadable value and fills the gaps left when saving past
 * the end.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class IntRecordStore {

	private static String storeName = "Lighter";
	private RecordStore store = null;
	/**
	 * Only limits how many bytes loadValue wraps; readInt reads just the first four.
	 */
	private int recordSize = 28;

	public IntRecordStore() {
		try {
			store = null;
			store = RecordStore.openRecordStore(storeName, true);
			return;
		} catch (RecordStoreFullException rsfe) {
		} catch (RecordStoreNotOpenException rsnoe) {
		} catch (RecordStoreException rse) {
		}
		store = null;
	}

	public final int loadValue(int position) {
		if (store != null) {
			try {
				byte[] data = store.getRecord(position);
				// A record shorter than four bytes makes readInt throw EOFException, an
				// IOException, so MIN_VALUE is returned.
				ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, recordSize);
				DataInputStream dis = new DataInputStream(bais);
				return dis.readInt();
			} catch (IOException ioe) {
				return Integer.MIN_VALUE;
			} catch (RecordStoreException rse) {
				return Integer.MIN_VALUE;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Overwrites the record at position. If that ID does not exist yet, it appends records up to
	 * it, those before it holding Integer.MIN_VALUE. Returns false if the store can no longer give
	 * that ID.
	 */
	public final boolean saveValue(int position, int value) {
		if (store != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				dos.writeInt(value);

				// An ID never issued throws InvalidRecordIDException, caught before its parent
				// RecordStoreException so the padding path runs. For example, with next ID 3 and
				// position 5, IDs 3 and 4 get MIN_VALUE, then 5 gets the value.
				store.setRecord(position, baos.toByteArray(), 0, baos.toByteArray().length);
			} catch (IOException ioe) {
				return false;
			} catch (InvalidRecordIDException iride) {

				try {
					byte[] empty = {(byte) 0x80, 0, 0, 0}; // Integer.MIN_VALUE
					while (store.getNextRecordID() < position) {
						store.addRecord(empty, 0, empty.length);
					}
					// A position below the next ID, such as a deleted one, cannot be recreated,
					// since record IDs are not reissued.
					if (store.getNextRecordID() != position) {
						return false;
					}
					store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
				} catch (RecordStoreException rse) {
					return false;
				}
			} catch (RecordStoreException rse) {
				return false;
			}
			return true;

		}
		return false;
	}

	public final boolean close() {
		if (store == null) {
			return false;
		}
		try {
			store.closeRecordStore();
			// Cleared so a second close, and later loads and saves, report failure instead of
			// using a closed store.
			store = null;
		} catch (RecordStoreException rse) {
			return false;
		}
		return true;
	}
}
