/*
 * Reports the default locale as language and country joined by an underscore; for example, ja and
 * JP give "ja_JP", and a locale with no country gives "ja_".
 */
package com.galratix.app.vrplayer;

import java.util.Locale;

public class DeviceInfoPlugin
{
    // ロケールを取得し言語-国名の形で返す
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // ロケールから言語コード(ja等)を受け取る。
        String language = locale.getLanguage();
        // ロケールから国コード(JP等)を受け取る。
        String country = locale.getCountry();
        // "_"で区切る
        return String.format("%s_%s", language, country);
    }
}
