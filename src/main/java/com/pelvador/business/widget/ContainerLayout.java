/*
 * Holds at most one listener, which each setReFix call replaces. onSizeChanged lets the base class
 * update first and then calls the listener, so with no listener set a resize does nothing extra.
 */
package com.pelvador.business.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 观看画面的容器，尺寸变化时通知观看端重新适配画面
 */
public class ContainerLayout extends RelativeLayout {
    private ReFixListener reFixListener;

    public ContainerLayout(Context context) {
        super(context);
    }

    public interface ReFixListener {
        void onReFix();
    }

    public void setReFix(ReFixListener reFixListener) {
        this.reFixListener = reFixListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (reFixListener != null)
            reFixListener.onReFix();
    }
}
