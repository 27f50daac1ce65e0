/*
 * Drives casting to a UPnP renderer through the Cling control point. Each public method starts one
 * asynchronous action and reports only a message code to the shared handler, so the handler's
 * owner decides which method to call next. A usual chain checks the renderer's formats, then its
 * transport state, then sets the URI and plays. Every action targets the same device, uri and
 * metadata, which are fixed at construction.
 */
package com.pelvador.business_support.dlna;

import android.os.Handler;

import com.pelvador.business_support.Watch_Support;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;

/**
 * 投屏控制：每一步的结果以消息码交给 handler，由 Watch_Support 接着走下一步。
 * 1 查询播放状态，2 设置地址，3 播放，4 成功，5 和 0 失败。
 */
public class DMCControl {
    /**
     * Only passed on to GetTransportInfoCallback; this class never reads it itself.
     */
    private final int type;
    private final DeviceDisplay deviceDisplay;
    private final AndroidUpnpService upnpService;
    private final String uri;
    private final String metaData;
    private final Handler handler;

    public DMCControl(int type, DeviceDisplay deviceDisplay, AndroidUpnpService upnpService, String uri, String metaData, Handler handler) {
        this.type = type;
        this.deviceDisplay = deviceDisplay;
        this.upnpService = upnpService;
        this.uri = uri;
        this.metaData = metaData;
        this.handler = handler;
    }

    /**
     * Looks up the AV transport service again on each call; all three transport actions use it.
     */
    private Service avTransport() {
        return deviceDisplay.getDevice().findService(Watch_Support.AV_TRANSPORT_SERVICE);
    }

    /**
     * 查询渲染器接受的格式：接受 mime（如 "video/*"）时发 1，否则 0
     */
    public void getProtocolInfos(final String mime) {
        Service service = deviceDisplay.getDevice().findService(new UDAServiceType("ConnectionManager"));
        upnpService.getControlPoint().execute(new GetProtocolInfo(service) {
            @Override
            public void received(ActionInvocation invocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos) {
                // Only the sink list is searched, because it holds the formats the renderer can
                // play. The first match ends with 1, and an empty list falls through to 0.
                for (ProtocolInfo info : sinkProtocolInfos) {
                    if (matches(mime, info.getContentFormat())) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * "video/*" matches any video format; a renderer listing "*" takes all.
     */
    private static boolean matches(String mime, String contentFormat) {
        if (mime.equals(contentFormat) || "*".equals(contentFormat))
            return true;
        return mime.endsWith("/*") && contentFormat.startsWith(mime.substring(0, mime.length() - 1));
    }

    /**
     * The result is left to GetTransportInfoCallback, which receives the handler together with
     * isOnlyGetState and type.
     */
    public void getTransportInfo(boolean isOnlyGetState) {
        upnpService.getControlPoint().execute(new GetTransportInfoCallback(avTransport(), handler, isOnlyGetState, type));
    }

    /**
     * 设置投屏地址：成功发 3，失败 0
     */
    public void setAvURL() {
        // Uses the uri and metaData given at construction, so casting another address needs a new
        // DMCControl.
        upnpService.getControlPoint().execute(new SetAVTransportURI(avTransport(), uri, metaData) {
            @Override
            public void success(ActionInvocation invocation) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 播放：成功发 4，失败 0
     */
    public void play() {
        // Plays whatever URI the renderer currently holds, so this call belongs after setAvURL has
        // reported 3.
        upnpService.getControlPoint().execute(new Play(avTransport()) {
            @Override
            public void success(ActionInvocation invocation) {
                handler.sendEmptyMessage(4);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                handler.sendEmptyMessage(0);
            }
        });
    }
}
