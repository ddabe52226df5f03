/*
 * Acts as either a writer or a reader, chosen by constructor. The no-argument form writes bytes,
 * ints, longs and strings into a buffer in DataOutputStream's big-endian form, and the byte-array
 * form reads them back with DataInputStream. Reads must mirror writes in the same order and types,
 * because nothing in the stream marks them. IOExceptions, including reading past the end, are
 * rethrown as RuntimeException. A write on a reader, or a read on a writer, throws
 * NullPointerException because that stream is null.
 */
package vk.sova.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's own binary form: values written in order and read back in the same order. A string
 * is its UTF-8 length (-1 for null) and bytes.
 */
public class Serializer {
    private final ByteArrayOutputStream bytes;
    private final DataOutputStream out;
    private final DataInputStream in;

    /** Writes into a buffer that toByteArray gives. */
    public Serializer() {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        in = null;
    }

    /** Reads what toByteArray gave. */
    public Serializer(byte[] data) {
        bytes = null;
        out = null;
        in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() {
        // Valid only on a writer, and returns a copy of everything written so far.
        return bytes.toByteArray();
    }

    public void writeByte(byte b) {
        try {
            out.writeByte(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte readByte() {
        try {
            return in.readByte();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeInt(int i) {
        try {
            out.writeInt(i);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeLong(long l) {
        try {
            out.writeLong(l);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public long readLong() {
        try {
            return in.readLong();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeString(String s) {
        if (s == null) {
            // -1 marks null. An empty string is different: it writes length 0 and no bytes.
            writeInt(-1);
            return;
        }
        // The length counts UTF-8 bytes, not chars, so "é" writes length 2 followed by two bytes.
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        try {
            out.write(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String readString() {
        int len = readInt();
        // Any negative length reads as null, and a length of 0 gives an empty string.
        if (len < 0)
            return null;
        byte[] b = new byte[len];
        try {
            // readFully throws EOFException, rethrown below, when fewer than len bytes remain.
            in.readFully(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Builds an object back from its serialized form. */
    public interface Creator<T> {
        /**
         * An implementation must read fields in the order the matching writer wrote them.
         */
        T createFromSerializer(Serializer s);

        T[] newArray(int count);
    }

    public abstract static class CreatorAdapter<T> implements Creator<T> {
    }
}
