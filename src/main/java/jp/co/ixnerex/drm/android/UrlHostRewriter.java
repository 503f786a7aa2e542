/*
 * Rewrites URL strings whose host is one of two old service hosts to the matching new host, and
 * upgrades http to https for hosts under the listed domain suffixes. rewriteUrl parses the string
 * as a URI, decides host and scheme changes separately, and rebuilds the URI only when one of them
 * changed. When nothing changed, when parsing fails or when the input is null, the input string is
 * returned as it was.
 */
package jp.co.ixnerex.drm.android;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 旧ホスト名への対応などのために URL 書き換えを行うクラス
 */
final class UrlHostRewriter {

    /**
     * 書き換えルールが適用されるドメイン接尾辞のリスト
     */
    final String[] hostSuffixes = {".drm-service.example", ".drm-company.example"};

    /**
     * 配列内に与えられた文字列の接尾辞があるかどうかを検査する.
     *
     * @param str 文字列
     * @param suffixes 接尾辞の列
     * @return 接尾辞列のどれかで文字列が終わっていれば {@code true}
     */
    private static Boolean endsWithAny(String str, String[] suffixes) {
        for (String suffix : suffixes) {
            if (str.endsWith(suffix)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * URL文字列への書き換えを行う.
     *
     * @param urlString URL文字列
     * @return 書き換え結果
     */
    static String rewriteUrl(String urlString) {
        if (urlString != null) {
            // An instance is created only to reach the non-static hostSuffixes.
            UrlHostRewriter self = null;
            try {
                self = new UrlHostRewriter();

                URI uri = new URI(urlString);
                boolean hostChanged = false;
                boolean schemeChanged = false;

                String hostRewrite = null;
                String schemeRewrite = null;

                // 書き換え対象のホスト名の場合 ホストのみ書き換え
                String host = uri.getHost();
                if (host != null) {
                    hostRewrite = host;
                    // Matches exact host names only; a host with different letter case or a
                    // trailing dot is left as it is.
                    switch (host) {
                    case "api.legacy-service.example":
                        // 旧本番ホストは新本番ホストに書き換え
                        hostRewrite = "api.drm-service.example";
                        break;

                    case "api-staging.legacy-service.example":
                        // 旧ステージングホストは新ステージングホストに書き換え
                        hostRewrite = "api-staging.drm-service.example";
                        break;
                    }
                    if (!host.equals(hostRewrite)) {
                        hostChanged = true;
                    }
                }

                // 書き換え対象のスキームの場合 スキームのみ書き換え
                String scheme = uri.getScheme();
                if (scheme != null) {
                    schemeRewrite = scheme;
                    if (scheme.equals("http") && hostRewrite != null && endsWithAny(hostRewrite, self.hostSuffixes)) {
                        // httpかつ書き換え対象のホスト名の場合は https に書き換え
                        schemeRewrite = "https";
                    }

                    if (!scheme.equals(schemeRewrite)) {
                        schemeChanged = true;
                    }
                }

                if (!hostChanged && !schemeChanged) {
                    // 書き換え対象ないので、元のURL文字列をそのまま返す
                    return urlString;
                }

                String authority = uri.getAuthority();
                if (hostChanged) {
                    // Replacing the host inside the authority keeps the user info and port, so
                    // host:8080 stays on port 8080.
                    authority = authority.replace(host, hostRewrite);
                }

                // 再度URL作成
                URI rewriteURI = new URI(schemeRewrite, authority, uri.getPath(), uri.getQuery(), uri.getFragment());
                String rewriteUrl = rewriteURI.toString();
                return rewriteUrl;

            } catch (URISyntaxException e) {
                // 文字列が不正なURIだった場合は、例外時URLをそのまま返す
            }
        }

        return urlString;
    }
}
