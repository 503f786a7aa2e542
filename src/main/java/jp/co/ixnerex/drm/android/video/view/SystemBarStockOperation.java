/*
 * Picks a system-bar controller for a view by platform level. A null view gets a no-op stub; API
 * 16 and up use system UI visibility bits alone; API 14 and 15 use window flags plus visibility
 * bits; older levels use window flags alone. The shared prime instance does the picking, and
 * createStub() goes through it with a null view. The window-flag path works on the Activity window
 * reached through the view's context.
 */
package jp.co.ixnerex.drm.android.video.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.co.ixnerex.toolbox.view.View_SystemUiVisibility;

public class SystemBarStockOperation implements SystemBarOperationFactory {

    /** ビルド時期の最新のAPIレベルに対応する生成機能 */ 
    public static final SystemBarOperationFactory prime = new SystemBarStockOperation();

    /**
     * <p>何も操作しない "stub" を生成します。
     *      Activityオブジェクトの存在しない状況等で使用すること。</p>
     */
    public static SystemBarOperation createStub() {
        return prime.create(null);
    }

    /**
     * <p>指定のViewオブジェクトの、表示スタックが属するWindowに対するシステムバーの表示状態を操作するオブジェクトを生成します。
     *      nullが指定された場合はどんな環境でも動作可能な stub オブジェクトを生成します。</p>
     * <p>動作不要な場面では createStub() で生成した stub を利用した方が無駄がありません。</p>
     */
    @Override
    public SystemBarOperation create(View view) {
        // The null check comes first, so a stub is returned on every API level.
        if (view == null) return new Stub();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new OperationLv16(view);
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new OperationLv14(view);
        }
        
        return new Tradition(view);
    }

    protected SystemBarStockOperation() {}

    protected static class Stub implements SystemBarOperation {
        @Override
        public void clear() /*stub*/ { }
        @Override
        public void hide() /*stub*/ { }
        @Override
        public void show() /*stub*/ { }
    }
    

    /** 旧式なsetFlags()による実装 */
    protected static class Tradition implements SystemBarOperation {
        public final View view;
        protected final int showBits;
        protected final int hideBits;
        
        public Tradition(View view) {
            // show() forces the bar out and hide() sets fullscreen; clear() removes both.
            this(view, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        public Tradition(View view, int showVariations, int hideVariations) {
            super();
            this.view = view;
            this.showBits = showVariations;
            this.hideBits = hideVariations;
        }

        /**
         * Works out the flags the window would have after applying asis under mask and calls
         * setFlags only when they differ; when the view's context is not an Activity, nothing is
         * changed. Example: with FLAG_FULLSCREEN set, show() clears it and sets
         * FLAG_FORCE_NOT_FULLSCREEN, since both bits are in the mask.
         */
        protected void setWindowFlags(int asis, int mask) {
            Context context = view.getContext();
            if (!(context instanceof Activity)) return;
            
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            int beforeFlags = window.getAttributes().flags;
            int moved = (beforeFlags & ~mask) | (asis & mask);
            if (beforeFlags == moved) return;
            window.setFlags(asis, mask);
        }

        @Override
        public void clear() {
            // Zero under the combined mask clears both the show bit and the hide bit.
            setWindowFlags(0, showBits | hideBits);
        }

        @Override
        public void show() {
            setWindowFlags(showBits, showBits | hideBits);
        }

        @Override
        public void hide() {
            setWindowFlags(hideBits, showBits | hideBits);
        }
    }

    /** setFlags()による実装に加えSystemUiVisibilityが使える場合はそれを使う（実際に使うのはsetSystemUiVisibility）。 */
    @SuppressWarnings("deprecation")
    protected static class OperationLv14 implements SystemBarOperation {
        /**
         * Implementing the interface lets its constants be named as Flag.X.
         */
        private static class Flag implements View_SystemUiVisibility.Lv14 {
        }
        private final Tradition mWin;
        private final View_SystemUiVisibility mSysUi; 

        public OperationLv14(View view) {
            mWin = new Tradition(view);
            mSysUi = new View_SystemUiVisibility(view);
        }

        @Override
        public void clear() {
            mWin.clear();
            mSysUi.set(Flag.VISIBLE);
        }

        @Override
        public void show() {
            mWin.show();
            mSysUi.set(Flag.VISIBLE);
        }

        @Override
        public void hide() {
            // Hiding on this path is the window fullscreen flag plus LOW_PROFILE; no
            // navigation-hiding bit is set.
            mWin.hide();
            mSysUi.set(Flag.LOW_PROFILE);
        }
    }

    /** SystemUiVisibilityによる実装 */
    protected static class OperationLv16 implements SystemBarOperation {
        private static class Flag implements View_SystemUiVisibility.Lv16 {
        }
        private final View_SystemUiVisibility mSysUi;
        
        public OperationLv16(View view) {
            mSysUi = new View_SystemUiVisibility(view);
        }

        /**
         * Layout bits shared by show() and hide(), so the two states differ only in the hiding
         * bits that hide() adds.
         */
        private static int L_BITS = Flag.LAYOUT_FULLSCREEN | Flag.LAYOUT_HIDE_NAVIGATION | Flag.LAYOUT_STABLE;

        @Override
        public void clear() {
            // VISIBLE replaces all bits, so the layout bits set by show() and hide() are dropped
            // too.
            mSysUi.set(Flag.VISIBLE);
        }
        
        @Override
        public void show() {
            mSysUi.set(L_BITS);
        }
        
        @Override
        public void hide() {
            mSysUi.set(L_BITS | Flag.FULLSCREEN | Flag.LOW_PROFILE | Flag.HIDE_NAVIGATION);
        }
        
    }
}
