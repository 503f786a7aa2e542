/*
 * Describes one row of the download_tmp_content table, keyed by a non-null string id. The DAO
 * stores its two boolean fields as 0/1 integers.
 */
package com.galratix.app.vrplayer;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "download_tmp_content")
public class DownloadTmpContentEntity {

    /**
     * Primary key, so inserting another entity with the same id replaces this row; unlike the
     * other fields it is package-private.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    @NonNull
    String id;
    @ColumnInfo(name = "content_id")
    public String contentId;

    @ColumnInfo(name = "mylibrary_id")
    public String mylibraryId;


    @ColumnInfo(name = "title")
    public String title;


    @ColumnInfo(name = "is_monthly")
    public boolean isMonthly;


    @ColumnInfo(name = "part")
    public int part;


    @ColumnInfo(name = "quality")
    public int quality;


    @ColumnInfo(name = "recommend_viewing_type")
    public String recommendedViewingType;


    @ColumnInfo(name = "thumbnail_url")
    public String thumbnailUrl;


    /**
     * Rows holding 0 here are the only ones returned by getAllContentsOnlyInternalStorage.
     */
    @ColumnInfo(name = "destination")
    public int destination;


    @ColumnInfo(name = "is_separate")
    public boolean isSeparate;

    /**
     * A non-zero value makes the row appear in getErrorContents; createTmpList rewrites it on each
     * call.
     */
    @ColumnInfo(name = "error_code")
    public int errorCode;

    /**
     * Parameter order is not field order: mylibraryId and isMonthly come before contentId, so
     * positional calls must follow this list.
     */
    public DownloadTmpContentEntity(@NonNull String id,
                                    String mylibraryId,
                                    boolean isMonthly,
                                    String contentId,
                                    String title,
                                    int part,
                                    int quality,
                                    String recommendedViewingType,
                                    String thumbnailUrl,
                                    int destination,
                                    boolean isSeparate,
                                    int errorCode
                                    ) {
        this.id = id;
        this.mylibraryId = mylibraryId;
        this.contentId = contentId;
        this.title = title;
        this.isMonthly = isMonthly;
        this.part = part;
        this.quality = quality;
        this.recommendedViewingType = recommendedViewingType;
        this.thumbnailUrl = thumbnailUrl;
        this.destination = destination;
        this.isSeparate = isSeparate;
        this.errorCode = errorCode;
    }
}
