package jp.co.ixnerex.drm.android.pub;

import android.content.Context;

import java.io.File;

import jp.co.ixnerex.drm.android.DrmManager;

/**
 * Static access point only. The private constructor blocks instances.
 */
public class WsdTerminalStorage {

    private WsdTerminalStorage() {}

    /**
     * ライセンスデータの管理インタフェース。
     */
    public interface WsdRightsStore {

        /**
         * 現在有効な制約を返します。
         *
         * @param metadata  配信コンテンツメタデータ。
         * @param countable 回数計算を行うか否か。
         * @return 現在の制約情報。
         */
        WsdConstraints getConstraintsOrNull(WsdMetadata metadata, boolean countable);

        /**
         * すべてのライセンスを削除します。
         */
        void removeAllRights();

        /**
         * 指定コンテンツの無効ライセンスを削除します。
         *
         * @param metadata 配信コンテンツ。
         */
        void removeIneffectiveRights(WsdMetadata metadata);

        /**
         * 有効期限が切れているライセンスを削除します。
         *
         * @param lockFile 排他制御用のロックファイル。
         */
        void removeIneffectiveRights(File lockFile);

        /**
         * 指定コンテンツのライセンスを削除します。
         *
         * @param metadata 配信コンテンツ。
         */
        void removeRights(WsdMetadata metadata);

    }

    /**
     * WsdRightsStore の取得。
     */
    public static WsdRightsStore getRightsStore(Context context) {
        // Returns a new DrmManager on every call. Nothing is cached here.
        return new DrmManager(context);
    }

}
