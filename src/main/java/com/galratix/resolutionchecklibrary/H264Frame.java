package com.galratix.resolutionchecklibrary;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes an H.264 Main-profile stream of a uniform grey picture of exactly width x height: its SPS,
 * its PPS, and IDR frames coded with CABAC, so that even 7680 x 3840 fits a 10 KiB buffer.
 * Every macroblock is Intra 16x16 with DC prediction and no residual.
 */
public class H264Frame {
    private static final int START_CODE_AND_HEADER = 5;

    private final int width;
    private final int height;
    private final int widthMbs;
    private final int heightMbs;
    private int idrPicId;

    public H264Frame(int width, int height) {
        this.width = width;
        this.height = height;
        this.widthMbs = (width + 15) / 16;
        this.heightMbs = (height + 15) / 16;
    }

    /** Puts the SPS NAL unit and leaves the buffer ready to read from 0. */
    public void getSps(ByteBuffer buf) {
        BitWriter w = new BitWriter();
        w.u(8, 77);             // profile_idc: Main
        w.u(8, 0);              // constraint flags
        w.u(8, levelIdc());
        w.ue(0);                // seq_parameter_set_id
        w.ue(0);                // log2_max_frame_num_minus4
        w.ue(2);                // pic_order_cnt_type
        w.ue(1);                // max_num_ref_frames
        w.u(1, 0);              // gaps_in_frame_num_value_allowed_flag
        w.ue(widthMbs - 1);
        w.ue(heightMbs - 1);
        w.u(1, 1);              // frame_mbs_only_flag
        w.u(1, 1);              // direct_8x8_inference_flag
        // Cropping is counted in chroma samples: two luma samples each way.
        int cropRight = (widthMbs * 16 - width) / 2;
        int cropBottom = (heightMbs * 16 - height) / 2;
        boolean cropping = cropRight > 0 || cropBottom > 0;
        w.u(1, cropping ? 1 : 0);
        if (cropping) {
            w.ue(0);
            w.ue(cropRight);
            w.ue(0);
            w.ue(cropBottom);
        }
        w.u(1, 0);              // vui_parameters_present_flag
        w.trailingBits();
        putNal(buf, 0x67, w);
        buf.flip();
    }

    /** Puts the PPS NAL unit and leaves the buffer ready to read from 0. */
    public void getPps(ByteBuffer buf) {
        BitWriter w = new BitWriter();
        w.ue(0);                // pic_parameter_set_id
        w.ue(0);                // seq_parameter_set_id
        w.u(1, 1);              // entropy_coding_mode_flag: CABAC
        w.u(1, 0);              // bottom_field_pic_order_in_frame_present_flag
        w.ue(0);                // num_slice_groups_minus1
        w.ue(0);                // num_ref_idx_l0_default_active_minus1
        w.ue(0);                // num_ref_idx_l1_default_active_minus1
        w.u(1, 0);              // weighted_pred_flag
        w.u(2, 0);              // weighted_bipred_idc
        w.se(0);                // pic_init_qp_minus26
        w.se(0);                // pic_init_qs_minus26
        w.se(0);                // chroma_qp_index_offset
        w.u(1, 0);              // deblocking_filter_control_present_flag
        w.u(1, 0);              // constrained_intra_pred_flag
        w.u(1, 0);              // redundant_pic_cnt_present_flag
        w.trailingBits();
        putNal(buf, 0x68, w);
        buf.flip();
    }

