package com.pelvador.vhalllive.playlive;

import android.content.Context;

/**
 * Stand-in for the native player's plain video view (see GLStandInView).
 */
public class GLPlayView extends GLStandInView {
    public GLPlayView(Context context) {
        super(context);
    }
}
