/*
 * Stores a fixed-length short array as one RMS record, encoding each value as two big-endian bytes
 * through DataOutputStream. The constructor opens the named record store, creating it if absent.
 * load then either reads record 1 back into shorts or, on an empty store, seeds it with an
 * all-zero record and returns zeros.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 工具类，可以对short[]对象进行持久化。
 */
public final class ShortArrayStore {

    /**
     * The element count used by load, both for the zero seed and for decoding; 9 shorts occupy 18
     * bytes.
     */
    private int shortCount = 9;

    /**
     * Null if the name exceeds 32 characters or opening failed. load then fails inside its try and
     * throws an RMS_ERROR RuntimeException.
     */
    RecordStore store;

    public ShortArrayStore(int shortCount, String rmsName) {
        this.store = openStore(rmsName);
    }

    /**
     * 从二进制流里读出值、构造short[]对象。
     *
     * @param data       二进制数据
     * @param shortCount 元素个数
     * @return 读出的数组
     */
    private static short[] toShorts(byte[] data, int shortCount) {
        // Allocated before reading: if the data holds fewer than 2 × shortCount bytes, readShort
        // hits the end of the stream and the exception is only printed. The unread elements stay
        // 0.
        short[] shorts = new short[shortCount];
        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream inputByte = new DataInputStream(byteIn);
            for (int i = 0; i <= shorts.length - 1; i++) {
                shorts[i] = inputByte.readShort();
            }
            inputByte.close();
            byteIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shorts;
    }

    /**
     * Writes each value high byte first, so 258 becomes bytes 0x01, 0x02. It returns null if
     * writing fails.
     */
    public static byte[] toBytes(short[] shorts) {
        byte[] data = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream outputByte = new DataOutputStream(byteOut);
            for (int i = 0; i <= shorts.length - 1; i++) {
                outputByte.writeShort(shorts[i]);
            }
            data = byteOut.toByteArray();
            outputByte.close();
            byteOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static RecordStore openStore(String rmsName) {
        RecordStore store = null;
        // RMS limits record store names to 32 characters, so longer names return null without
        // attempting to open.
        if (rmsName.length() > 32) {
            return null;
        }

        try {
            // 第二个参数表示表不存在时是否创建
            store = RecordStore.openRecordStore(rmsName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return store;

    }

    public final short[] load() {
        short[] results = new short[shortCount];
        try {
            // On an empty store, the returned array is the all-zero one that was written. A failed
            // addRecord is only printed, and load still returns zeros.
            if (store.getNumRecords() <= 0) {
                // 数据库为空，写入一条全零记录
                byte[] data = toBytes(results);
                try {
                    int id = store.addRecord(data, 0, data.length);
                    System.out.println(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 索引值是1，因为只存储了1条记录
                results = toShorts(store.getRecord(1), shortCount);
            }
        } catch (Exception e) {
            throw new RuntimeException("RMS_ERROR: " + e);
        }
        return results;
    }

}
