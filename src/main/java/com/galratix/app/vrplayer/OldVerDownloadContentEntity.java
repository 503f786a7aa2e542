/*
 * Serializable record of one downloaded content item, holding its identifiers, title, bitrate,
 * storage location and license expiry as public fields.
 */
package com.galratix.app.vrplayer;

import java.io.File;
import java.io.Serializable;

public class OldVerDownloadContentEntity implements Serializable {
    public int id;
    public int part;
    public String contentId;
    public String fileType;
    public String productId;
    public String title;
    public int bitrate;
    public String fileName;
    public String dirPath;
    public boolean isMonthly;
    public String recommendViewType;
    public String thumbnailUrl;
    public long licenseExpirationTimestamp;

    /**
     * Joins with the platform separator, e.g. dirPath "/data/x" and fileName "a.mp4" give
     * "/data/x/a.mp4"; a null field appears as "null".
     */
    public String getFullPath() {
        return dirPath + File.separator + fileName;
    }
}
