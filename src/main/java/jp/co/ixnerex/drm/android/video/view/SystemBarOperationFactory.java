/*
 * Builds a SystemBarOperation bound to the given view.
 */
package jp.co.ixnerex.drm.android.video.view;

import android.view.View;

/**
 * システムバーの表示状態を操作するオブジェクトを生成します。
 */
public interface SystemBarOperationFactory {
    SystemBarOperation create(View view);
}
