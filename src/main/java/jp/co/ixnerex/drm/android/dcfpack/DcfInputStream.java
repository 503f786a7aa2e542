/*
 * Parses a DCF header from the wrapped stream inside the constructor, in a fixed order. It reads a
 * version byte that must be 1, then one-byte lengths for the content type and URI, and those two
 * UTF-8 strings. Next come two variable-length numbers for the header-block length and the content
 * length, then the header block parsed as HTTP-style lines, then a 16-byte IV. Every byte goes
 * through readByte or readInto, which advance position, so afterwards position is the offset where
 * content begins. Runtime failures while parsing are rethrown as DcfException.
 */
package jp.co.ixnerex.drm.android.dcfpack;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixnerex.drm.android.proxy.io.InputBrook;

import org.apache.http.Header;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.util.CharArrayBuffer;

/**
 * Reads the header part of a DCF file.
 */
public class DcfInputStream extends FilterInputStream {
    /**
     * {@link InputStream#read()} and {@link InputStream#read(byte[])} are
     * allowed to return less number of bytes than its given in some cases,
     * which will cause unexpected behaviour in this class.
     * FullRead when {@link InputStream#read(byte[])} is specified it will try to
     * fill in given buffer instead of what the method returns.
     */
    private final boolean fullRead;

    /**
     * Lengths above this are read in pieces of this size, so memory grows with the data actually
     * received.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Bytes consumed from the underlying stream so far.
     */
    private int position = 0;

    private String contentType;
    private String contentUri;

    private long contentLength;
    private Map<String, String> headers;

    private byte[] iv;

    /**
     * Used by fromStream; single reads may return short, and readBytes treats that as EOF.
     */
    private DcfInputStream(InputStream in) throws IOException {
        this(in, false);
    }

    public DcfInputStream(InputStream base, boolean fullRead) throws IOException {
        super(base);
        this.fullRead = fullRead;

        try {
            int version = readByte();
            if (version != 1) {
                throw new DcfException("Invalid version.");
            }

            // Each length is one byte, so the content type and URI are at most 255 bytes each.
            int contentTypeLen = readByte();
            int contentUriLen = readByte();

            this.contentType = readString(contentTypeLen);
            this.contentUri = readString(contentUriLen);

            long headersLen = readVarLong();
            if (headersLen > Integer.MAX_VALUE) {
                // Too long to read...
                throw new DcfException("Headers length is too long.");
            }

            long contentLen = readVarLong();
            // Zero is rejected along with negative values.
            if (contentLen <= 0) {
                throw new DcfException("Content length shall be positive.");
            }
            this.contentLength = contentLen;

            this.headers = parseHeaders(readString((int) headersLen));
            this.iv = readBytes(16);
        } catch (RuntimeException x) {
            throw new DcfException(x);
        }
    }

    /**
     * The caller's file stream is closed in every case, including when parsing fails, so later
     * reads beyond what the buffer already holds fail with the stream closed.
     */
    static DcfInputStream fromStream(FileInputStream in) throws IOException {
        try {
            return new DcfInputStream(new BufferedInputStream(in));
        } finally {
            try {
                // Release the stream given by the caller.
                in.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static DcfInputStream from(File file) throws IOException {
        return fromStream(new FileInputStream(file));
    }

    private int readByte() throws IOException {
        int value = in.read();
        if (value == -1) {
            throw new DcfException("Unexpected EOF.");
        }

        ++position;
        return value;
    }

    /**
     * Big-endian base-128 number: a byte of 0x80 or more adds its low seven bits and continues, a
     * smaller byte ends it. Example: 0x81 0x05 gives 1, then 1*128+5 = 133. No overflow check is
     * made.
     */
    private long readVarLong() throws IOException {
        long n = 0;
        for (;;) {
            int b = readByte();
            n *= 0x80;
            if (b < 0x80) {
                return n + b;
            } else {
                n += (b - 0x80);
            }
        }
    }

    private String readString(int length) throws IOException {
        return new String(readBytes(length), "UTF-8");
    }

    /**
     * Returns the count read or -1. In fullRead mode a buffer that cannot be filled is reported as
     * -1; that partial read is not added to position.
     */
    private int readInto(byte[] buffer) throws IOException {
        int read;
        if (!fullRead) {
            read = in.read(buffer);
        } else {
            read = InputBrook.readFull(in, buffer);
            if (read < buffer.length) {
                // It can read the content partially but
                // we'd say this is a EOF in this case.
                read = -1;
            }
        }

        if (read != -1) {
            position += read;
        }

        return read;
    }

    /**
     * Returns exactly length bytes or throws DcfException. Example for 20000: pieces of 8192, 8192
     * and a final 3616 in its own array.
     */
    private byte[] readBytes(int length) throws IOException {
        assert (length >= 0);

        if (length <= READ_CHUNK_SIZE) {
            byte[] buffer = new byte[length];
            if (readInto(buffer) < length) {
                throw new DcfException("Unexpected EOF.");
            }

            return buffer;
        }

        // Grow the result as the data arrives rather than trusting the
        // declared length for a single allocation.
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        byte[] chunk = new byte[READ_CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // The shared chunk is reused for full pieces; only the shorter last piece needs an
            // exact-size array, because readInto expects to fill the whole array.
            byte[] buffer = (n == chunk.length) ? chunk : new byte[n];
            if (readInto(buffer) < n) {
                throw new DcfException("Unexpected EOF.");
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }

        return out.toByteArray();
    }

    /**
     * Each line is parsed as "Name: value" into a case-sensitive map where a repeated name keeps
     * its last value. An empty block gives an empty map. A malformed line throws a runtime
     * ParseException, which the constructor turns into DcfException.
     */
    private static Map<String, String> parseHeaders(String headers) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(new StringReader(headers));
        LineParser parser = new BasicLineParser();
        CharArrayBuffer lineBuf = new CharArrayBuffer(1024);

        for (;;) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }

            lineBuf.clear();
            lineBuf.append(line);

            Header header = parser.parseHeader(lineBuf);
            map.put(header.getName(), header.getValue());
        }

        return map;
    }

    public long getContentLength() {
        return contentLength;
    }

    public int getContentPosition() {
        return position;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentUri() {
        return contentUri;
    }

    public byte[] getIv() {
        return iv;
    }

    /**
     * Each call wraps the same map in a new DcfMetaHeader.
     */
    public DcfMetaHeader getMetaHeader() {
        return new DcfMetaHeader(headers);
    }
}
