/*
 * Persists strings in MIDP record stores: saveRecord encodes a string with writeUTF and writes it
 * to a given record id, and loadString reads that record back and decodes it with readUTF. Each
 * call opens the store, creating it if absent, and closes it before returning. Failures are
 * swallowed and reported as false or an empty string. saveRecord is static, while loadString needs
 * an instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore{

    private static byte[] loadRecord(String storeName, int recordId){
        RecordStore r = null;
        try{
            r = RecordStore.openRecordStore(storeName,true);
            // A freshly created store gets one empty record so a later save to id 1 has a target;
            // this call still returns null.
            if (r.getNumRecords() == 0) {
                r.addRecord(null,0,0);
            }else{
                byte[] data = r.getRecord(recordId);
                r.closeRecordStore();
                return data;
            }
        }catch (RecordStoreException e) {
        }
        finally {
            try {
                if (r != null)
                    r.closeRecordStore();
            }
            catch (Exception e) { }
        }

        return null;
    }
    public static boolean saveRecord(String storeName, String value, int recordId){
        RecordStore r = null;
            ByteArrayOutputStream t = new ByteArrayOutputStream();
      DataOutputStream x = new DataOutputStream(t);
        try{
            x.writeUTF(value);
            byte[] p = t.toByteArray();
            
            r = RecordStore.openRecordStore(storeName,true);
            while(r.getNumRecords() < recordId)r.addRecord(null,0,0);
            r.setRecord(recordId,p,0,p.length);
        }catch (Exception e) {
            // Any failure lands here, including a string over writeUTF's 65535-byte limit; the
            // finally block still closes the stream and the store.
            return false;
        }
        finally {
        try{
                x.flush();
            x.close();
        }
        catch(Exception ignored){}
            try {
                if (r != null)
                    r.closeRecordStore();
            }
            catch (Exception ignored) {
            }
        }
        return true;

    }
    public final String loadString(String storeName,int recordId){
        // Reads back what saveRecord wrote with writeUTF; a new store or blank record gives "".
        byte[] data = loadRecord(storeName,recordId);
        try{
            return data == null ? "" : new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        }catch (IOException e) {
            return "";
        }
    }

}
