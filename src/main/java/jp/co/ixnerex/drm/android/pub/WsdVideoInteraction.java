/*
 * Defines the public contract for playing protected video. A caller gets a Facade from newFacade,
 * opens a source URI, and hears back through its Sink when rights are checked, when rights
 * acquisition must start, or when an error occurs. ErrorSwitcher lets a Sink's onError hand each
 * exception to the matching typed method of an OnErrorListener. OpenParams is an immutable set of
 * open options whose renew_ methods copy it only when a value changes. The Facade also takes the
 * acquisition Activity's result and saves and restores session data through a Bundle.
 */
package jp.co.ixnerex.drm.android.pub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;

import jp.co.ixnerex.drm.android.DrmActivity;
import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.pub.exceptions.AcquireRightsFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.HdmiOutputForbiddenException;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;
import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;

/**
 * 動画再生処理について。
 */
public class WsdVideoInteraction {

    private WsdVideoInteraction() {}

    /**
     * 外部コンポーネントとのインタフェース。
     */
    public static interface Sink {

        /**
         * 利用権チェックの完了通知。
         */
        void onRightsChecked(Uri newSourceUri);

        /**
         * 利用権取得処理の開始通知。
         */
        void onAcquireRights(WsdAcquireRightsInteraction.StartParam startParam);

        /**
         * エラー発生通知。
         */
        void onError(Exception error);

    }

    /**
     * Sink#onError()用エラーリスナ。
     */
    public static interface OnErrorListener {

        /**
         * 利用権取得に関するエラー発生通知。
         */
        void onError(AcquireRightsFailureException error);

        /**
         * URI構文エラー発生通知。
         */
        void onError(URISyntaxException error);

        /**
         * 未サポートスキームのエラー発生通知。
         */
        void onError(SchemeNotSupportedException error);

        /**
         * DCFヘッダの解析エラー発生通知。
         */
        void onError(LoadDcfHeaderFailureException error);

        /**
         * 想定外の HttpStatusCode エラー発生通知。
         */
        void onError(HttpStatusCodeException error);

        /**
         * 指定ファイルが存在しないエラー。
         *
         * @param error 例外インスタンス。
         */
        void onError(FileNotFoundException error);

        /**
         * HDMI出力禁止が検出されたエラー。
         */
        void onError(HdmiOutputForbiddenException error);

        /**
         * 既定のエラー発生通知。
         */
        void onDefault(Exception error);

    }

    /**
     * Sink#onError()用エラー分岐クラス。
     */
    public static class ErrorSwitcher {

        /**
         * The listener gets every call made from apply.
         */
        public ErrorSwitcher(OnErrorListener listener) {
            this.listener = listener;
        }

        /**
         * 例外を適切なメソッドに分岐します。
         */
        public void apply(Exception error) {
            // Throwing the error again lets the catch clauses pick a handler by type, in the order
            // written; a more specific type must be caught before any supertype below it. A null
            // error makes throw raise a NullPointerException, which reaches onDefault.
            try {
                throw error;
            } catch (AcquireRightsFailureException ex) {
                this.listener.onError(ex);
            } catch (URISyntaxException ex) {
                this.listener.onError(ex);
            } catch (SchemeNotSupportedException ex) {
                this.listener.onError(ex);
            } catch (LoadDcfHeaderFailureException ex) {
                this.listener.onError(ex);
            } catch (HttpStatusCodeException ex) {
                this.listener.onError(ex);
            } catch (FileNotFoundException ex) {
                this.listener.onError(ex);
            } catch (HdmiOutputForbiddenException ex) {
                this.listener.onError(ex);
            } catch (Exception ex) {
                // Catches every other exception, runtime ones included, so apply needs no throws
                // clause.
                this.listener.onDefault(ex);
            }
        }

        private final OnErrorListener listener;

    }

    /**
     * Immutable; callers start from standard and chain renew_ calls to change single options.
     */
    public static class OpenParams {

        private OpenParams(boolean reacquireRights, boolean allowNonDrmInput, boolean forbidOutputToHdmi) {
            this.reacquireRights = reacquireRights;
            this.allowNonDrmInput = allowNonDrmInput;
            this.forbidHdmiOutput = forbidOutputToHdmi;
        }

