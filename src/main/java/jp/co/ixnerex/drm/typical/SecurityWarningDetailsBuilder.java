/*
 * Turns one SslError into the body of a warning dialog: a list with one line per certificate
 * problem it reports, followed by a second message that may name the host. buildMessageView
 * inflates the layouts and fills them from getItemStrings and get2ndMessage, both of which read
 * the error kept since construction. The Pair table fixes which problems are checked and in what
 * order.
 */
package jp.co.ixnerex.drm.typical;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * SslError の警告内容を生成する。
 */
class SecurityWarningDetailsBuilder {
    private final SslError mSslError;

    /**
     * The error is kept as given and queried later by both message methods.
     */
    SecurityWarningDetailsBuilder(SslError error) {
        mSslError = error;

        // SslError の中身をログに出力しておく。
        Log.i("SecurityWarning", "SslError: " + error);
    }

    /** エラーのリストと2行目のメッセージを並べた View */
    View buildMessageView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so its layout parameters come from the layout file alone; the
        // dialog attaches it later.
        View root = inflater.inflate(R.layout.wsdrm_typical_ssl_warning, null);
        ViewGroup placeholder = root.findViewById(R.id.wsdrm_typical_placeholder);

        for (String s : getItemStrings(context)) {
            // The placeholder is passed so the item gets that container's layout parameters, but
            // attaching is left false because addView adds it below; with attach true, inflate
            // would return the placeholder instead of the item.
            View v = inflater.inflate(R.layout.wsdrm_typical_ssl_warning_item, placeholder, false);

            ((TextView) v.findViewById(R.id.wsdrm_typical_warning_text)).setText(s);
            placeholder.addView(v);
        }

        ((TextView)root.findViewById(R.id.wsdrm_typical_message2)).setText(get2ndMessage(context));

        return root;
    }

    /** 2行目のメッセージ */
    String get2ndMessage(Context context) {
        // URL からホスト名が取れる場合は、ホスト名を示す文を先頭に付ける。
        String result = context.getString(R.string.wsdrm_typical_dlgSecurityWarningMessage2);
        // SslError.getUrl exists only from API level 14, so older devices always get the plain
        // message.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            String unhandledUrl = mSslError.getUrl();
            if (unhandledUrl != null) {
                String host = Uri.parse(unhandledUrl).getHost();
                // A URL without a host part gives a null or empty host, and then no host sentence
                // is prefixed.
                if (!TextUtils.isEmpty(host)) {
                    result = context.getString(R.string.wsdrm_typical_dlgSecurityWarningMessage2a, host) + result;
                }
            }
        }
        return result;
    }

    /** SslError が持つ各エラーに対応する文字列 */
    Iterable<String> getItemStrings(Context context) {
        List<String> result = new ArrayList<String>();
        for (Pair pair : Pair.values()) {
            // Entries are tested in table order, so an error with both SSL_EXPIRED and
            // SSL_IDMISMATCH set lists the id-mismatch line first, then the expired line.
            if (mSslError.hasError(pair.sslError)) {
                result.add(context.getString(pair.stringId));
            }
        }

        // エラーが取れなかった場合は、原因が不明である旨を伝えるためのメッセージを表示する
        if (result.isEmpty()) {
            result.add(context.getString(R.string.wsdrm_typical_ssl_unknown));
        }

        return result;
    }

    private static class Pair {
        final int sslError;
        final int stringId;

        Pair(int sslError, int stringId) {
            this.sslError = sslError;
            this.stringId = stringId;
        }

        /**
         * A new array is built on each call, and its order is the display order of the list.
         */
        static Pair[] values() {
            return new Pair[] {
                    // 信頼できない認証機関により署名された証明書
                    new Pair(SslError.SSL_UNTRUSTED, R.string.wsdrm_typical_ssl_untrusted),
                    // サーバー ホスト名が証明書と一致しない
                    new Pair(SslError.SSL_IDMISMATCH, R.string.wsdrm_typical_ssl_id_mismatch),
                    // 期限が切れている証明書
                    new Pair(SslError.SSL_EXPIRED, R.string.wsdrm_typical_ssl_expired),
                    // まだ有効ではない証明書
                    new Pair(SslError.SSL_NOTYETVALID, R.string.wsdrm_typical_ssl_not_yet_valid),
                    // 一貫性のない証明書日付
                    new Pair(SslError.SSL_DATE_INVALID, R.string.wsdrm_typical_ssl_date_invalid),
                    // その他の SSL の検証エラー
                    new Pair(SslError.SSL_INVALID, R.string.wsdrm_typical_ssl_invalid),
            };
        }
    }
}
