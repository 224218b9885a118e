/*
 * Keeps the whole save in a byte array loaded from record 1 of a named record store. Reads and
 * writes move one cursor over it, and the store is touched again only when commit writes the used
 * length back. Values are big-endian, strings use DataOutputStream's length-prefixed UTF form, and
 * a read past the end still advances the cursor by the value's size, so later fields keep their
 * offsets.
 */
package Core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

// The game's save: one record of the record store, read into a buffer, read and written at a position,
// and written back by commit(). Reads past the end give -1, "" or false; writes past it grow the buffer.
public final class GameData {

    private String name;
    private RecordStore store = null;
    private byte[] data = new byte[0];
    private int length = 0;
    private int position = 0;

    public GameData(String name) {
        this.name = name;
    }

    public final boolean open(boolean create) {
        // Reopening drops any store already held; on every failure the store is closed again and
        // false is returned.
        close();
        try {
            store = RecordStore.openRecordStore(name, create);
            if (store.getNumRecords() > 0) {
                // Only record 1 is used; a record with no data can come back as null, which is
                // treated as an empty save.
                data = store.getRecord(1);
                if (data == null) {
                    data = new byte[0];
                }
            } else if (create) {
                data = new byte[0];
            } else {
                close();
                return false;
            }
        } catch (Exception e) {
            close();
            return false;
        }
        length = data.length;
        position = 0;
        return true;
    }

    public final void commit() {
        try {
            // A new store has no records, so the first commit adds one, which gets id 1 in a fresh
            // store; later commits overwrite it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, length);
            } else {
                store.addRecord(data, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            store = null;
        }
    }

    // mode 7: go to byte n; mode 8: skip n bytes.
    public final void seek(int n, byte mode) {
        // Any mode other than 7 is relative, and n may be negative to step back.
        position = mode == 7 ? n : position + n;
    }

    public final boolean readBoolean() {
        return readByte() == 1;
    }

    public final byte readByte() {
        if (position >= length) {
            position++;
            return -1;
        }
        return data[position++];
    }

    public final short readShort() {
        if (position + 2 > length) {
            position += 2;
            return -1;
        }
        // Big-endian: bytes 0x01, 0x02 give 258; masking with 0xff stops each byte's sign from
        // spreading.
        return (short) (((readByte() & 0xff) << 8) | (readByte() & 0xff));
    }

    public final int readInt() {
        if (position + 4 > length) {
            position += 4;
            return -1;
        }
        return ((readByte() & 0xff) << 24) | ((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 8) | (readByte() & 0xff);
    }

    public final String readString() {
        if (position + 2 > length) {
            position += 2;
            return "";
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, position, length - position));
            String text = in.readUTF();
            // readUTF consumes the two length bytes plus the encoded text, and what the stream has
            // left gives the new cursor; "ab" moves it by 4.
            position = length - in.available();
            return text;
        } catch (IOException e) {
            position = length;
            return "";
        }
    }

    public final void writeBoolean(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    public final void writeByte(byte value) {
        grow(position + 1);
        data[position++] = value;
    }

    public final void writeShort(short value) {
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    public final void writeInt(int value) {
        writeByte((byte) (value >> 24));
        writeByte((byte) (value >> 16));
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    public final void writeString(String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(value);
            byte[] utf = bytes.toByteArray();
            grow(position + utf.length);
            System.arraycopy(utf, 0, data, position, utf.length);
            position += utf.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void grow(int size) {
        if (size > data.length) {
            // Grows to at least double, so a run of single-byte writes copies rarely: a 4-byte
            // save written one byte past its end becomes an 8-byte array with 5 bytes used.
            byte[] grown = new byte[Math.max(size, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        // Writing inside the used part leaves length alone; only writing past it extends the save.
        if (size > length) {
            length = size;
        }
    }
}
