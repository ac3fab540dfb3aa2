/*
 * Starts callbackactivity for a payment channel, passing the channel, the JSON parameters as a
 * string, the trace flag and the FREContext's index in the shared pandaconst.CONTEXTS list. The
 * context object itself can't travel in an Intent, so its position in that list is sent instead.
 */
package com.gallavo.pandaparadise.ane.android.payment;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.gallavo.pandaparadise.ane.android.common.bridgecontext;
import com.gallavo.pandaparadise.ane.android.pandaconst;
import com.gallavo.pandaparadise.ane.android.payment.activity.callbackactivity;

/**
 * runs a payment channel in callbackactivity
 */
public class bridgepay implements ianepayment {

    protected final int m_channel;
    protected final bridgecontext m_bridge_context;

    public bridgepay(int channel, bridgecontext ctx) {
        this.m_channel        = channel;
        this.m_bridge_context = ctx;
    }

    @Override
    public void pay() throws Exception {
        final FREContext frecontext = m_bridge_context.frecontext();
        final Activity   activity   = frecontext.getActivity();

        int inx;
        // Lookup and append share one lock so two payments with a new context can't both add it or
        // get a wrong index; a context already present keeps its first index.
        synchronized (pandaconst.CONTEXTS) {
            inx = pandaconst.CONTEXTS.indexOf(frecontext);
            if (-1 == inx) {
                pandaconst.CONTEXTS.add(frecontext);
                inx = pandaconst.CONTEXTS.size() - 1;
            }
        }

        final Intent intent = new Intent(activity, callbackactivity.class);
        intent.putExtra(pandaconst.INTENT_CHANNEL, m_channel);
        intent.putExtra(pandaconst.INTENT_JSON, m_bridge_context.jsonparameters().toString());
        intent.putExtra(pandaconst.INTENT_TRACE, m_bridge_context.enabletrace());
        intent.putExtra(pandaconst.INTENT_INX_CONTEXT, inx);

        activity.startActivity(intent);
    }
}
