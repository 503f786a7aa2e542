package jp.co.ixnerex.drm.android.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class InputBrook {

    private InputBrook() {}

    /**
     * Read a full buffer or return fewer bytes.
     *
     * Put the result in the specified buffer.
     *
     * @param rbc  Source
     * @param bb  Sink buffer
     * @return  Number of bytes read, or -1 on EOF
     * @throws IOException  Input error
     */
    public static int readFull(ReadableByteChannel rbc, ByteBuffer bb) throws IOException {
        // Counts from the buffer's starting position so the result covers only the bytes added by
        // this call.
        int position = bb.position();

        // Keeps reading until the buffer is full or the channel ends. A channel may return fewer
        // bytes than remain, or 0, without being at end of stream.
        for (;;) {
            int remaining = bb.remaining();
            if (remaining <= 0) {
                break;
            }

            int n = rbc.read(bb);
            if (n < 0) {
                // Returns -1 only when end of stream comes before any byte was read. After a
                // partial read it returns the partial count, and the next call then sees -1.
                return (position == bb.position()) ? -1 : bb.position() - position;
            }
            if (remaining <= n) {
                continue;
            }
            // A read of 0 waits 10 ms before retrying. A partial read retries at once, since
            // sleepOrThrow turns anything under 5 ms into 0. Both paths check for thread
            // interruption.
            SneakyInterruptedIoException.sleepOrThrow((0 != n) ? 0L : 10L);
        }

        return bb.position() - position;
    }

    /**
     * Read a full buffer or return fewer bytes (on no more bytes).
     *
     * Put result into the buffer.
     *
     * @param is  Source
     * @param buf  Sink buffer
     * @return  Number of bytes read, or -1 on EOF
     * @throws IOException  Input error
     */
    public static int readFull(InputStream is, byte[] buf) throws IOException {
        return readFull(is, buf, 0, buf.length);
    }

    /**
     * Read a full buffer or return fewer bytes (on no more bytes).
     *
     * Put result into the buffer.
     *
     * @param is  Source
     * @param buf  Sink buffer
     * @param pos  Start position
     * @param len  Length to read
     * @return  Number of bytes read, or -1 on EOF
     * @throws IOException  Input error
     */
    public static int readFull(InputStream is, byte[] buf, int pos, int len) throws IOException {
        int endPos = pos + len;
        int cur = pos;
        // Same loop as the channel version, with an explicit cursor. For example, pos=4 and len=8
        // fill buf[4..12) and return at most 8.
        for (;;) {
            int remaining = endPos - cur;
            if (remaining <= 0) {
                break;
            }

            int n = is.read(buf, cur, remaining);
            if (n < 0) {
                if (cur == pos) {
                    return -1;
                }
                break;
            }
            if (remaining <= n) {
                cur += n;
                continue;
            }
            // A short or empty read goes through the interruption check. A read of 0 also backs
            // off 10 ms.
            SneakyInterruptedIoException.sleepOrThrow((0 != n) ? 0L : 10L);
            cur += n;
        }

        assert cur <= endPos;
        return cur - pos;
    }

    /**
     * Read a full buffer or return fewer bytes.
     *
     * Put result into the buffer.
     *
     * @param is  Source
     * @param bb  Sink buffer
     * @return  Number of bytes read, or -1 on EOF
     * @throws IOException  Input error
     */
    public static int readFull(InputStream is, ByteBuffer bb) throws IOException {
        // A heap buffer is filled in place through its array, from the buffer position. Only a
        // positive count moves the position, so -1 leaves it untouched.
        if (!bb.isDirect()) {
            int position = bb.position();
            int n = readFull(is, bb.array(), bb.arrayOffset() + position, bb.remaining());
            if (0 < n) {
                ((Buffer) bb).position(position + n);
            }
            return n;
        }

        // A direct buffer has no accessible array, so it is filled from a temporary copy. Only a
        // positive count is copied, so -1 leaves the buffer untouched.
        int len = bb.remaining();
        byte[] buf = new byte[len];
        int n = readFull(is, buf, 0, len);
        if (0 < n) {
            bb.put(buf, 0, n);
        }
        return n;
    }

}
