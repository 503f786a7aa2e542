/*
 * Builds User-Agent strings of the form "[prefix ]AndroidToaster/<package>/<versionName>
 * (<products>)". make normalises the optional prefix, collects the app name and target into a
 * product list through ProductListBuilder, looks up the package's version name through
 * PackageManager and formats the parts; the makeString variants only choose which of prefix and
 * target to pass.
 */
package jp.co.ixnerex.drm.android.pub.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * User-Agent を生成する。
 */
public class HttpUserAgent {
    private final Context context;
    private final String appName;

    /**
     * @param appName   アプリケーション名。
     */
    public HttpUserAgent(Context context, String appName) {
        // Holding the application context keeps an activity passed in from being retained by this
        // object.
        this.context = context.getApplicationContext();
        this.appName = appName;
    }

    /**
     * Returns null if the package is unknown; String.format then writes the literal text null into
     * the User-Agent.
     */
    private String getVersionName(String packageName) {
        try {
            PackageManager packageManager
                    = this.context.getPackageManager();

            PackageInfo packageInfo
                    = packageManager.getPackageInfo(packageName, 0);

            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe) {
            return null;
        }
    }

    /**
     * User-Agent を生成する。
     *
     * @param generator ユーザ指定の生成文字列（"Mozilla/5.0 (Windows; U; Windows NT 6.1; ja-JP)" 等）。
     * @param target    接続先。
     * @return 生成された User-Agent。
     */
    public String make(String generator, String target) {
        // A null or empty prefix becomes empty; anything else gets one separating space unless it
        // already ends with one.
        if (TextUtils.isEmpty(generator))
            generator = "";
        else if (!generator.endsWith(" "))
            generator += " ";

        String packageName = this.context.getPackageName();
        String productList
                = new ProductListBuilder()
                .addProduct("app", this.appName)    // アプリケーション名
                .addProduct("target", target)    // 接続先
                .toString();

        String pattern = "%sAndroidToaster/%s/%s (%s)";
        String packageVersion = getVersionName(packageName);
        // Example: no prefix, package a.b, version 1.2, app name Foo and target streaming give
        // "AndroidToaster/a.b/1.2 (app/Foo; target/streaming; )".
        String result = String.format(pattern, generator, packageName, packageVersion,
                productList);

        return result;
    }

    /**
    * 接続先を指定して User-Agent を生成する。
    *
    * @param str 接続先。
    * @return 生成された User-Agent。
    */
    public String makeString(String str) {
        return make(null, str);
    }

    /**
     * ブラウザ向けの生成文字列を先頭に付けて User-Agent を生成する。
     *
     * @param str ユーザ指定の生成文字列。
     * @return 生成された User-Agent。
     */
    public String makeStringForBrowser(String str) {
        return make(str, null);
    }

    /**
     * User-Agent をストリーミング向けに生成する。
     *
     * @return 生成された User-Agent。
     */
    public String makeString_Streaming() {
        return make(null, "streaming");
    }

    /** 製品識別情報リストのビルダ */
    static final class ProductListBuilder {
        private final StringBuilder buffer = new StringBuilder();

        /**
         * Skips products whose value is null or empty, so a null target leaves only the app entry;
         * each entry written ends with "; ".
         */
        final ProductListBuilder addProduct(String productName, String productVersion) {
            if (!TextUtils.isEmpty(productVersion)) {
                this.buffer.append(productName).append("/").append(productVersion).append("; ");
            }

            return this;
        }

        @Override
        public final String toString() {
            return this.buffer.toString();
        }
    }
}
