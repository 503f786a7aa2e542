/*
 * Keeps a persisted client identifier in SharedPreferences: getId returns the string stored under
 * the given key, creating and committing a random UUID the first time. The factories bind the
 * store to the context's default preferences, optionally with the fixed application_id key.
 */
package jp.co.ixnerex.drm.android.pub.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * このアプリを一意に識別するためのクライアント識別子を保持する。
 */
public class ClientIdStore {
    /** デフォルトのアプリケーション向けキー。 */
    public static final String DEFAULT_APP_KEY = "application_id";

    private final SharedPreferences preferences;
    private final String key;

    public ClientIdStore(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public static ClientIdStore fromDefault(Context context, String key) {
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(context);

        return new ClientIdStore(preferences, key);
    }

    public static ClientIdStore fromDefaultApp(Context context) {
        return fromDefault(context, DEFAULT_APP_KEY);
    }

    /** クライアント ID を取得する。未保存なら生成して保存する。 */
    public String getId() {
        String id = this.preferences.getString(key, null);

        // An absent key reads as null; once committed, later calls and new stores using the same
        // preferences and key return the same value.
        if (id == null) {
            id = UUID.randomUUID().toString();

            // 生成した ID を即時コミットする。
            this.preferences.edit().putString(key, id).commit();
        }

        return id;
    }
}
