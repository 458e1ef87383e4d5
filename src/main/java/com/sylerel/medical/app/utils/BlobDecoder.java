/*
 * Turns a stored block back into text by inflating its zlib data in memory.
 */
package com.sylerel.medical.app.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

public final class BlobDecoder {
    /**
     * A block is UTF-8 text compressed with zlib.
     */
    public static String decode(byte[] blob) throws IOException {
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(blob))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int read;
            // The loop reads 8 KiB chunks until read returns -1 at the end of the stream; input
            // that is not zlib data fails with an IOException.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded once, at the end, so a multibyte character split across two
            // chunks stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
