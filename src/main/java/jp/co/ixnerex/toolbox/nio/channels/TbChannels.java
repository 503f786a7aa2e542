package jp.co.ixnerex.toolbox.nio.channels;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.channels.spi.AbstractInterruptibleChannel;

/**
 * {@link ReadableByteChannel} 及び {@link WritableByteChannel} に関するユーティリティを提供する。
 */
public class TbChannels {
    private TbChannels() {
        super();
    }

    /**
     * 指定した {@link InputStream} からデータを読み取るための {@link ReadableByteChannel} を作成する。
     * <p>
     * また、このメソッドにより取得された {@link ReadableByteChannel} がクローズされると、ストリームもクローズされる。
     *
     * @param stream {@link InputStream} 。NULL は不可。
     * @return {@link ReadableByteChannel}
     * @throws NullPointerException stream が NULL の場合
     */
    public static ReadableByteChannel newChannel(InputStream stream) {
        return new InputStreamChannel(stream);
    }

    /**
     * 指定した {@link OutputStream} へデータを書き込むための {@link WritableByteChannel} を作成する。
     * <p>
     * また、このメソッドにより取得された {@link WritableByteChannel} がクローズされると、ストリームもクローズされる。
     *
     * @param stream ストリーム。NULL は不可。
     * @return {@link WritableByteChannel}
     * @throws NullPointerException stream が NULL の場合
     */
    public static WritableByteChannel newChannel(OutputStream stream) {
        return new OutputStreamChannel(stream);
    }




    /** InputStream からデータを読み取るチャンネル */
    static final class InputStreamChannel
             extends AbstractInterruptibleChannel
          implements ReadableByteChannel
    {
        /**
         * Owned by the channel: closing the channel closes this stream.
         */
        private final InputStream stream; // 非NULL

        InputStreamChannel(InputStream stream) {
            if (stream == null) throw new NullPointerException();
            this.stream = stream;
        }

        @Override
        protected final void implCloseChannel() throws IOException {
            stream.close();
        }

        /**
         * synchronized keeps concurrent reads on one channel from interleaving.
         */
        @Override
        public final synchronized int read(ByteBuffer buffer) throws IOException {
            // 閉じているか確認する
            if (!isOpen()) {
                throw new ClosedChannelException();
            }

            // バッファに残っているバイト数まで読み込む
            int length = buffer.remaining();

            int result = 0;

            // A direct buffer has no accessible array, so bytes pass through a temporary array of
            // remaining() bytes. For example, 65536 remaining allocates 65536 bytes per call even
            // if the stream returns fewer.
            if (buffer.isDirect()) {
                // ダイレクトバッファの場合
                // 一旦、配列に読み取る
                byte[] bs = new byte[length];

                // ストリームから読み取る
                begin();
                // begin()/end() make the blocking read interruptible: an interrupt closes the
                // channel, and end() then throws ClosedByInterruptException.
                boolean done = true; // 完了扱いにするかを示すフラグ(例外時は完了扱い)
                try {
                    // ①読み取り
                    result = stream.read(bs);
                    // ②読み取ったバイト数を判定
                    done = (0 <= result);
                } finally {
                    // コンプリート
                    end(done);
                }

                // ストリームから読み込めたものがある場合に、ダイレクトバッファに配列を転記する
                if (0 < result) {
                    // Only the bytes actually read are copied. On end of stream, -1 is returned
                    // with the buffer untouched.
                    buffer.put(bs, 0, result);
                }
            } else {
                // NOT ダイレクトバッファの場合
                // ストリームの読み取り
                begin();
                boolean done = true; // 完了扱いにするかを示すフラグ(例外時は完了扱い)
                try {
                    // ①読み取り
                    result = stream.read(buffer.array(), buffer.arrayOffset() + buffer.position(), length);
                    // ②読み取ったバイト数を判定
                    done = (0 <= result);
                } finally {
                    // コンプリート
                    end(done);
                }

                // ストリームから読み込めたものがある場合に、現在位置を進める
                if (0 < result) {
                    buffer.position(buffer.position() + result);
                }
            }

            // 読み取ったバイト数を返す
            return result;
        }
    }








    /** OutputStream にデータを書き込むチャンネル */
    static final class OutputStreamChannel
            extends AbstractInterruptibleChannel
         implements WritableByteChannel
    {
        private final OutputStream stream; // 非NULL

        OutputStreamChannel(OutputStream stream) {
            if (stream == null) throw new NullPointerException();
            this.stream = stream;
        }

        @Override
        protected final void implCloseChannel() throws IOException {
            stream.close();
        }

        @Override
        public final synchronized int write(ByteBuffer buffer) throws IOException {
            // 閉じているか確認する
            if (!isOpen()) {
                throw new ClosedChannelException();
            }

            // 書き出すべきバイト数
            int length = buffer.remaining();

            // 書き出すものがなければ 0 を返す
            if (length <= 0) {
                return 0;
            }

            // ①バッファからバイト列を抽出する
            // ②バイト列をストリームに書き出す
            // A read-only heap buffer gives no array either, so it is copied like a direct one.
            if (!buffer.hasArray()) {
                // ダイレクトバッファの場合
                // ①抽出する
                byte[] bs = new byte[length];
                // In the direct case, get() advances the position before the write, so the
                // position has moved even if the write throws. The heap case advances only after
                // the write returns.
                buffer.get(bs);

                // ②書き出す
                begin();
                // done stays false until the write returns, so an exception reports the operation
                // to end() as not completed.
                boolean done = false; // 完了したかを示すフラグ
                try {
                    // 書き出し
                    stream.write(bs, 0, length);
                    // コンプリート
                    done = true;
                } finally {
                    // コンプリート
                    end(done);
                }
            } else {
                // NOT ダイレクトバッファの場合
                begin();
                // done stays false until the write returns, so an exception reports the operation
                // to end() as not completed.
                boolean done = false; // 完了したかを示すフラグ
                try {
                    // 書き出し
                    stream.write(buffer.array(), buffer.arrayOffset() + buffer.position(), length);
                    // 抽出済みのバイトとして、現在位置を進める
                    buffer.position(buffer.position() + length);
                    // コンプリート
                    done = true;
                } finally {
                    // コンプリート
                    end(done);
                }
            }

            // 終わり
            return length;
        }
    }
}
