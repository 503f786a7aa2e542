/*
 * Hosts an OpenGL ES 2.0 view whose drawing is handed to a VRRenderer built from the chosen
 * viewing type and display mode. Lifecycle calls and video resolution changes are forwarded to
 * that renderer, so init must run before onPause, onResume or setVideoResolution.
 */
package com.galratix.dig.vrSample.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class VRGLSurfaceView extends GLSurfaceView {

    public enum ViewingType { PANORAMA, SBS180, SBS360, TB180, TB360 }
    public enum DisplayMode { SINGLE, VR }

    private Context mContext;

    VRRenderer mRenderer;
    VRGLSurfaceViewListener mListener;

    private int video_width = 0;
    private int video_height = 0;

    public VRGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public VRGLSurfaceView(Context context) {
        this(context, null);
    }

    public void setListener(VRGLSurfaceViewListener listener) {
        this.mListener = listener;
    }

    public void init(ViewingType viewType, DisplayMode displayMode) {
        setEGLContextClientVersion(2);
        // The listener is captured here, so setListener must be called before init for the
        // renderer to receive it.
        mRenderer = new VRRenderer(mListener, mContext, viewType, displayMode);
        setRenderer(mRenderer);
        // Frames are drawn only when a render is requested, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Log.i("@@@", "setrenderer");
    }

    @Override
    public void onPause() {
        mRenderer.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRenderer.onResume();
    }

    public void setVideoResolution(int w, int h) {
        video_width = w;
        video_height = h;
        mRenderer.setVideoResolution(w, h);
    }

}
