/*
 * Holds the descriptive fields of a delivered content item, built either from an open
 * DcfInputStream or from a DcfRawHeader. Both public constructors feed the private one, which
 * takes the type and URI as given and reads the other fields from the meta header by key.
 * getPackageUrn returns the package id when one exists and otherwise the content URI.
 */
package jp.co.ixnerex.drm.android.pub;

import jp.co.ixnerex.drm.android.AcquireRightsTask;
import jp.co.ixnerex.drm.android.dcfpack.DcfInputStream;
import jp.co.ixnerex.drm.android.dcfpack.DcfMetaHeader;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;

/**
 * 配信コンテンツメタデータ
 */
public class WsdMetadata {

    /**
     * rightsIssuer and iconUri both go through AcquireRightsTask.translateRightsIssuer, while the
     * other header values are kept as read; meta is used directly, so it must not be null.
     */
    private WsdMetadata(String contentType, String contentUri, DcfMetaHeader meta) {
        this.contentType = contentType;
        this.contentUri = contentUri;
        this.contentName = meta.get(DcfMetaHeader.Key.Name);
        this.contentDescription = meta.get(DcfMetaHeader.Key.Description);
        this.contentVendor = meta.get(DcfMetaHeader.Key.Vendor);
        this.rightsIssuer = AcquireRightsTask.translateRightsIssuer(meta.get(DcfMetaHeader.Key.RightsIssuer));
        this.iconUri = AcquireRightsTask.translateRightsIssuer(meta.get(DcfMetaHeader.Key.IconUri));
        this.linkUri = meta.get(DcfMetaHeader.Key.LinkUri);
        this.bitRate = meta.get(DcfMetaHeader.Key.BitRate);
        this.split = meta.get(DcfMetaHeader.Key.Split);
        this.packageId = meta.get(DcfMetaHeader.Key.PackageId);
    }

    public WsdMetadata(DcfInputStream data) {
        this(data.getContentType(), data.getContentUri(), data.getMetaHeader());
    }

    public WsdMetadata(DcfRawHeader data) {
        this(data.type, data.uri, data.meta);
    }

    /**
     * 同時配信パッケージのURN。
     */
    public String getPackageUrn() {
        // When the header has no PackageId, the content URI is returned instead, so content
        // outside a package has its own URN.
        return (null != this.packageId) ? this.packageId : this.contentUri;
    }

    public final String contentType;
    public final String contentUri;
    public final String contentName;
    public final String contentDescription;
    public final String contentVendor;
    public final String rightsIssuer;
    public final String iconUri;
    public final String linkUri;
    public final String bitRate;
    public final String split;
    private final String packageId;

}
