package com.pelvador.vhalllive.playlive;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Shared part of the stand-ins for the native player's views (renderers, which can't run here): a
 * GLSurfaceView that draws nothing and keeps the settings it was given.
 */
abstract class GLStandInView extends GLSurfaceView implements GLPlayInterface {
    private int drawMode;
    private boolean headTracker;
    private boolean released;

    GLStandInView(Context context) {
        super(context);
    }

    @Override
    public void init(int width, int height) {
    }

    @Override
    public void setDrawMode(int mode) {
        drawMode = mode;
    }

    @Override
    public void setIsHeadTracker(boolean headTracker) {
        this.headTracker = headTracker;
    }

    @Override
    public void release() {
        released = true;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public boolean isHeadTracker() {
        return headTracker;
    }

    public boolean isReleased() {
        return released;
    }
}
