/*
 * Bundles what a bridge operation needs: the FREContext for events and activity access, optional
 * JSON parameters, and a flag that gates all logging through e and i. One factory reads these from
 * the FREObject arguments of a native call. The other reads them from Intent extras and looks up
 * the context by index in pandaconst.CONTEXTS.
 */
package com.gallavo.pandaparadise.ane.android.common;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.gallavo.pandaparadise.ane.android.pandaconst;

import org.json.JSONObject;

public class bridgecontext {

    protected FREContext  m_frecontext;
    protected JSONObject  m_json_parameters;
    protected boolean m_enable_dbg_trace;

    /**
     * Trace defaults to true when the second argument is missing or unreadable. A third argument
     * that is not valid JSON makes creation return null, while fewer than three arguments just
     * leave the JSON null.
     */
    public static bridgecontext create(FREContext freContext, FREObject[] freObjects) {
        boolean      enable_dbg_trace = true;

        try {
            enable_dbg_trace = freObjects[pandaconst.INX_ANE_BRIDGE_TRACE].getAsBool();
        } catch (Exception e) { anelogger.e(e); }

        JSONObject   json = null;

        if (3 <= freObjects.length) {
            try {
                json = new JSONObject(freObjects[pandaconst.INX_ANE_BRIDGE_JSON].getAsString());
            } catch (Exception e) {
                anelogger.e(e);
                return null;
            }
        }

        return new bridgecontext(freContext, enable_dbg_trace, json);
    }

    public static bridgecontext create(Intent intent) {
        // An index of -1, the default when the extra is absent, gives a null FREContext, so
        // eventdispatcher drops events for it; trace defaults to false here.
        final int inx = intent.getIntExtra(pandaconst.INTENT_INX_CONTEXT, -1);
        final boolean enable_dbg_trace = intent.getBooleanExtra(pandaconst.INTENT_TRACE, false);

        JSONObject   json = null;

        try {
            final String str = intent.getStringExtra(pandaconst.INTENT_JSON);
            if ((null != str) && (0 < str.length())) {
                json = new JSONObject(str);
            }
        } catch (Exception e) {
            anelogger.e(e);
            return null;
        }
        FREContext     context = null;
        if (-1 != inx) {
            context = pandaconst.CONTEXTS.get(inx);
        }

        return new bridgecontext(context, enable_dbg_trace, json);
    }

    public bridgecontext(FREContext frecontext, boolean enable_dbg_trace, JSONObject json_parameters) {
        this.m_frecontext       = frecontext;
        this.m_json_parameters  = json_parameters;
        this.m_enable_dbg_trace = enable_dbg_trace;
    }

    public FREContext frecontext() { return this.m_frecontext; }
    public boolean enabletrace() {  return this.m_enable_dbg_trace; }
    public JSONObject jsonparameters() { return this.m_json_parameters; }

    public void e(Exception e) { if (m_enable_dbg_trace) anelogger.e(e); }
    public void i(String log) { if (m_enable_dbg_trace) anelogger.i(log); }
}
