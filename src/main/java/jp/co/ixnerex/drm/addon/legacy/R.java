package jp.co.ixnerex.drm.addon.legacy;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f10001c;

    public static final int wsdrm_typical_alert_aquireLicenseFailureMsg = 0x7f100093;
    public static final int wsdrm_typical_alert_aquireLicenseFailureTitle = 0x7f100094;
    public static final int wsdrm_typical_alert_fileNotFound = 0x7f100095;
    public static final int wsdrm_typical_alert_hdmiOutputForbiddenMsg = 0x7f100096;
    public static final int wsdrm_typical_alert_hdmiOutputForbiddenTitle = 0x7f100097;
    public static final int wsdrm_typical_alert_httpStatusCode = 0x7f100098;
    public static final int wsdrm_typical_alert_loadMetaFailed = 0x7f100099;
    public static final int wsdrm_typical_alert_netErrOccurred = 0x7f10009a;
    public static final int wsdrm_typical_alert_noNetConnectionMsg = 0x7f10009b;
    public static final int wsdrm_typical_alert_noNetConnectionTitle = 0x7f10009c;
    public static final int wsdrm_typical_alert_titleFile = 0x7f10009d;
    public static final int wsdrm_typical_alert_titleNet = 0x7f10009e;

    public static final int wsdrm_typical_progress_waiting = 0x7f1000b0;

    private string() {}
  }
}
