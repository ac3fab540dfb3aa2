/*
 * Sends a status event whose code is the name from pandaconst.status_event and whose level is the
 * details text, or empty when details is null; a null context sends nothing.
 */
package com.gallavo.pandaparadise.ane.android.common;

import com.adobe.fre.FREContext;
import com.gallavo.pandaparadise.ane.android.pandaconst;

public class eventdispatcher {
    public static void asyncdispatch(FREContext frecontext, int status_event_type, String details) {
        if (null != frecontext) {
            try {
                frecontext.dispatchStatusEventAsync(pandaconst.status_event(status_event_type), (null != details) ? details : "");
            } catch (Exception e) { anelogger.e(e); }
        }
    }
}
