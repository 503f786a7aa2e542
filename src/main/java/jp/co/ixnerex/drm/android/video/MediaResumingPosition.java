/*
 * Snapshot of a playback position and playing flag, taken from a MediaPlayerControl or a Bundle
 * and written back with saveTo. restoreTo seeks the control to the stored position, then starts or
 * pauses it, starting only if the snapshot was playing and the keyguard is not restricting input,
 * and reports whether both steps took effect. The overload with a MediaController also reshows the
 * bar.
 */
package jp.co.ixnerex.drm.android.video;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;

/**
 * 再生位置と再生状態を保持し、復元する。<br/>
 * 保存時と同じ場所・状態へ戻す。
 */
public class MediaResumingPosition {
    /**
     * The keys carry the class name as prefix so they stay distinct from other extras in the same
     * Bundle.
     */
    private static final String Prefix = "jp.co.ixnerex.drm.android.video.MediaResumingPosition.";
    private static final String EXTRA_SEEK_POSITION = Prefix + "seek_position";
    private static final String EXTRA_PLAY = Prefix + "is_playing";

    /** 再生位置 */
    private final int mPosition;

    /** 再生中の状態だったかの情報 */
    private final boolean mPlaying;

    /** 再生中の場合に再生位置へ加える補正量（msec）。 */
    private final int MSEC_REWIND = 0;

    public MediaResumingPosition(int seekPosition, boolean isPlaying) {
        mPosition = seekPosition;
        mPlaying = isPlaying;
    }

    /**
     * Same values from(Bundle) yields for an empty Bundle: position 0, playing.
     */
    public MediaResumingPosition() {
        this(0, true);
    }

    /** MediaPlayerControl の現在の状態からインスタンスを生成する。 */
    public static MediaResumingPosition from(MediaPlayerControl control) {
        return  new MediaResumingPosition(
                control.getCurrentPosition(),
                control.isPlaying());
    }

    /**
     * 既存のインスタンスから新しいインスタンスを生成する。<br/>
     * 値をコピーしたうえでシーク位置だけを変更する。
     */
    public static MediaResumingPosition copy(MediaResumingPosition base, int seekPosition) {
        // A null base counts as playing, so copy(null, 5000) restores to 5000 and resumes.
        return  new MediaResumingPosition(
                seekPosition,
                base == null || base.isPlaying());
    }

    /** 再生位置を取得する。 */
    public int getPosition() {
        // While playing, a position of zero or less becomes 0 and a positive one is offset by
        // MSEC_REWIND (0, so unchanged); a paused snapshot returns the raw value, e.g. -5 stays
        // -5.
        if (this.mPlaying) {
            int position = this.mPosition;
            if (position > 0) {
                position += this.MSEC_REWIND;
            } else {
                position = 0;
            }
            return position;
        } else {
            return this.mPosition;
        }
    }

    /** 再生中かの情報を取得する。 */
    public boolean isPlaying() {
        return this.mPlaying;
    }

    /**
     * Bundle へインスタンス内容を保存する。
     */
    public void saveTo(Bundle bundle) {
        // Stores the raw position, not getPosition(), so the offset is applied once, at restore
        // time.
        bundle.putInt(EXTRA_SEEK_POSITION, this.mPosition);
        bundle.putBoolean(EXTRA_PLAY, this.mPlaying);
    }

    /**
     * Bundle からインスタンスを生成する。
     */
    public static MediaResumingPosition from(Bundle bundle) {
        return  new MediaResumingPosition(
                bundle.getInt(EXTRA_SEEK_POSITION),
                bundle.getBoolean(EXTRA_PLAY, true));
    }

    /**
     * 保持している状態に合うように現在の状態を変える。<br/>
     * 再生位置と、一時停止しているかの状態を戻す。
     * @param controller 再生を巻き戻したいコンポーネント。
     * @param bar 表示するコントローラーUI。
     */
    public boolean restoreTo(Context context, MediaPlayerControl controller, MediaController bar) {
        boolean result = restoreTo(context, controller);

        // A playing control shows the bar with its default timeout; a paused one calls show(0),
        // which keeps it visible until hidden.
        if(bar != null) {
            if (controller.isPlaying()) {
                bar.show();
            } else {
                bar.show(0);
            }
        }

        return result;
    }

    /**
     * 保持している状態に合うように現在の状態を変える。<br/>
     * 再生位置と、一時停止しているかの状態を戻す。
     * @param controller 再生を巻き戻したいコンポーネント。
     */
    public boolean restoreTo(Context context, MediaPlayerControl controller) {
        // Position is restored first so the following start resumes from the restored point.
        boolean result1 = restorePosition(controller, getPosition());
        boolean result2 = restorePlaying(controller, canPlay(context));

        return result1 & result2;
    }

    private static boolean restorePosition(MediaPlayerControl controller, int msec) {
        int duration = controller.getDuration();

        // A target at or past the duration fails without seeking, e.g. msec 60000 with duration
        // 60000, or any non-negative msec when the duration is 0.
        if (duration <= msec) {
            return false;
        }
        if (controller.getCurrentPosition() == msec) {
            return true;
        }

        controller.seekTo(msec);
        // Success means the player reports exactly msec right after seekTo; any other reported
        // position yields false.
        return (controller.getCurrentPosition() == msec) ? true : false;
    }

    private static boolean restorePlaying(MediaPlayerControl controller, boolean isPlaying) {
        // 再生状態
        boolean isCurrentPlaying = controller.isPlaying();

        // 既に正しい場合はOKとして返す。
        if (isCurrentPlaying == isPlaying) {
            return true;
        }

        if (isPlaying) {
            controller.start();
        } else {
            controller.pause();
        }

        // 再生状態が変わっているか検証。
        if (controller.isPlaying() != isPlaying) {
            return false;
        }

        return true;
    }

    /**
     * 保持している再生状態と画面ロックの状態から、再生を開始して良いかを判定する。
     */
    private boolean canPlay(Context context) {
        // A paused snapshot never starts playback, so restorePlaying pauses a running control.
        if (this.isPlaying() == false) {
            return false;
        }

        // スクリーンロックに対しては待つ。
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With the keyguard restricting input the answer is false, so restorePlaying pauses
        // playback even if the snapshot was playing.
        if (km.inKeyguardRestrictedInputMode()) {
            // ロック中
            return false;
        }

        return true;
    }

}
