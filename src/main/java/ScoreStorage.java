/*
 * Keeps one string in a record store named UrbanCombat, creating the store on first use. save
 * writes the string UTF-8 encoded as record 1, and load reads it back. Any failure is printed and
 * swallowed, so save then returns quietly and load returns null.
 */
import javax.microedition.rms.RecordStore;

/**
 * 기록 저장소 - 점수표와 사용자 정보를 한 레코드로 RMS에 저장
 */
final class ScoreStorage {

    private static final String STORE_NAME = "UrbanCombat";

    static void save(String data) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                byte[] bytes = data.getBytes("UTF-8");
                // An empty store gets its first record, which is id 1 in a new store. Every later
                // save overwrites record 1 in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(bytes, 0, bytes.length);
                } else {
                    store.setRecord(1, bytes, 0, bytes.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String load() {
        String data = null;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                data = new String(store.getRecord(1), "UTF-8");
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
