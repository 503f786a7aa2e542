package jp.co.ixnerex.drm.addon.legacy;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f11001c;

    public static final int wsdrm_typical_alert_aquireLicenseFailureMsg = 0x7f110093;
    public static final int wsdrm_typical_alert_aquireLicenseFailureTitle = 0x7f110094;
    public static final int wsdrm_typical_alert_fileNotFound = 0x7f110095;
    public static final int wsdrm_typical_alert_hdmiOutputForbiddenMsg = 0x7f110096;
    public static final int wsdrm_typical_alert_hdmiOutputForbiddenTitle = 0x7f110097;
    public static final int wsdrm_typical_alert_httpStatusCode = 0x7f110098;
    public static final int wsdrm_typical_alert_loadMetaFailed = 0x7f110099;
    public static final int wsdrm_typical_alert_netErrOccurred = 0x7f11009a;
    public static final int wsdrm_typical_alert_noNetConnectionMsg = 0x7f11009b;
    public static final int wsdrm_typical_alert_noNetConnectionTitle = 0x7f11009c;
    public static final int wsdrm_typical_alert_titleFile = 0x7f11009d;
    public static final int wsdrm_typical_alert_titleNet = 0x7f11009e;

    public static final int wsdrm_typical_progress_waiting = 0x7f1100b0;

    private string() {}
  }
}