    /** Puts one IDR slice NAL unit and leaves the position at its end. */
    public void getFrame(ByteBuffer buf) {
        BitWriter w = new BitWriter();
        w.ue(0);                // first_mb_in_slice
        w.ue(7);                // slice_type: I, as every slice of the picture
        w.ue(0);                // pic_parameter_set_id
        w.u(4, 0);              // frame_num
        w.ue(idrPicId);
        idrPicId ^= 1;          // consecutive IDR pictures need different ids
        w.u(1, 0);              // no_output_of_prior_pics_flag
        w.u(1, 0);              // long_term_reference_flag
        w.se(0);                // slice_qp_delta
        while (!w.isByteAligned()) {
            w.u(1, 1);          // cabac_alignment_one_bit
        }
        Cabac cabac = new Cabac(w, 26);
        for (int y = 0; y < heightMbs; y++) {
            for (int x = 0; x < widthMbs; x++) {
                int left = x > 0 ? 1 : 0;
                int top = y > 0 ? 1 : 0;
                // mb_type I_16x16_2_0_0 (DC prediction, no coded block): bins 1 0 0 0 1 0
                cabac.decision(3 + left + top, 1);
                cabac.terminate(0);                 // not I_PCM
                cabac.decision(6, 0);               // luma coded block pattern 0
                cabac.decision(7, 0);               // chroma coded block pattern 0
                cabac.decision(9, 1);               // prediction mode 2 (DC), high bit
                cabac.decision(10, 0);              // and low bit
                cabac.decision(64, 0);              // intra_chroma_pred_mode: DC
                cabac.decision(60, 0);              // mb_qp_delta: 0
                // coded_block_flag of the luma DC block; a missing neighbour of an intra
                // macroblock counts as coded.
                cabac.decision(85 + (1 - left) + 2 * (1 - top), 0);
                cabac.terminate(x == widthMbs - 1 && y == heightMbs - 1 ? 1 : 0); // end_of_slice_flag
            }
        }
        // The flush of the last end_of_slice_flag wrote the stop bit.
        w.alignWithZeros();
        putNal(buf, 0x65, w);
    }

    private int levelIdc() {
        int frameMbs = widthMbs * heightMbs;
        if (frameMbs <= 8192) return 40;
        if (frameMbs <= 22080) return 50;
        if (frameMbs <= 36864) return 51;
        return 60;
    }

