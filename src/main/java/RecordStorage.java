/*
 * Wraps the "threednightfever" record store, where each record holds one UTF string. The
 * constructor opens the store, creating it if needed, and writes defaults when it is empty, so a
 * fresh store gets record 1 "0" and record 2 "50". readRecords returns the values in record-id
 * order, updateRecord overwrites one record by id and addRecord appends one. Store errors are
 * posted as type-7 messages and not rethrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/*
Record index:
		   [1]best distance
		   [2]GameSettings.volume
*/
public class RecordStorage {
	private RecordStore store = null;
	RecordEnumeration records = null;
	final int maxRecords = 100;

	public RecordStorage() {
		try{
			// open the record store or create if missing
			store = RecordStore.openRecordStore("threednightfever", true);

			records = store.enumerateRecords(null, null, false);
			if(!records.hasNextElement()) {
				System.out.println("no previous record");
				writeDefaults();
			}
		}catch(Exception e){
			GameEngine.setMessage(7, "open recordstore exp: "+e);
		}
	}

	void writeDefaults() {
        addRecord("0");
		addRecord("50");
	}

	public String[] readRecords() {
		// Slots past the last record read stay null.
		String[] value = new String[maxRecords];
		int i = 0;

		try {
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
		    while(enumeration.hasNextElement()) {
		        enumeration.nextRecord();
		        // read from the inputstream
			    ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(i+1));
				DataInputStream dis = new DataInputStream(bais);
		        value[i] = dis.readUTF();
		        i++;
			}
		}catch(Exception e){
			GameEngine.setMessage(7, "getData exp: "+e);
		}

		return value;
	}

    public void updateRecord(String data, int index) {
    	try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(data);
			byte[] b = baos.toByteArray();
			// index is the record id, so 1 is the best distance and 2 is the volume.
			store.setRecord(index, b, 0, b.length);
			baos.close();
			dos.flush();
		}catch(Exception e){
			GameEngine.setMessage(7, "addData "+ index+" exp: "+e);
		}
    }

	public void addRecord(String data) {
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(data);
			byte[] b = baos.toByteArray();
			store.addRecord(b, 0, b.length);
			baos.close();
			dos.flush();
		}catch(Exception e){
			GameEngine.setMessage(7, "setData exp: "+e);
		}
	}
	
	public void close() {
		try {
			store.closeRecordStore();
		} catch(Exception e) {}
	}
}
