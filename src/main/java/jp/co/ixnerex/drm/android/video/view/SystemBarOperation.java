package jp.co.ixnerex.drm.android.video.view;

/**
 * <p>ステータスバーとナビゲーションバー（いずれも存在が可能性として想定されるもの）の表示状態を切り替えます。</p>
 */
public interface SystemBarOperation {
    
    /** 全てのシステムバーを通常状態にします。 */
    void clear();
    
    /** 全てのシステムバーを表示状態にします。 */
    void show();

    /** 全てのシステムバーを非表示状態にします。 */
    void hide();
    
}
