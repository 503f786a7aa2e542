/*
 * The DRM library's example: the shortest concrete player screen. The start launches it with a
 * file URI as data (README).
 */
package com.galratix.app.vrplayer;

import android.app.Dialog;

import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.video.WsdBasicPlayerActivity;
import jp.co.ixnerex.drm.typical.AcquireRightsActivityLv8;
import jp.co.ixnerex.drm.typical.PlayerDialogFactory;

public class ExamplePlayerActivity extends WsdBasicPlayerActivity {
    @Override
    protected WsdVideoInteraction.Sink getWsdSink() {
        return new WsdSink(AcquireRightsActivityLv8.class);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return new PlayerDialogFactory(this).createDialog(id);
    }
}
