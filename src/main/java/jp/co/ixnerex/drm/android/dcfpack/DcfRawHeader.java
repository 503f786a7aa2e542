package jp.co.ixnerex.drm.android.dcfpack;

/**
 * Snapshot of a header that has already been parsed. position is the byte offset where content
 * starts. iv is the same array the stream holds.
 */
public class DcfRawHeader {
    public final int position;
    public final long length;
    public final String type;
    public final String uri;
    public final DcfMetaHeader meta;
    public final byte[] iv;

    public DcfRawHeader(DcfInputStream inputStream) {
        position = inputStream.getContentPosition();
        length = inputStream.getContentLength();
        type = inputStream.getContentType();
        uri = inputStream.getContentUri();
        meta = inputStream.getMetaHeader();
        iv = inputStream.getIv();
    }

    /**
     * Returns a Urn for a package. If the package doesn't have a package ID,
     * content ID is returned instead.
     */
    public String getPackageUrn() {
        // Falls back to the content URI when no X-Packaging-Id header is present.
        String packageId = meta.get(DcfMetaHeader.Key.PackageId);
        return (packageId != null ? packageId : uri);
    }
}
