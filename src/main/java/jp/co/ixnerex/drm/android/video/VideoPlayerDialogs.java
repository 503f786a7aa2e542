package jp.co.ixnerex.drm.android.video;

/**
 * VideoViewLike 関連のエラーで用いるダイアログ ID 群を持つ。
 */
public class VideoPlayerDialogs {
    private VideoPlayerDialogs() {
        // nop
    }

    /** ダイアログ ID 用のインターフェース。 */
    public interface DialogID {
        /**
         * IDs are offsets from BASE so they stay apart from the activity's other dialog IDs; new
         * values must stay unique.
         */
        int BASE = 4321000;

        /** 進捗表示用のダイアログ ID */
        int IDD_Progress = BASE + 1;

        /** ライセンス取得失敗時の ID */
        int IDD_AcquireRightsFailure = BASE + 2;

        /** ファイルが見つからなかった時 */
        int IDD_FileNotFound = BASE + 15;

        /** コンテンツ ロードに失敗した事を示す IDD（ファイルを対象とした場合）。 */
        int IDD_LoadMetadataFailedForFile = BASE + 11;

        /** コンテンツ ロードに失敗した事を示す IDD（ネットワークリソースを対象とした場合）。 */
        int IDD_LoadMetadataFailedForNet = BASE + 12;

        /** ネットワークに接続されていない事を察知した場合。 */
        int IDD_NoNetworkConnection = BASE + 21;

        /** 回線に何らかの異常を感知した時。 */
        int IDD_NetworkErrorOccurred = BASE + 22;

        /**
         * Used for any HttpStatusCodeException; the status code itself is not part of the ID.
         */
        int IDD_HttpStatusCode = BASE + 23;

        /** HDMI 出力が禁止された場合 */
        int IDD_HdmiOutputForbidden = BASE + 31;
    }
}