        /**
         * Returns this when the value is unchanged, so no new object is made; otherwise returns a
         * copy with only this option changed.
         */
        public OpenParams renew_reacquireRights(boolean reacquireRights) {
            if (this.reacquireRights == reacquireRights) {
                return this;
            }
            return new OpenParams(reacquireRights, this.allowNonDrmInput, this.forbidHdmiOutput);
        }
        /**
         * Same rule as renew_reacquireRights, for allowNonDrmInput.
         */
        public OpenParams renew_allowNonDrmInput(boolean allowNonDrmInput) {
            if (this.allowNonDrmInput == allowNonDrmInput) {
                return this;
            }
            return new OpenParams(this.reacquireRights, allowNonDrmInput, this.forbidHdmiOutput);
        }
        /**
         * Same rule as renew_reacquireRights, for forbidHdmiOutput.
         */
        public OpenParams renew_forbidHdmiOutput(boolean forbidOutputToHdmi) {
            if (this.forbidHdmiOutput == forbidOutputToHdmi) {
                return this;
            }
            return new OpenParams(this.reacquireRights, this.allowNonDrmInput, forbidOutputToHdmi);
        }

        public final boolean reacquireRights;
        public final boolean allowNonDrmInput;
        public final boolean forbidHdmiOutput;

        /**
         * Reacquires rights, refuses non-DRM input and allows HDMI output. Example:
         * standard.renew_forbidHdmiOutput(true) returns a new object holding (true, false, true)
         * and leaves standard as it was.
         */
        public static final OpenParams standard = new OpenParams(true, false, false);

    }

    /**
     * Being Closeable, a Facade can be closed with close or in try-with-resources, besides
     * closeSilently.
     */
    public static interface Facade extends Closeable {

        /**
         * パッケージURN取得。
         */
        String getPackageUrnOrNull();

        /**
         * 動画再生開始／再開。
         *
         * @param sourceUri      再生URI。
         * @param reacquireRights 利用権を再取得するか否か。
         */
        @Deprecated
        void openAsync(Uri sourceUri, boolean reacquireRights);

        /**
         * 動画再生開始／再開。
         *
         * @param sourceUri      再生URI。
         * @param params         再生パラメータ。
         */
        void openAsync(Uri sourceUri, OpenParams params);

        /**
         * 動画再生開始／再開。
         *
         * @param sourceUri  再生URI。
         */
        void openAsync(Uri sourceUri);

        /**
         * 処理中断／リソース開放。
         */
        void closeSilently();

        /**
         * Uri 取得。
         */
        Uri getSourceUriOrNull();

        /**
         * メディアソース情報。
         */
        MediaSourceInfo getMediaSourceInfo();

        /**
         * メタデータ取得。
         */
        WsdMetadata getMetadataOrNull();

        /**
         * ストリーミング再生中か否か。
         */
        boolean isStreaming();

        /**
         * 利用権取得後の処理移行。
         *
         * @param resultCode  Activity の結果コード。
         * @param data        Activity からの返信。
         * @return 結果コードの有効・無効を返します。
         */
        boolean onAcquireRightsResult(int resultCode, Intent data);

        /**
         * セッションデータの保存。
         *
         * @param savedInstanceState  Activity#onSaveInstanceState() から取得。
         */
        void saveInstanceState(Bundle savedInstanceState);

        /**
         * セッションデータの復元。
         *
         * saveInstanceState でセッションデータを保存した場合、復元に使用します。
         *
         * @param savedInstanceState  Activity#onRestoreInstanceState() から取得。
         */
        void restoreInstanceState(Bundle savedInstanceState);

        /**
         * ネットワークエラーが発生したか否か。
         */
        boolean isNetworkErrorOccurred();

    }

    /**
     * Only the application Context is passed on, not the caller's own Context, such as an
     * Activity; each call makes a new DrmActivity bound to the given Sink.
     */
    public static Facade newFacade(Context context, Sink sink) {
        return new DrmActivity(context.getApplicationContext(), sink);
    }

}
