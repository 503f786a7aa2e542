/*
 * Receives an output Surface and supplies a sensor matrix and redraw requests for the renderer.
 */
package com.galratix.dig.vrSample.renderer;

import android.view.Surface;

import java.util.EventListener;

public interface VRGLSurfaceViewListener extends EventListener {

    public void setSurface(Surface surface);
    public float[] getSensorMatrix();
    public void requestRender();

}
