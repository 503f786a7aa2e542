/*
 * Plays VR video on a GL surface view placed behind the Unity view, and acts as that view's
 * listener. DmmVrPlayerFactory creates the single static Instance once and Play uses it, so the
 * factory must run first. The renderer reads orientation through getSensorMatrix, which returns
 * the matrix that setGyro builds from a quaternion. setSurface and requestRender hop onto the UI
 * thread before reaching the video player or the view.
 */
package com.galratix.app.vrplayer;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galratix.dig.vrSample.renderer.VRGLSurfaceView;
import com.galratix.dig.vrSample.renderer.VRGLSurfaceViewListener;
import com.galratix.dig.vrSample.video.VideoPlayer;
import com.unity3d.player.UnityPlayer;

public class DmmVrPlayer implements VRGLSurfaceViewListener {
    VRGLSurfaceView mVrglSurfaceView;
    VideoPlayer mVideoPlayer;
    Activity _activity;
    /**
     * A 4x4 matrix whose 3x3 rotation sits at indices 0-2, 4-6 and 8-10; every other entry is 0
     * except index 15, which is 1. It stays all zero until setGyro first runs.
     */
    float[] gyrodcm = new float[16];
    public DmmVrPlayer(Activity activity, UnityPlayer unityPlayer) {
        _activity = activity;
        mVrglSurfaceView = new VRGLSurfaceView(_activity);
        mVrglSurfaceView.setListener(this);

        mVideoPlayer = new VideoPlayer(_activity);

        ViewGroup.LayoutParams vlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the GL view first among the player's children, so it is drawn beneath the
        // children added later.
        unityPlayer.addView(mVrglSurfaceView, 0, vlp);
        unityPlayer.requestFocus();
    }

    public static void DmmVrPlayerFactory(Activity activity, UnityPlayer unityPlayer) {
        // Later calls are ignored, so the first activity and player stay bound to Instance.
        if (Instance != null) {
            return;
        }

        Instance = new DmmVrPlayer(activity, unityPlayer);
    }

    public static boolean Play(Context context, String path, int count, int start_volume) {
        // Always plays SBS180 in VR display mode and always returns true; Instance must already
        // have been created by DmmVrPlayerFactory.
        Instance.PlayVrVideo(context, path, VRGLSurfaceView.ViewingType.SBS180, VRGLSurfaceView.DisplayMode.VR);
        return true;
    }

    public static DmmVrPlayer Instance;

    public void PlayVrVideo(Context context, String path, VRGLSurfaceView.ViewingType viewingType, VRGLSurfaceView.DisplayMode displayMode) {
        mVrglSurfaceView.init(viewingType, displayMode);
        mVideoPlayer.Play(context, path, "dmmvrplayer");
    }

    @Override
    public float[] getSensorMatrix() {
        // Returns the live array, so readers see each setGyro write directly.
        return gyrodcm;
    }

    // クォータニオン (x, y, z, w) を回転行列に変換する
    public void setGyro(float x, float y, float z, float w) {
        // Every entry is quadratic in the components, so a non-unit quaternion scales the rotation
        // by x²+y²+z²+w². For example, (0, 0, 0.7071, 0.7071), a 90° turn about z, gives [0]=0,
        // [1]=-1, [4]=1, [5]=0 and [10]=1, and (0, 0, 0, 1) gives the identity.
        float xx = x * x;
        float xy = x * y;
        float xz = x * z;
        float xw = x * w;
        float yy = y * y;
        float yz = y * z;
        float yw = y * w;
        float zz = z * z;
        float zw = z * w;
        float ww = w * w;

        gyrodcm[0] = (xx - yy) - zz + ww;
        gyrodcm[1] = 2 * (xy - zw);
        gyrodcm[2] = 2 * (xz + yw);
        gyrodcm[3] = 0;

        gyrodcm[4] = 2 * (xy + zw);
        gyrodcm[5] = (-xx + yy) - zz + ww;
        gyrodcm[6] = 2 * (yz - xw);
        gyrodcm[7] = 0;

        gyrodcm[8] = 2 * (xz - yw);
        gyrodcm[9] = 2 * (xw + yz);
        gyrodcm[10] = (-xx - yy) + zz + ww;
        gyrodcm[11] = 0;

        gyrodcm[12] = 0;
        gyrodcm[13] = 0;
        gyrodcm[14] = 0;
        gyrodcm[15] = 1;
    }

    @Override
    public void setSurface(Surface surface) {
        // Posted rather than called directly, so the video player receives the surface on the UI
        // thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.setSurface(surface);
            }
        });
    }

    @Override
    public void requestRender() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVrglSurfaceView.requestRender();
            }
        });
    }
}
