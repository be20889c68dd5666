/*
 * Compresses text into zlib bytes in a single call.
 */
package com.xiaomi.mico.mqtt.service.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

public class StringZlibUtil {

    /**
     * The UTF-8 bytes of the text, zlib-compressed (java.util.zip.Deflater).
     */
    public static byte[] zlibCompress(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        // finish marks the input as complete, so deflate keeps producing output until finished
        // turns true.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            // Each pass writes only as many bytes as deflate produced. A 3000-byte result takes
            // three passes: 1024, 1024 and 952.
            out.write(buf, 0, deflater.deflate(buf));
        }
        // Frees the Deflater's native memory at once.
        deflater.end();
        return out.toByteArray();
    }
}
