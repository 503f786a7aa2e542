/*
 * Builds a DRM container file byte by byte for the tests. The file holds a short header with the
 * content type and content URI, then CRLF header lines carrying the given rights issuer, then 4096
 * patterned content bytes.
 */
package com.galratix.app.vrplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes a small DRM file in the layout DcfInputStream reads. No key is made: the content stays unreadable bytes. */
final class DrmFile {
    private DrmFile() {}

    /**
     * Tests compare metadata read back from the file against this URI.
     */
    static final String CONTENT_URI = "cid:vr-test-0001@example";

    static File write(File file, String rightsIssuer) throws IOException {
        byte[] type = "video/mp4".getBytes(StandardCharsets.UTF_8);
        byte[] uri = CONTENT_URI.getBytes(StandardCharsets.UTF_8);
        byte[] headers = ("Content-Name: Test clip\r\nRights-Issuer: " + rightsIssuer
                + "\r\nX-Bitrate: 6000kbps\r\nX-Split: 1/2\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] content = new byte[4096];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        // Both lengths are written as one byte each, so the type and the URI must each stay under
        // 256 bytes.
        out.write(type.length);
        out.write(uri.length);
        out.write(type);
        out.write(uri);
        writeVarLong(out, headers.length);
        writeVarLong(out, content.length);
        out.write(headers);
        out.write(new byte[16]);
        out.write(content);
        // The parent directory is created first, so the File passed in must have a parent path.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.writeTo(stream);
        }
        return file;
    }

    private static void writeVarLong(ByteArrayOutputStream out, long value) {
        // Starts at shift 63 and drops 7 past all-zero groups, then writes 7-bit groups high
        // first, with the top bit set on all but the last. For 4096 this stops at shift 7 and
        // writes 0xA0 then 0x00; for 0 it writes the single byte 0.
        int shift = 63 / 7 * 7;
        while (shift > 0 && (value >>> shift) == 0) shift -= 7;
        for (; shift > 0; shift -= 7) out.write(0x80 | (int) ((value >>> shift) & 0x7f));
        out.write((int) (value & 0x7f));
    }
}
