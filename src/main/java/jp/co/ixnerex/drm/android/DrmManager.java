/*
 * Reads and removes stored rights records for DRM packages, and turns each record into a remaining
 * count and a validity term. Every call opens a fresh EncryptedRightsStore over the context and
 * looks records up by the metadata's content URI. Each operation that takes metadata returns null,
 * or does nothing, when the metadata is null.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import jp.co.ixnerex.drm.android.pub.WsdConstraints;
import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdTerminalStorage;
import jp.co.ixnerex.drm.android.pub.WsdcfPackage;

import org.joda.time.DateTime;

public class DrmManager implements WsdTerminalStorage.WsdRightsStore {
  /**
   * Adds the acquisition time as epoch milliseconds.
   */
  public static class ConstraintsWithAcquired extends WsdConstraints {
    public final Long acquired;

    public ConstraintsWithAcquired(WsdConstraints constraints, Long acquired) {
      super(constraints.remainingCount, constraints.term);
      this.acquired = acquired;
    }
  }

  private Context context;

  public DrmManager(Context context) {
    this.context = context;
  }

  /**
   * Returns 0 when valid, 1 for null metadata or an unreadable record, 2 for a stored record that
   * is not valid, and 3 when load throws FileNotFoundException; any nonzero result makes
   * removeIneffectiveRights delete the record.
   */
  private int checkRightsStatus(WsdMetadata meta) {
    if (null == meta) {
      return 1;
    } //if

    boolean isValid;
    try {
      EncryptedRightsStore innerStore = getRightsStore();
      EncryptedRightsStore.RightsRecord rightsRecord = innerStore.load(meta.contentUri);
      isValid = rightsRecord.isValid();
    } catch (FileNotFoundException ex) {
      return 3;
    } catch (IOException ex) {
      return 1;
    } //try

    if (!isValid) {
      return 2;
    } //if

    return 0;
  }

  private EncryptedRightsStore getRightsStore() {
    return new EncryptedRightsStore(context);
  }

  /**
   * Normally the term starts at the later of startTime and acquiredTime and ends at the earlier of
   * endTime and acquiredTime plus validPeriod; acquiredTime counts only when a validPeriod exists,
   * and a missing bound is taken from the other side. Example: start day 1, acquired day 5, period
   * P7D and end day 20 give day 5 to day 12. With nowAbnormal true, only the stored start and end
   * are used.
   */
  private static WsdConstraints buildConstraints(EncryptedRightsStore.RightsRecord rightsRecord, boolean nowAbnormal) {
    Date rawStart;
    Date rawEnd;
    if (!nowAbnormal) {
      DateTime startDateTime = rightsRecord.startTime;
      DateTime acquiredAtDateTime = (null != rightsRecord.validPeriod) ? rightsRecord.acquiredTime : null;
      laterStart: {
        if (null == startDateTime) {
          startDateTime = acquiredAtDateTime;
          break laterStart;
        } //if
        if (null == acquiredAtDateTime) {
          break laterStart;
        } //if
        if (startDateTime.isBefore(acquiredAtDateTime)) {
          startDateTime = acquiredAtDateTime;
          break laterStart;
        } //if
      } //laterStart:
      rawStart = (null != startDateTime) ? startDateTime.toDate() : null;
      DateTime endDateTime = rightsRecord.endTime;
      DateTime validUntilDateTime = (null != rightsRecord.validPeriod) ? rightsRecord.acquiredTime.plus(rightsRecord.validPeriod) : null;
      earlierEnd: {
        if (null == endDateTime) {
          endDateTime = validUntilDateTime;
          break earlierEnd;
        } //if
        if (null == validUntilDateTime) {
          break earlierEnd;
        } //if
        if (!endDateTime.isBefore(validUntilDateTime)) {
          endDateTime = validUntilDateTime;
          break earlierEnd;
        } //if
      } //earlierEnd:
      rawEnd = (null != endDateTime) ? endDateTime.toDate() : null;
    } else {
      rawStart = (null != rightsRecord.startTime) ? rightsRecord.startTime.toDate() : null;
      rawEnd = (null != rightsRecord.endTime) ? rightsRecord.endTime.toDate() : null;
    } //if
    WsdConstraints.Term term = WsdConstraints.Term.make(rawStart, rawEnd);
    return new WsdConstraints(rightsRecord.playCount, term);
  }

  @Override
  public WsdConstraints getConstraintsOrNull(WsdMetadata meta, boolean nowAbnormal) {
    if (null == meta) {
      return null;
    } //if

    try {
      EncryptedRightsStore.RightsRecord rightsRecord = getRightsStore().load(meta.contentUri);
      return buildConstraints(rightsRecord, nowAbnormal);
    } catch (IOException ex) {
      return null;
    } //try
  }

  /**
   * Unlike getConstraintsOrNull, read failures reach the caller as IOException; the record's
   * acquiredTime must be set.
   */
  public ConstraintsWithAcquired getConstraintsWithAcquired(WsdMetadata meta, boolean nowAbnormal) throws IOException {
    if (null == meta) {
      return null;
    } //if

    EncryptedRightsStore.RightsRecord rightsRecord = getRightsStore().load(meta.contentUri);
    return new ConstraintsWithAcquired(buildConstraints(rightsRecord, nowAbnormal), rightsRecord.acquiredTime.toDate().getTime());
  }

  @Override
  public void removeAllRights() {
    getRightsStore().clearRights();
  }

  @Override
  public void removeIneffectiveRights(File wsdcf) {
    removeIneffectiveRights(WsdcfPackage.extractor().readMetadataOrNull(wsdcf));
  }

  @Override
  public void removeIneffectiveRights(WsdMetadata meta) {
    if (null != meta) {
      // Deletes the record when it is missing, unreadable or no longer valid.
      if (checkRightsStatus(meta) != 0) {
        getRightsStore().delete(meta.contentUri);
      } //if
    } //if
  }

  @Override
  public void removeRights(WsdMetadata meta) {
    if (null != meta) {
      getRightsStore().delete(meta.contentUri);
    } //if
  }
} //class DrmManager
