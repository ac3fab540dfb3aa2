/*
 * Gives the AIR runtime one native function, "ane_bridge", backed by anebridge, and resets
 * pandaconst.CONTEXTS to a new empty list each time the function map is requested.
 */
package com.gallavo.pandaparadise.ane.android;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.gallavo.pandaparadise.ane.android.common.anelogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class anecontext extends FREContext {

    @Override
    public void dispose() { }


    @Override
    public Map<String, FREFunction> getFunctions() {

        pandaconst.CONTEXTS   = new ArrayList<>();
        anelogger.i("ane context list has been created");

        final Map<String, FREFunction> fun_map = new HashMap<>();
        fun_map.put("ane_bridge", new anebridge());

        return fun_map;
    }

}
