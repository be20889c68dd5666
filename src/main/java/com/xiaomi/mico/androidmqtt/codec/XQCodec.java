/*
 * Base for the per-message codecs: each subclass turns one message type into body bytes and back,
 * using the static helpers here for shorts, length-prefixed strings and byte arrays. The decode
 * helpers read from one shared ByteBuffer and advance its position, so a subclass must read its
 * fields in exactly the order its encode writes them. Neither direction handles the three-byte
 * header; XQCodecs adds and strips it.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public abstract class XQCodec<T extends XQMessage> {
    /**
     * Only encodeLength checks this. At 0x08000000 it keeps lengths below the four-byte ceiling of
     * 0x0FFFFFFF, so encodeLength never needs a fifth byte.
     */
    public static int MAX_LEN = 128 * 1024 * 1024; // 128MB
    public static String CHARSET_NAME = "UTF-8";

    public abstract T decode(byte[] buffer, int offset) throws IOException;

    public T decode(byte[] buffer) throws IOException {
        return decode(buffer, 0);
    }

    /**
     * Reads two bytes big-endian as a signed value, so 0xFFFF comes back as -1. Fewer than two
     * remaining bytes throw IOException instead of the buffer's underflow exception.
     */
    public static short decodeShort(ByteBuffer buffer) throws IOException {
        if (buffer.limit() - buffer.position() < 2) {
            throw new IOException("can not decode short integer");
        }
        return buffer.getShort();
    }

    public static String decodeString(ByteBuffer buffer) throws IOException {
        int length = decodeLength(buffer);
        if (length != 0) {
            if (buffer.limit() - buffer.position() < length) {
                throw new IOException("can not decode string");
            }
            // Indexing array() at position assumes the buffer wraps its array from index 0, as
            // ByteBuffer.wrap does; the length counts UTF-8 bytes, not characters.
            String ret = new String(buffer.array(), buffer.position(), length, CHARSET_NAME);
            ((Buffer) buffer).position(buffer.position() + length);
            return ret;
        }
        // Length zero yields null, so null and empty strings look the same after a round trip.
        return null;
    }

    public static String decodeFixLengthString(ByteBuffer buffer) throws IOException {
        int length = decodeShort(buffer);
        if (length != 0) {
            if (length < 0 || buffer.limit() - buffer.position() < length) {
                throw new IOException("can not decode string");
            }
            String ret = new String(buffer.array(), buffer.position(), length, CHARSET_NAME);
            ((Buffer) buffer).position(buffer.position() + length);
            return ret;
        }
        return null;
    }

    public static byte[] decodeByteArray(ByteBuffer buffer) throws IOException {
        int length = decodeLength(buffer);
        if (length != 0) {
            if (buffer.limit() - buffer.position() < length) {
                throw new IOException("can not decode string");
            }

            byte[] ret = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.position() + length);
            ((Buffer) buffer).position(buffer.position() + length);
            return ret;
        }
        return null;
    }

    // The position of the highest set bit in the first byte gives the number of length bytes.
    public static int decodeLength(ByteBuffer buffer) throws IOException {
        if (!buffer.hasRemaining()) {
            throw new IOException("can not decode length");
        }
        byte first = buffer.get();

        // Marker 0x80 means one length byte, 0x40 two, 0x20 three and 0x10 four; a first byte with
        // none of these bits set throws.
        int marker = 128, byteCount = 1;
        while ((first & marker) == 0) {
            marker = marker >> 1;
            byteCount += 1;
            if (byteCount > 4) {
                throw new IOException("The maximum message length was exceeded");
            }
        }

        if (buffer.limit() - buffer.position() < byteCount - 1) {
            throw new IOException("can not decode length");
        }

        // XOR clears only the marker bit, and the bits below it are the top value bits. For 40 C8,
        // the first byte gives 0, and 0 shifted left plus 0xC8 gives 200.
        int length = (first & 0xFF) ^ marker;
        for (int j = 1; j < byteCount; j++) {
            length <<= 8;
            length += buffer.get() & 0xFF;
        }
        return length;
    }

    public abstract void encode(DataByteArrayOutputStream os, T message) throws IOException;

    /**
     * Returns the body alone, without the header that XQCodecs.encode puts in front; 500 is only
     * the starting capacity.
     */
    public byte[] encode(T message) throws IOException {
        DataByteArrayOutputStream os = new DataByteArrayOutputStream(500);
        encode(os, message);

        byte[] ret = os.toBuffer().toByteArray();
        os.close();
        return ret;
    }

    public static void encodeShort(DataByteArrayOutputStream os, int field) throws IOException {
        os.writeShort(field);
    }

    public static void encodeByte(DataByteArrayOutputStream os, int field) throws IOException {
        os.writeByte(field);
    }

    /**
     * The prefix counts UTF-8 bytes: "é" is two bytes, so it is written as 0x82 followed by those
     * two bytes.
     */
    public static void encodeString(DataByteArrayOutputStream os, String field) throws IOException {
        if (field != null) {
            byte[] raw = field.getBytes(CHARSET_NAME);
            encodeLength(os, raw.length);
            os.write(field.getBytes(CHARSET_NAME));
        } else {
            encodeLength(os, 0);
        }
    }

    public static void encodeFixLengthString(DataByteArrayOutputStream os, String field) throws IOException {
        if (field != null) {
            byte[] raw = field.getBytes(CHARSET_NAME);
            encodeShort(os, raw.length);
            os.write(field.getBytes(CHARSET_NAME));
        } else {
            encodeShort(os, 0);
        }
    }

    public static void encodeByteArray(DataByteArrayOutputStream os, byte[] field) throws IOException {
        if (field != null) {
            encodeLength(os, field.length);
            os.write(field);
        } else {
            encodeLength(os, 0);
        }
    }

    // Writes the length big-endian in as few bytes as possible, marking the byte count with a high bit.
    public static void encodeLength(DataByteArrayOutputStream os, int length) throws IOException {
        if (length > MAX_LEN) {
            throw new IOException("The maximum message length was exceeded");
        }

        if (length == 0) {
            os.write(128);
        } else {
            byte[] buf;
            buf = ByteBuffer.allocate(4).putInt(length).array();
            int pos = 0;
            while (buf[pos] == 0) pos++;
            // If the leading byte already reaches the marker bit, one more byte is used. For 100,
            // 0x64 is below 0x80 and becomes E4; for 200, 0xC8 is not, so pos steps back and 40 C8
            // is written.
            if ((buf[pos] & 0xFF) >= 1 << (4 + pos)) pos--;

            buf[pos] |= 1 << (4 + pos);
            os.write(buf, pos, buf.length - pos);
        }
    }

    public abstract OpCode getOpCode();
}
