/*
 * Checks how bridgecontext is built from Flash runtime arguments and from an Android Intent, and
 * how pandaconst turns status codes into event names. Each build path yields an FRE context, a
 * trace flag and optional JSON parameters, or returns null when the JSON cannot be parsed. The
 * Intent path looks up its FRE context by index in the shared static pandaconst.CONTEXTS list, so
 * that list must be filled before create(intent) is called.
 */
package com.gallavo.pandaparadise.ane.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gallavo.pandaparadise.ane.android.pandaconst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class bridgecontextTest {

    /**
     * A minimal FREContext with a null function map; the tests only compare its identity with what
     * bridgecontext hands back.
     */
    private final FREContext context = new FREContext() {
        @Override
        public Map<String, FREFunction> getFunctions() { return null; }

        @Override
        public void dispose() { }
    };

    @Test
    public void createFromFreArguments() {
        // The arguments are an integer, a boolean trace flag and a JSON string. The assertions
        // show that the second argument sets enabletrace and the third is parsed into
        // jsonparameters. The first argument's effect is not checked here.
        bridgecontext ctx = bridgecontext.create(context, new FREObject[] {
                FREObject.newObject(3), FREObject.newObject(false), FREObject.newObject("{\"channel\":34}") });
        assertSame(context, ctx.frecontext());
        assertFalse(ctx.enabletrace());
        assertEquals(34, ctx.jsonparameters().optInt("channel"));

        // no JSON argument, and a trace flag that is no boolean: tracing stays on
        ctx = bridgecontext.create(context, new FREObject[] { FREObject.newObject(1), FREObject.newObject("yes") });
        assertTrue(ctx.enabletrace());
        // With only two arguments there is no JSON, so jsonparameters is null rather than an empty
        // object.
        assertNull(ctx.jsonparameters());

        // The text "{channel" is malformed JSON, so create returns null instead of a context
        // without parameters.
        assertNull(bridgecontext.create(context, new FREObject[] {
                FREObject.newObject(3), FREObject.newObject(true), FREObject.newObject("{channel") }));
    }

    @Test
    public void createFromIntent() {
        // CONTEXTS is static, so replacing the list also discards contexts left by other tests.
        // The INTENT_INX_CONTEXT extra below is an index into this list, and 0 picks the context
        // added here.
        pandaconst.CONTEXTS = new ArrayList<>();
        pandaconst.CONTEXTS.add(context);

        Intent intent = new Intent()
                .putExtra(pandaconst.INTENT_INX_CONTEXT, 0)
                .putExtra(pandaconst.INTENT_TRACE, true)
                .putExtra(pandaconst.INTENT_JSON, "{\"order\":\"o1\"}");
        bridgecontext ctx = bridgecontext.create(intent);
        assertSame(context, ctx.frecontext());
        assertTrue(ctx.enabletrace());
        assertEquals("o1", ctx.jsonparameters().optString("order"));

        // An Intent with no extras still yields a context, with a null FRE context, tracing off
        // and no parameters. The argument path differs: there a non-boolean trace flag leaves
        // tracing on.
        ctx = bridgecontext.create(new Intent());
        assertNull(ctx.frecontext());
        assertFalse(ctx.enabletrace());
        assertNull(ctx.jsonparameters());

        // Unparseable JSON in the INTENT_JSON extra makes create return null, as on the argument
        // path.
        assertNull(bridgecontext.create(new Intent().putExtra(pandaconst.INTENT_JSON, "[1")));
    }

    @Test
    public void statusEventNames() {
        // Each of the four known codes maps to the name of its own constant.
        assertEquals("ANE_PAY_EVENT_SUCCESS", pandaconst.status_event(pandaconst.ANE_PAY_EVENT_SUCCESS));
        assertEquals("ANE_PAY_EVENT_CANCEL", pandaconst.status_event(pandaconst.ANE_PAY_EVENT_CANCEL));
        assertEquals("ANE_PAY_EVENT_FAIL", pandaconst.status_event(pandaconst.ANE_PAY_EVENT_FAIL));
        assertEquals("ANE_PAY_EVENT_EXCEPTION", pandaconst.status_event(pandaconst.ANE_PAY_EVENT_EXCEPTION));
        // Any other code, such as 7, gives the unknown name with the number in brackets:
        // "ANE_PAY_EVENT_UNKNOWN [7]".
        assertEquals("ANE_PAY_EVENT_UNKNOWN [7]", pandaconst.status_event(7));
    }
}
