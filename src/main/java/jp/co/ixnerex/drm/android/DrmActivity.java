/*
 * Opens a media URI that may be a DRM package and reports each outcome to a sink. openAsync loads
 * the package header through an InputBranch, then checkRights looks up the stored rights record:
 * if it is missing or invalid the sink is asked to acquire rights; otherwise one play is deducted,
 * a local DcfHttpServer is started with the rights payload, and the sink gets the server URL. An
 * HDMI plug observer, registered once playback can begin, closes everything and reports an error
 * when HDMI output is forbidden. The rightsAcquired and rightsCountDecremented flags pass through
 * the saved instance state, so a recreated host neither requests rights again nor charges a second
 * play.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.co.ixnerex.drm.android.dcfpack.DcfMetaHeader;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.os.hdmi.HdmiPlugObserver;
import jp.co.ixnerex.drm.android.os.hdmi.HdmiRegistry;
import jp.co.ixnerex.drm.android.proxy.DcfHttpServer;
import jp.co.ixnerex.drm.android.proxy.DcfInputSource;
import jp.co.ixnerex.drm.android.proxy.InputBranch;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.pub.exceptions.AcquireRightsFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.HdmiOutputForbiddenException;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;
import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;
import jp.co.ixnerex.toolbox.util.TbLog;

public class DrmActivity implements WsdVideoInteraction.Facade {
  /**
   * Acts only while a server is running, so playback of non-DRM input is never stopped by HDMI
   * changes.
   */
  final class PlugObserver extends HdmiPlugObserver {
    private PlugObserver() {}

    @Override
    public final void onPlugStateChanged(boolean isPluggedIn) {
      if (null != httpServer) {
        handleHdmiPlug(isPluggedIn);
      }
    }
  } //class PlugObserver

  /**
   * Bundle keys carry the class name as a prefix so they do not clash with other entries in the
   * same Bundle.
   */
  private static final String rightsAcquiredExtra = DrmActivity.class.getName() + ".is_rights_already_acquired";
  private static final String rightsDecrementedExtra = DrmActivity.class.getName() + ".is_rights_count_decremented";
  private final Context context;
  final WsdVideoInteraction.Sink sink;
  Uri sourceUri;
  private DcfHttpServer httpServer;
  private HdmiPlugObserver plugObserver;
  /**
   * The load in flight; its callback drops its own result once this field points elsewhere, which
   * is how close and a newer open discard stale loads.
   */
  InputBranch pendingBranch;
  private boolean rightsAcquired;
  private boolean rightsCountDecremented;
  WsdVideoInteraction.OpenParams openParams = WsdVideoInteraction.OpenParams.standard;
  private final TbLog log = TbLog.from(this);
  DcfInputSource inputSource;

  public DrmActivity(Context context, WsdVideoInteraction.Sink sink) {
    this.context = context;
    this.sink = sink;
  }

  private HdmiRegistry getHdmiRegistry() {
    return new HdmiRegistry(context);
  }

  /**
   * Rights are requested from the sink at most once: the first call sets rightsAcquired, and any
   * later call, or any call with suppressesRepeat true, reports AcquireRightsFailureException
   * instead. Needs inputSource with a DCF header, because it reads the RightsIssuer meta value.
   */
  private void requestRights(boolean suppressesRepeat) {
    boolean shownAlreadyOrError = suppressesRepeat || rightsAcquired;
    if (!shownAlreadyOrError) {
      rightsAcquired = true;
    } else {
      sink.onError(new AcquireRightsFailureException());
      return;
    }
    WsdAcquireRightsInteraction.StartParam params
      = new WsdAcquireRightsInteraction.StartParam(getHeaderUri(), inputSource.getDcfHeader().meta.get(DcfMetaHeader.Key.RightsIssuer));
    sink.onAcquireRights(params);
  }

  private HdmiPlugObserver getPlugObserver() {
    if (null == plugObserver) {
      plugObserver = new PlugObserver();
    }
    return plugObserver;
  }

  /**
   * A missing record triggers one acquisition request; an invalid record triggers one only when
   * ignoreAcquired is true, and otherwise the sink gets a failure. Example: a valid record with
   * playCount 3, no HDMI and a first check stores 2 and sets the flag, so reopening after
   * recreation does not store 1.
   */
  final void checkRights(boolean ignoreAcquired) {
    // No header URI means plain non-DRM input, which is handed back to the sink unchanged.
    if (null == getHeaderUri()) {
      getPlugObserver().register(getHdmiRegistry());
      sink.onRightsChecked(sourceUri);
      return;
    }
    EncryptedRightsStore.RightsRecord rightsRecord = loadRightsRecord();
    if (null == rightsRecord) {
      requestRights(false);
      return;
    }
    if (!rightsRecord.isValid()) {
      requestRights(!ignoreAcquired);
      return;
    }
    boolean hdmiDetected = getHdmiRegistry().isPluggedIn();
    // HDMI is checked before the count is decremented, so forbidden output does not use up a play.
    if (handleHdmiPlug(hdmiDetected)) {
      return;
    }
    if (!rightsCountDecremented) {
      if (null != rightsRecord.playCount) {
        rightsRecord.playCount = rightsRecord.playCount - 1;
        // If storing the lower count fails, the flag stays false and the next check tries again;
        // playback goes ahead anyway.
        try {
          new EncryptedRightsStore(context).store(getHeaderUri(), rightsRecord);
          rightsCountDecremented = true;
        } catch (IOException ex) {
          //nop
        }
      } //if
    } //if
    httpServer = new DcfHttpServer(context, inputSource, rightsRecord.payload);
    httpServer.start();
    getPlugObserver().register(getHdmiRegistry());
    sink.onRightsChecked(Uri.parse(httpServer.getUrl()));
  }

  private String getHeaderUri() {
    // Null when there is no input source or the source has no DCF header.
    return (null == inputSource) ? null : (null != inputSource.getDcfHeader()) ? inputSource.getDcfHeader().uri : null;
  }

  private boolean handleHdmiPlug(boolean hdmiDetected) {
    if (hdmiDetected && openParams.forbidHdmiOutput) {
      closeSilently();
      sink.onError(new HdmiOutputForbiddenException());
      return true;
    } else {
      return false;
    }
  }

  private EncryptedRightsStore.RightsRecord loadRightsRecord() {
    try {
      return new EncryptedRightsStore(context).load(getHeaderUri());
    } catch (IOException ex) {
      return null;
    } //try
  }

  @Override
  public void close() throws IOException {
    pendingBranch = null;
    // The field is cleared before shutdown so a plug callback arriving meanwhile sees null and
    // does nothing.
    DcfHttpServer server = httpServer;
    httpServer = null;
    if (null != server) {
      server.shutdown();
    } //if
    // getPlugObserver creates the observer lazily, so unregistering works even if nothing was
    // registered.
    getPlugObserver().unregister(getHdmiRegistry());
  }

  @Override
  public void closeSilently() {
    try {
      close();
    } catch (IOException ex) {
      //nop
    } //try
  }

  @Override
  public MediaSourceInfo getMediaSourceInfo() {
    return (null == inputSource) ? null : inputSource.getMediaSourceInfoOrNull();
  }

  @Override
  public WsdMetadata getMetadataOrNull() {
    if (null == inputSource) {
      return null;
    } //if

    DcfRawHeader dcfHeader = inputSource.getDcfHeader();
    if (null == dcfHeader) {
      return null;
    } //if

    return new WsdMetadata(dcfHeader);
  }

  @Override
  public String getPackageUrnOrNull() {
    if (null == inputSource) {
      return null;
    } // if

    DcfRawHeader dcfHeader = inputSource.getDcfHeader();
    if (null == dcfHeader) {
      return null;
    } // if

    return dcfHeader.getPackageUrn();
  }

  @Override
  public Uri getSourceUriOrNull() {
    return sourceUri;
  }

  @Override
  public boolean isNetworkErrorOccurred() {
    return (null != inputSource) ? inputSource.isNetworkError() : false;
  }

  @Override
  public boolean isStreaming() {
    return (null != inputSource) ? inputSource.isStreaming() : false;
  }

  /**
   * Only the ESCAPING result returns false; every other code returns true.
   */
  @Override
  public boolean onAcquireRightsResult(int resultCodeInt, Intent intent) {
    WsdAcquireRightsInteraction.ResultCode resultCode = WsdAcquireRightsInteraction.ResultCode.from(resultCodeInt);
    switch (resultCode) {
    case ESCAPING:
      return false;
    default:
      return true;
    }
  }

  @Override
  public void openAsync(Uri uri) {
    openAsync(uri, (WsdVideoInteraction.OpenParams)null);
  }

  @Override
  public void openAsync(Uri uri, WsdVideoInteraction.OpenParams openParams) {
    // Any running server and pending load are torn down first; a null openParams falls back to the
    // standard set.
    closeSilently();
    this.openParams = (null != openParams) ? openParams : WsdVideoInteraction.OpenParams.standard;

    final boolean ignoreAcquired = this.openParams.reacquireRights;
    boolean inputAlreadyExists = null != inputSource;
    // close leaves inputSource in place, so reopening with a loaded header only rechecks rights,
    // and only for the same URI; a different URI throws.
    if (inputAlreadyExists) {
      if (!uri.equals(sourceUri)) {
        throw new IllegalArgumentException("URI must be same.");
      }
      checkRights(ignoreAcquired);
    } else {
      try {
        pendingBranch = new InputBranch(context, new URI(uri.toString())) {
          @Override
          public final void onLoadResult(LoadDcfHeaderFailureException ex) {
            // A result from a superseded load is ignored.
            if (pendingBranch != this) {
              return;
            } //if
            pendingBranch = null;
            // HTTP status errors and missing files are always reported; other load failures fall
            // back to non-DRM input only when allowNonDrmInput is set.
            if (null != ex) {
              if (HttpStatusCodeException.class.isInstance(ex.getCause())) {
                sink.onError((HttpStatusCodeException)ex.getCause());
                return;
              } //if
              if (FileNotFoundException.class.isInstance(ex.getCause())) {
                sink.onError((FileNotFoundException)ex.getCause());
                return;
              } //if
              if (!DrmActivity.this.openParams.allowNonDrmInput) {
                sink.onError(ex);
                return;
              }
            } //if
            // On success the branch's own loaded source becomes the activity's input source.
            DrmActivity.this.inputSource = null != ex ? newDcfNonInputSource() : this.inputSource;
            sourceUri = uri;
            checkRights(ignoreAcquired);
          }
        };
        pendingBranch.loadAsync();
      } catch (URISyntaxException | SchemeNotSupportedException ex) {
        sink.onError(ex);
      } //try
    } //if
  }

  @Override
  @Deprecated
  public void openAsync(Uri uri, boolean ignoreAcquired) {
    openAsync(uri, WsdVideoInteraction.OpenParams.standard.renew_reacquireRights(ignoreAcquired));
  }

  @Override
  public void restoreInstanceState(Bundle savedInstanceState) {
    if (null != savedInstanceState) {
      rightsAcquired = savedInstanceState.getBoolean(rightsAcquiredExtra, false);
      rightsCountDecremented = savedInstanceState.getBoolean(rightsDecrementedExtra, false);
    } //if
  }

  @Override
  public void saveInstanceState(Bundle outState) {
    // Both flags are saved so restoreInstanceState can bring back the once-only request and
    // decrement guards.
    outState.putBoolean(rightsDecrementedExtra, rightsCountDecremented);
    outState.putBoolean(rightsAcquiredExtra, rightsAcquired);
  }
} //class DrmActivity