    /** Start code, NAL header, then the RBSP with emulation prevention bytes. */
    private static void putNal(ByteBuffer buf, int header, BitWriter rbsp) {
        buf.put(new byte[]{0, 0, 0, 1, (byte) header}, 0, START_CODE_AND_HEADER);
        int zeros = 0;
        for (byte b : rbsp.toByteArray()) {
            if (zeros >= 2 && (b & 0xff) <= 3) {
                buf.put((byte) 3);
                zeros = 0;
            }
            buf.put(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    static final class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int codeNum = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(codeNum);
            u(length - 1, 0);
            u(length, codeNum);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        boolean isByteAligned() {
            return count == 0;
        }

        void alignWithZeros() {
            while (count != 0) {
                u(1, 0);
            }
        }

        void trailingBits() {
            u(1, 1);
            alignWithZeros();
        }

        byte[] toByteArray() {
            return bytes.toByteArray();
        }
    }

    /** The CABAC encoding engine (H.264 9.3.4) with the contexts that the slice data uses. */
    static final class Cabac {
        /** ctxIdx, m, n for I slices. */
        private static final int[][] INIT = {
                {3, 20, -15}, {4, 2, 54}, {5, 3, 74}, {6, -28, 127}, {7, -23, 104}, {9, -1, 54}, {10, 7, 51},
                {60, 0, 41}, {64, -9, 83}, {85, -17, 123}, {86, -12, 115}, {87, -16, 122}, {88, -11, 115},
        };
        private static final int[][] RANGE_LPS = {
                {128, 176, 208, 240}, {128, 167, 197, 227}, {128, 158, 187, 216}, {123, 150, 178, 205},
                {116, 142, 169, 195}, {111, 135, 160, 185}, {105, 128, 152, 175}, {100, 122, 144, 166},
                {95, 116, 137, 158}, {90, 110, 130, 150}, {85, 104, 123, 142}, {81, 99, 117, 135},
                {77, 94, 111, 128}, {73, 89, 105, 122}, {69, 85, 100, 116}, {66, 80, 95, 110},
                {62, 76, 90, 104}, {59, 72, 86, 99}, {56, 69, 81, 94}, {53, 65, 77, 89},
                {51, 62, 73, 85}, {48, 59, 69, 80}, {46, 56, 66, 76}, {43, 53, 63, 72},
                {41, 50, 59, 69}, {39, 48, 56, 65}, {37, 45, 54, 62}, {35, 43, 51, 59},
                {33, 41, 48, 56}, {32, 39, 46, 53}, {30, 37, 43, 50}, {29, 35, 41, 48},
                {27, 33, 39, 45}, {26, 31, 37, 43}, {24, 30, 35, 41}, {23, 28, 33, 39},
                {22, 27, 32, 37}, {21, 26, 30, 35}, {20, 24, 29, 33}, {19, 23, 27, 31},
                {18, 22, 26, 30}, {17, 21, 25, 28}, {16, 20, 23, 27}, {15, 19, 22, 25},
                {14, 18, 21, 24}, {14, 17, 20, 23}, {13, 16, 19, 22}, {12, 15, 18, 21},
                {12, 14, 17, 20}, {11, 14, 16, 19}, {11, 13, 15, 18}, {10, 12, 15, 17},
                {10, 12, 14, 16}, {9, 11, 13, 15}, {9, 11, 12, 14}, {8, 10, 12, 14},
                {8, 9, 11, 13}, {7, 9, 11, 12}, {7, 9, 10, 12}, {7, 8, 10, 11},
                {6, 8, 9, 11}, {6, 7, 9, 10}, {6, 7, 8, 9}, {2, 2, 2, 2},
        };
        private static final int[] TRANS_LPS = {
                0, 0, 1, 2, 2, 4, 4, 5, 6, 7, 8, 9, 9, 11, 11, 12,
                13, 13, 15, 15, 16, 16, 18, 18, 19, 19, 21, 21, 22, 22, 23, 24,
                24, 25, 26, 26, 27, 27, 28, 29, 29, 30, 30, 30, 31, 32, 32, 33,
                33, 33, 34, 34, 35, 35, 35, 36, 36, 36, 37, 37, 37, 38, 38, 63,
        };

        private final BitWriter w;
        private final int[] state = new int[89];
        private final int[] mps = new int[89];
        private int low = 0;
        private int range = 510;
        private int outstanding = 0;
        private boolean firstBit = true;

        Cabac(BitWriter w, int sliceQp) {
            this.w = w;
            for (int[] init : INIT) {
                int pre = Math.max(1, Math.min(126, ((init[1] * sliceQp) >> 4) + init[2]));
                state[init[0]] = pre <= 63 ? 63 - pre : pre - 64;
                mps[init[0]] = pre <= 63 ? 0 : 1;
            }
        }

        void decision(int ctx, int bin) {
            int p = state[ctx];
            int lps = RANGE_LPS[p][(range >> 6) & 3];
            range -= lps;
            if (bin != mps[ctx]) {
                low += range;
                range = lps;
                if (p == 0) {
                    mps[ctx] = 1 - mps[ctx];
                }
                state[ctx] = TRANS_LPS[p];
            } else {
                state[ctx] = Math.min(p + 1, 62);
            }
            renormalize();
        }

        void terminate(int bin) {
            range -= 2;
            if (bin != 0) {
                low += range;
                range = 2;
                renormalize();
                putBit((low >> 9) & 1);
                w.u(2, ((low >> 7) & 3) | 1);
            } else {
                renormalize();
            }
        }

        private void renormalize() {
            while (range < 256) {
                if (low < 256) {
                    putBit(0);
                } else if (low >= 512) {
                    low -= 512;
                    putBit(1);
                } else {
                    low -= 256;
                    outstanding++;
                }
                range <<= 1;
                low <<= 1;
            }
        }

        private void putBit(int bit) {
            if (firstBit) {
                firstBit = false;
            } else {
                w.u(1, bit);
            }
            for (; outstanding > 0; outstanding--) {
                w.u(1, 1 - bit);
            }
        }
    }
}
