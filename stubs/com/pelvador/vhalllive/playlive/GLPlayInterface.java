package com.pelvador.vhalllive.playlive;

/**
 * Stand-in for the native live player's view interface (see README).
 */
public interface GLPlayInterface {
    void init(int width, int height);

    void setDrawMode(int mode);

    void setIsHeadTracker(boolean headTracker);

    void release();
}
