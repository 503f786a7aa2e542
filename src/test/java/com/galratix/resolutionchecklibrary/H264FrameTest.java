/*
 * Checks the SPS that H264Frame writes for a 7678x3838 picture. A small RBSP bit reader walks the
 * SPS fields, and the test asserts that the macroblock size minus the crop offsets gives the exact
 * size. It then checks that each of 30 frames is written into a 10 KB buffer as an IDR NAL unit
 * longer than its header.
 */
package com.galratix.resolutionchecklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;

/** The clip that ResolutionCheck muxes: exact picture size, and frames that fit its buffer. */
public class H264FrameTest {

    /** Reads the bits of an RBSP (emulation prevention bytes taken out). */
    private static final class Bits {
        private final byte[] data;
        private int bit;

        Bits(ByteBuffer nal) {
            // nal is at position 0 (asserted in the test), so its remaining bytes are enough for
            // the whole RBSP.
            ByteBuffer rbsp = ByteBuffer.allocate(nal.remaining());
            int zeros = 0;
            // Skips the 4-byte start code and the 1-byte NAL header, so reading starts at
            // profile_idc.
            nal.position(5);
            while (nal.hasRemaining()) {
                byte b = nal.get();
                // A 03 after two zero bytes is an emulation prevention byte and is dropped. For
                // example, 00 00 03 01 becomes 00 00 01.
                if (zeros == 2 && b == 3) {
                    zeros = 0;
                    continue;
                }
                rbsp.put(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            // Any unfilled tail of the array stays zero, which the reader never reaches.
            data = rbsp.array();
        }

        /**
         * Reads n bits, most significant first, and advances the shared bit position. For example,
         * a first byte of 0x4D gives u(8) == 77.
         */
        int u(int n) {
            int value = 0;
            for (int i = 0; i < n; i++, bit++) {
                value = (value << 1) | ((data[bit / 8] >> (7 - bit % 8)) & 1);
            }
            return value;
        }

        /**
         * Exp-Golomb: counts leading zeros, then adds the next zeros bits to 2^zeros - 1. For
         * example, bits 011 give 1 + 1 = 2.
         */
        int ue() {
            int zeros = 0;
            while (u(1) == 0) zeros++;
            return (1 << zeros) - 1 + u(zeros);
        }
    }

    @Test
    public void sizeNotAMultipleOf16IsCroppedExactlyAndEveryFrameFits() {
        H264Frame h264 = new H264Frame(7678, 3838);
        ByteBuffer sps = ByteBuffer.allocate(32);
        h264.getSps(sps);
        assertEquals(0, sps.position());
        assertEquals(0x67, sps.get(4));

        Bits bits = new Bits(sps);
        // profile_idc 77 is the Main profile.
        assertEquals(77, bits.u(8));
        // Skips the constraint flags and level_idc, which take 8 bits each; the two ue() calls
        // that follow are seq_parameter_set_id and log2_max_frame_num_minus4.
        bits.u(16);
        bits.ue();
        bits.ue();
        // pic_order_cnt_type 2 carries no extra fields, so max_num_ref_frames and the gaps flag
        // follow directly.
        assertEquals(2, bits.ue());
        bits.ue();
        bits.u(1);
        int widthMbs = bits.ue() + 1;
        int heightMbs = bits.ue() + 1;
        // frame_mbs_only_flag 1 means there is no mb_adaptive flag, so only direct_8x8_inference
        // comes before frame_cropping_flag.
        assertEquals(1, bits.u(1));
        bits.u(1);
        assertEquals(1, bits.u(1));
        int left = bits.ue();
        int right = bits.ue();
        int top = bits.ue();
        int bottom = bits.ue();
        // Crop offsets count 2-pixel units. For example, 480 macroblocks give 7680 pixels, and a
        // total crop of 1 gives 7680 - 2 = 7678.
        assertEquals(7678, widthMbs * 16 - 2 * (left + right));
        assertEquals(3838, heightMbs * 16 - 2 * (top + bottom));

        ByteBuffer frame = ByteBuffer.allocate(1024 * 10);
        for (int i = 0; i < 30; i++) {
            frame.clear();
            h264.getFrame(frame);
            // 0x65 is a NAL header for an IDR slice (nal_ref_idc 3, type 5).
            assertEquals(0x65, frame.get(4));
            assertTrue(frame.position() > 5);
        }
    }
}
