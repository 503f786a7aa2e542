/*
 * Stand-in for the VR sample's GL renderer (a renderer is not rebuilt here). It makes the external
 * texture and SurfaceTexture that video is decoded into, hands a Surface on it to the listener
 * (which starts playback), asks for a render whenever a frame is available, and on each draw
 * latches a pending frame and clears. No sphere or stereo drawing.
 */
package com.galratix.dig.vrSample.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VRRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private final VRGLSurfaceViewListener listener;
    private SurfaceTexture surfaceTexture;
    private boolean frameAvailable;
    private int videoWidth;
    private int videoHeight;

    public VRRenderer(VRGLSurfaceViewListener listener, Context context, VRGLSurfaceView.ViewingType viewingType, VRGLSurfaceView.DisplayMode displayMode) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        listener.setSurface(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                frameAvailable = false;
            }
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture texture) {
        frameAvailable = true;
        listener.requestRender();
    }

    /** The texture lives with the GL context, which GLSurfaceView keeps or remakes itself. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }
}
