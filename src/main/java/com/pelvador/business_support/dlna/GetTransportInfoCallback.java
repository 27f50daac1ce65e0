/*
 * Turns the outcome of the UPnP GetTransportInfo action into a Handler message code: a failure
 * sends 5 and a reply sends 2. Watch_Support's handler maps these to onError(5) and setAvURL.
 */
package com.pelvador.business_support.dlna;

import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.model.TransportInfo;

public class GetTransportInfoCallback extends GetTransportInfo {

    private Handler handler;
    private boolean isOnlyGetState;
    private int type;

    public GetTransportInfoCallback(Service service, Handler handler,
                                    boolean isOnlyGetState, int type) {
        super(service);
        this.handler = handler;
        this.isOnlyGetState = isOnlyGetState;
        this.type = type;
    }

    public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String defaultMsg) {
        // The failure details are dropped, and only the code reaches the handler.
        handler.sendEmptyMessage(5);

    }

    /**
     * It sends 2 whatever state the renderer reports and whatever isOnlyGetState holds; both
     * values are only logged.
     */
    public void received(ActionInvocation invocation, TransportInfo transportInfo) {
        Log.e("GetTransportInfo", transportInfo.getCurrentTransportState() + "");
        Log.e("GetTransportInfo", transportInfo.getCurrentTransportStatus() + "");

        Log.e("isOnlyGetState", Boolean.toString(isOnlyGetState));
        handler.sendEmptyMessage(2);

    }
}
