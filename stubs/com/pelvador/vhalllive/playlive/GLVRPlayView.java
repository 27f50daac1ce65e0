package com.pelvador.vhalllive.playlive;

import android.content.Context;

/**
 * Stand-in for the native player's VR video view (see GLStandInView).
 */
public class GLVRPlayView extends GLStandInView {
    public GLVRPlayView(Context context) {
        super(context);
    }
}
