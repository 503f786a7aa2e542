/*
 * MediaController that also implements FullScreenModel by forwarding full-screen state, hide and
 * anchor calls to a lazily created SystemUiCooperator, and that sizes itself with a lazily created
 * ContentViewFitter when attached to a window. The cooperator is an inner subclass wired back to
 * this controller, so a change of the system UI to visible can reopen the controller bar.
 */
package jp.co.ixnerex.drm.android.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import jp.co.ixnerex.drm.android.video.detail.ContentViewFitter;
import jp.co.ixnerex.drm.android.video.view.FullScreenModel;
import jp.co.ixnerex.drm.android.video.view.SystemUiCooperator;

public class MediaController_withFullScreenModel
        extends MediaController
        implements FullScreenModel {
    private SystemUiCooperator mCoop;
    private ContentViewFitter mContentViewFitter;

    protected ContentViewFitter getContentViewFitter() {
        if (mContentViewFitter == null) {
            mContentViewFitter = new ContentViewFitter(this);
        }

        return mContentViewFitter;
    }

    /**
     * Reports the window as showing whenever this controller is, and re-shows the controller when
     * the system UI turns visible.
     */
    private class MyCooperator extends SystemUiCooperator {
        final MediaController mediaController
                = MediaController_withFullScreenModel.this;

        MyCooperator() {
            super(true);
        }

        @Override
        protected boolean isWindowShowing() {
            return this.mediaController.isShowing();
        }

        @Override
        protected void onSystemUiChangedToVisible() {
            this.mediaController.show();
        }
    }

    /**
     * Created on first use by any full-screen, hide, anchor or attach call, so all of them share
     * one cooperator.
     */
    public SystemUiCooperator getSystemUiCooperator() {
        if (mCoop == null) {
            mCoop = new MyCooperator();
        }

        return mCoop;
    }

    public MediaController_withFullScreenModel(Context context) {
        super(context);
    }

    public MediaController_withFullScreenModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaController_withFullScreenModel(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public boolean isFullScreenMode() {
        return getSystemUiCooperator().isFullScreenMode();
    }

    @Override
    public void setFullScreenMode(boolean showFullScreen) {
        getSystemUiCooperator().setFullScreenMode(showFullScreen);
    }

    @Override
    public void hide() {
        super.hide();

        getSystemUiCooperator().hide();
    }

    @Override
    public void setAnchorView(View view) {
        // The cooperator records the anchor before MediaController takes it; onAttachedToWindow
        // later reads it back through getAnchorViewOrNull.
        getSystemUiCooperator().setAnchorView(view);

        super.setAnchorView(view);
    }

    @Override
    protected void onAttachedToWindow() {
        // Fitting runs before the superclass handles attachment, with the anchor recorded by
        // setAnchorView (possibly null) and the current full-screen flag.
        getContentViewFitter().fitToDisplayArea(getSystemUiCooperator().getAnchorViewOrNull(), isFullScreenMode());

        super.onAttachedToWindow();
    }
}
