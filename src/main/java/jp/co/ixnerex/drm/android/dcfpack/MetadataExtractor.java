/*
 * Builds WsdMetadata from a DCF header read from a local file or over HTTP. A file URI is opened
 * directly and parsed through DcfInputStream.fromStream. Any other URI is fetched with a ranged
 * GET whose body is parsed in full-read mode, so short network reads are not mistaken for EOF. The
 * OrNull variants return null instead of throwing IOException. The context overload sends a user
 * agent built from the stored client id; the deprecated overload sends none.
 */
package jp.co.ixnerex.drm.android.dcfpack;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdcfPackage;
import jp.co.ixnerex.drm.android.pub.utility.ClientIdStore;
import jp.co.ixnerex.drm.android.pub.utility.HttpUserAgent;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MetadataExtractor implements WsdcfPackage.WsdcfExtractor {

    /**
     * Returning null for any non-file scheme tells callers to try HTTP instead.
     */
    private WsdMetadata readFileMetadata(Uri src) throws IOException {
        if (!"file".equals(src.getScheme())) {
            return null;
        }

        // File(URI) requires an absolute, hierarchical file URI and throws
        // IllegalArgumentException otherwise.
        return readMetadata(new File(URI.create(src.toString())));
    }

    private WsdMetadata downloadHttpMetadata(Uri src, String userAgent) throws IOException {
        HttpGet get = new HttpGet(src.toString());

        // Ask for headers and some contents till the content position is known.
        // (Obviously the trailer can't be reached in most cases.)
        get.addHeader("Range", "bytes=0-65535");

        try {
            DefaultHttpClient client = new DefaultHttpClient();

            HttpParams httpParams = client.getParams();

            // Set User Agent
            if (userAgent != null) {
                httpParams.setParameter("http.useragent", userAgent);
            }

            // time out
            /* connection timeout 3sec */
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            /* socket timeout 30sec */
            HttpConnectionParams.setSoTimeout(httpParams, 30000);

            HttpResponse response = client.execute(get);
            InputStream in = response.getEntity().getContent();

            // The DcfInputStream constructor parses the whole header here, before finally aborts
            // the request.
            return new WsdMetadata(new DcfInputStream(in, true /* fullRead */));
        } finally {
            try {
                // Aborting releases the connection without reading the rest of the response body.
                get.abort();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * This method will dispose the stream.
     */
    private static WsdMetadata readStream(FileInputStream in) throws IOException {
        // fromStream closes the file stream whether parsing succeeds or fails.
        return new WsdMetadata(DcfInputStream.fromStream(in));
    }

    @Override
    public WsdMetadata downloadMetadata(Context context, Uri src)
            throws IOException {
        WsdMetadata result = readFileMetadata(src);
        if (result != null) {
            return result;
        }

        // Make user-agent
        String providerId = ClientIdStore.fromDefaultApp(context).getId();
        HttpUserAgent userAgent = new HttpUserAgent(context, providerId);

        return downloadHttpMetadata(src, userAgent.makeString("header"));
    }

    /**
     * @deprecated client must specify the Provider ID by calling downloadMetadata
     *             with context argument.
     */
    @Override
    @Deprecated
    public WsdMetadata downloadMetadata(Uri src) throws IOException {
        WsdMetadata result = readFileMetadata(src);
        if (result != null) {
            return result;
        }

        return downloadHttpMetadata(src, null);
    }

    /**
     * @deprecated client must specify the Provider ID by calling downloadMetadata
     *             with context argument.
     */
    @Override
    @Deprecated
    public WsdMetadata downloadMetadataOrNull(Uri src) {
        // Only IOException is swallowed; runtime exceptions, such as IllegalArgumentException for
        // a malformed file URI, still propagate.
        try {
            return downloadMetadata(src);
        } catch (IOException ignored) {
        }

        return null;
    }

    @Override
    public WsdMetadata readMetadata(File dcfFile) throws IOException {
        return readStream(new FileInputStream(dcfFile));
    }

    @Override
    public WsdMetadata readMetadataOrNull(File dcfFile) {
        try {
            return readStream(new FileInputStream(dcfFile));
        } catch (IOException ignored) {
        }

        return null;
    }

    @Override
    public WsdMetadata readMetadataOrNull(String dcfFileName) {
        try {
            return readStream(new FileInputStream(dcfFileName));
        } catch (IOException ignored) {
        }

        return null;
    }
}
