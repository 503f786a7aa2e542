/*
 * Ties full-screen mode to an anchor view and forwards clear, show and hide to a bar operation
 * that is rebuilt whenever the anchor or the mode changes. Outside full-screen mode the operation
 * is a stub, so the bar calls do nothing. In full-screen mode, a visibility listener on the anchor
 * calls onSystemUiChangedToVisible() when the navigation bar comes back. Subclasses supply that
 * callback and isWindowShowing(), which decides whether the bars are shown or hidden after each
 * rebuild.
 */
package jp.co.ixnerex.drm.android.video.view;

import android.view.View;

import jp.co.ixnerex.toolbox.view.View_OnSystemUiVisibilityChangeListener;
import jp.co.ixnerex.toolbox.view.View_SystemUiVisibility;
import jp.co.ixnerex.toolbox.view.View_setOnSystemUiVisibilityChangeListener;

/**
 * <p>システムバー（ステータスバーとナビゲーションバー）の状態変化に追従して
 * コンテンツをフルスクリーン表示するためのプログラムを支援します。</p>
 * 
 * <p>SystemBarOperationFactory を利用することができます。</p>
 */
public abstract class SystemUiCooperator implements FullScreenModel, SystemBarOperation {

    private boolean mFavorFullScreen;
    
    private View mAnchorView;
    
    private final View_setOnSystemUiVisibilityChangeListener m_setOnSystemUiVisibilityChangeListener = new View_setOnSystemUiVisibilityChangeListener();
    
    private SystemBarOperation mOperation = SystemBarStockOperation.createStub();
    
    private SystemBarOperationFactory mFactory = SystemBarStockOperation.prime;
    
    private final View_OnSystemUiVisibilityChangeListener mOnSystemUiVisibilityChangeListener = new View_OnSystemUiVisibilityChangeListener() {
        
        /** 前回の通知時点でナビゲーションバーが表示されていたかどうか */
        private boolean mVisible = true;

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            final boolean wasVisible = mVisible;
            // Fires only on a hidden-to-visible change: a report with the hide-navigation bit set
            // stores false, and the next report without it sees wasVisible as false and calls the
            // subclass.
            mVisible = 0 == (visibility & View_SystemUiVisibility.Lv14.HIDE_NAVIGATION);
            if (!mVisible) return;
            if (wasVisible) return;
            onSystemUiChangedToVisible();
        }
        
    };

    public SystemUiCooperator(boolean favorFullScreen) {
        super();
        mFavorFullScreen = favorFullScreen;
    }
    
    public SystemUiCooperator() {
        this(false);
    }

    @Override
    public void clear() {
        mOperation.clear();
    }

    @Override
    public void show() {
        mOperation.show();
    }

    @Override
    public void hide() {
        mOperation.hide();
    }

    @Override
    public boolean isFullScreenMode() {
        return mFavorFullScreen;
    }

    /**
     * アンカービューのSystemUiVisibilityを有効化/無効化する。
     * 操作オブジェクトが切り替わります。
     */
    @Override
    public void setFullScreenMode(boolean favorFullScreen) {
        resetOperation(mAnchorView, favorFullScreen);
    }

    /**
     * システムバーの状態を操作するためのアンカーに関連付けます。
     * 
     * @param view 関連するビュー
     */
    public void setAnchorView(View view) {
        resetOperation(view, mFavorFullScreen);
    }

    public View getAnchorViewOrNull() {
        return mAnchorView;
    }

    public void setSystemBarOperationFactory(SystemBarOperationFactory factory) {
        // A null factory restores prime; the new factory is used only at the next anchor or mode
        // change.
        mFactory = (factory == null) ? SystemBarStockOperation.prime : factory;
    }

    // anchor view and operation
    private void resetOperation(View anchorView, boolean favorFullScreen) {
        // disengage
        m_setOnSystemUiVisibilityChangeListener.setListener(mAnchorView, null);
        // clear() still goes through the old operation here, before it is replaced; on the first
        // call that is the initial stub.
        clear();
        // re-engage
        mAnchorView = anchorView;
        mFavorFullScreen = favorFullScreen;
        // A null view makes the factory return a stub, which leaves the bars untouched when
        // full-screen mode is off.
        mOperation = mFactory.create(favorFullScreen ? anchorView : null);
        if (favorFullScreen) m_setOnSystemUiVisibilityChangeListener.setListener(anchorView, mOnSystemUiVisibilityChangeListener);
        // updated operation to present state of window
        if (isWindowShowing()) {
            show();
        } else {
            hide();
        }
    }

    protected abstract boolean isWindowShowing();

    protected abstract void onSystemUiChangedToVisible();
}
