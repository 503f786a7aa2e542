/*
 * Fetches a rights document over HTTP from an entry's rights issuer URL, reads the key payload and
 * play limits from its XML, and saves them under the content URI in the encrypted rights store.
 * apply does the fetch, parse and store in one blocking call and returns whether a key payload was
 * found. isCancelled is polled on each parser event and again before storing; subclasses override
 * it to make the work stoppable.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;

import jp.co.ixnerex.drm.android.pub.utility.ClientIdStore;
import jp.co.ixnerex.drm.android.pub.utility.HttpUserAgent;
import jp.co.ixnerex.toolbox.util.TbLog;

import net.iharder.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.ISOPeriodFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AcquireRightsTask {
  public static class Entry {
    public final String contentUri;
    public final String rightsIssuer;

    public Entry(String contentUri, String rightsIssuer) {
      this.contentUri = contentUri;
      this.rightsIssuer = rightsIssuer;
    }
  }

  private final Context appContext;
  private final TbLog log = TbLog.from("AcquireRightsTask", this);

  public AcquireRightsTask(Context context) {
    appContext = context.getApplicationContext();
  }

  private static DateTime parseDateTime(String string) {
    return TextUtils.isEmpty(string) ? null : ISODateTimeFormat.dateTimeParser().parseDateTime(string);
  }

  /**
   * Builds a browser-style user agent and appends the terminal's client id in braces; apply passes
   * null for the existing agent.
   */
  public static String appendUserAgent(Context context, String existingUserAgent) {
    String terminalId = ClientIdStore.fromDefault(context, "wsdrm_client_id").getId();
    String appId = ClientIdStore.fromDefaultApp(context).getId();
    return new HttpUserAgent(context, appId).makeStringForBrowser(existingUserAgent)
      + " IxneRex DRM ({" + terminalId + "})";
  }

  /**
   * Accepts either of two rights MIME types, ignoring case; a null mimetype throws
   * NullPointerException.
   */
  public static boolean isMimetypeWsdrmRights(String mimetype) {
    return mimetype.equalsIgnoreCase("application/x-wsdrm-rights")
      || mimetype.equalsIgnoreCase("application/vnd.wsdrm-rights");
  }

  public static String translateRightsIssuer(String rightsIssuer) {
    return UrlHostRewriter.rewriteUrl(rightsIssuer);
  }

  public boolean apply(Entry entry) {
    EncryptedRightsStore rightsStore = new EncryptedRightsStore(appContext);
    HttpClient client = new DefaultHttpClient();
    String fixedUserAgent = appendUserAgent(appContext, null);
    client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, fixedUserAgent);
    // Created before the try so the finally block has a request to abort even when building the
    // request from the issuer URL throws.
    HttpGet req = new HttpGet();

    try {
      req = new HttpGet(entry.rightsIssuer);
      HttpResponse res = client.execute(req);

      EncryptedRightsStore.RightsRecord rightsRecord = new EncryptedRightsStore.RightsRecord();
      // Stamped before parsing; DrmManager adds the interval-based validity period to this time.
      rightsRecord.acquiredTime = new DateTime();

      XmlPullParser xrp = Xml.newPullParser();
      xrp.setInput(res.getEntity().getContent(), "UTF-8");
      int eventType = xrp.getEventType();
      // The loop ends at END_DOCUMENT and otherwise checks for cancellation once per parser event,
      // returning false without storing anything.
      loop: while (true) {
        switch (eventType) {
        case XmlPullParser.END_DOCUMENT:
          break loop;
        } //switch

        if (isCancelled()) {
          return false;
        } //if

        switch (eventType) {
        case XmlPullParser.START_DOCUMENT:
          //nop
          break;
        case XmlPullParser.START_TAG:
          // nextText consumes the element's text and moves to its end tag; an empty count, start,
          // end or interval leaves that field null.
          if ("KeyValue".equals(xrp.getName())) {
            rightsRecord.payload = Base64.decode(xrp.nextText());
          } else if ("count".equals(xrp.getName())) {
            String count = xrp.nextText();
            // A non-numeric count throws NumberFormatException, which is an
            // IllegalArgumentException, so apply returns false; bad dates and periods fail the
            // same way.
            rightsRecord.playCount = TextUtils.isEmpty(count) ? null : Integer.parseInt(count);
          } else if ("start".equals(xrp.getName())) {
            rightsRecord.startTime = parseDateTime(xrp.nextText());
          } else if ("end".equals(xrp.getName())) {
            rightsRecord.endTime = parseDateTime(xrp.nextText());
          } else if ("interval".equals(xrp.getName())) {
            String interval = xrp.nextText();
            rightsRecord.validPeriod = TextUtils.isEmpty(interval) ? null : ISOPeriodFormat.standard().parsePeriod(interval);
          } //if
          break;
        case XmlPullParser.END_TAG:
          //nop
          break;
        } //switch

        eventType = xrp.next();
      } //while

      // Success depends only on a KeyValue having been found; if cancellation arrives at this
      // point the record is not stored, but true is still returned.
      if (null != rightsRecord.payload) {
        if (!isCancelled()) {
          rightsStore.store(entry.contentUri, rightsRecord);
        }
        return true;
      } else {
        return false;
      }
    } catch (IOException | XmlPullParserException | IllegalArgumentException ex) {
      return false;
    } finally {
      req.abort();
    }
  }

  public boolean isCancelled() {
    return false;
  }
}
