/*
 * Gives access to reading metadata from delivered DCF content through the WsdcfExtractor
 * interface, whose instances come from extractor(). Content can be read by downloading from a Uri,
 * from a File, or from a path string. The plain methods throw IOException on failure, while the
 * OrNull methods return null instead.
 */
package jp.co.ixnerex.drm.android.pub;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import jp.co.ixnerex.drm.android.dcfpack.MetadataExtractor;

/**
 * 配信DCFの入出力。
 */
public class WsdcfPackage {

    private WsdcfPackage() {}

    /**
     * 抽出。
     */
    public static interface WsdcfExtractor {

        /**
         * DCFをダウンロードしてメタデータを読み込みます。
         *
         * @param contentUri     読み込むDCFのUri。
         * @return メタデータ。
         */
        @Deprecated
        WsdMetadata downloadMetadata(Uri contentUri) throws IOException;

        /**
         * DCFをダウンロードしてメタデータを読み込みます。
         *
         * @param contentUri     読み込むDCFのUri。
         * @return メタデータ。失敗時に null。
         */
        @Deprecated
        WsdMetadata downloadMetadataOrNull(Uri contentUri);

        /**
         * DCFをダウンロードしてメタデータを読み込みます。
         *
         * @param context        呼び出し側のContext。
         * @param contentUri     読み込むDCFのUri。
         * @return メタデータ。
         */
        WsdMetadata downloadMetadata(Context context, Uri contentUri) throws IOException;

        /**
         * Reads from a local file; the first variant throws on failure and the second returns
         * null.
         */
        WsdMetadata readMetadata(File file) throws IOException;
        WsdMetadata readMetadataOrNull(File file);

        /**
         * Takes a path string and returns null on failure.
         */
        WsdMetadata readMetadataOrNull(String contentPath);

    }

    /**
     * 抽出オブジェクトの生成。
     */
    public static WsdcfExtractor extractor() {
        // Makes a new MetadataExtractor on each call.
        return new MetadataExtractor();
    }

}
