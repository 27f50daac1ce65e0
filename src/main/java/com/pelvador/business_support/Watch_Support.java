package com.pelvador.business_support;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvador.business.Watch;
import com.pelvador.business_support.dlna.DMCControl;
import com.pelvador.business_support.dlna.DeviceDisplay;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;

/**
 * 该类是观看端的抽象类，支持 DLNA 投屏
 */
public abstract class Watch_Support extends Watch {

    public final static ServiceType AV_TRANSPORT_SERVICE = new UDAServiceType("AVTransport");

    DMCControl dmcControl = null;

    DLNACallback dlnaCallback = null;


    // 处理 DMCControl 回传的投屏状态消息
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("watch", "msg.what:" + msg.what + " msg.obj:" + msg.obj);

            switch (msg.what) {
                case 2:
                    dmcControl.setAvURL();
                    break;
                case 3:
                    dmcControl.play();
                    break;
                case 1:
                    dmcControl.getTransportInfo(false);

                    break;
                case 4:
                    // Codes 4, 5 and 0 call dlnaCallback without a null check, so the callback
                    // passed to dlnaPost must not be null.
                    dlnaCallback.onSuccess();
                    break;
                case 5:
                    dlnaCallback.onError(5);
                    break;
                case 0:
                    dlnaCallback.onError(0);
                    break;
                default:
                    break;
            }
        }
    };


    public interface DLNACallback {
        public void onSuccess();

        public void onError(int errorCode);
    }


    public void dlnaPost(DeviceDisplay deviceDisplay, AndroidUpnpService upnpService, DLNACallback dlnaCallback) {
        // When this returns early, the previous callback and control stay in the fields.
        if (!isAvaliable()) return;
        this.dlnaCallback = dlnaCallback;
        Log.e("TAG", " path " + getDLNAURI());

        // Each call replaces the control that the handler acts on.
        dmcControl = new DMCControl(3, deviceDisplay, upnpService, getDLNAURI(), "",
                mHandle);

        dmcControl.getProtocolInfos("video/*");
    }


    /**
     * @return url 地址
     */
    public abstract String getDLNAURI();


}
