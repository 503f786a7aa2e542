/*
 * Turns license constraints into display lines. Null constraints give one not-acquired line;
 * otherwise dualMatch() combines the term state and the count state. getJoinedText() joins the
 * lines with the given delimiter.
 */
package jp.co.ixnerex.drm.typical;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.ixnerex.drm.android.pub.WsdConstraints;
import jp.co.ixnerex.drm.android.pub.WsdConstraints.CountState;
import jp.co.ixnerex.drm.android.pub.WsdConstraints.TermState;

public class LicenseDescription {

    // final
    private final Context context;
    public LicenseDescription(Context context) {
        this.context = context;
    }

    // methods
    public String getJoinedText(String delimeter, WsdConstraints licenseConstraints) {
        Iterable<String> seq = getTextSeq(licenseConstraints);
        // The sequence is never empty, since getTextSeq() always returns at least one element.
        return TextUtils.join(delimeter, seq);
    }

    public Iterable<String> getTextSeq(WsdConstraints constraints) {
        if (constraints == null) return toSeq(getString(R.string.wsdrm_typical_licenseNotAcquired));
        
        // Both states are read once and captured, together with the constraints, by the local
        // builder class below.
        final TermState term = constraints.term.getState();
        final CountState count = constraints.getCountState();
        
        class LicenseTextBuilder {
            
            String termText() {
                switch (term) {
                case BEFORE_START:
                    return getString(R.string.wsdrm_typical_licenseBefore);
                case AFTER_END:
                    return getString(R.string.wsdrm_typical_licenseExpired);
                case INSIDE:
                    {
                        Date endDate = constraints.term.getEndDateOrNull();
                        // Date and time use the formats Android derives from the user's settings,
                        // applied to the end date.
                        String d = date().format(endDate); 
                        String t = time().format(endDate); 
                        return context.getString(R.string.wsdrm_typical_licenseUntil, d, t);
                    }
                }
                // Reached for UNLIMITED and any other state; dualMatch() handles UNLIMITED before
                // calling this.
                return null;
            }

            String countText() {
                switch (count) {
                case NO_MORE:
                    return getString(R.string.wsdrm_typical_licenseRemainingCount0);
                case REMAINING:
                    int remainingCount = constraints.remainingCount;
                    return context.getString(R.string.wsdrm_typical_licenseRemainingCountN, remainingCount);
                }
                return null;
            }

            /**
             * Example: term INSIDE with 3 uses left gives two lines, the until-date and then the
             * count; term BEFORE_START with NO_MORE gives one not-effective line; term UNLIMITED
             * with REMAINING gives just the count line.
             */
            Iterable<String> dualMatch() {
                if (term == TermState.UNLIMITED && count == CountState.UNLIMITED) {
                    return toSeq(getString(R.string.wsdrm_typical_licenseNeverExpire));
                }
                if (term == TermState.UNLIMITED) {
                    return toSeq(countText());
                }
                if (count == CountState.UNLIMITED) {
                    return toSeq(termText());
                }
                // Once either limit is used up, a single not-effective line replaces the per-state
                // texts.
                if (term == TermState.AFTER_END || count == CountState.NO_MORE) {
                    return toSeq(getString(R.string.wsdrm_typical_licenseNotEffective));
                }
                return toSeq(termText(), countText());
            }
        }
        return new LicenseTextBuilder().dualMatch();
    }

    // helper
    private String getString(int instanceId) {
        return context.getString(instanceId);
    }
    
    private DateFormat date() {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    private DateFormat time() {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * Copies the arguments into a new list in order; null entries are kept.
     */
    private static Iterable<String> toSeq(String... textArray) {
        ArrayList<String> list = new ArrayList<String>();
        for (String text : textArray) list.add(text);
        return list;
    }


}
