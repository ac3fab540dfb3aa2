/*
 * Entry point that returns a new anecontext for each context request, whatever its type string.
 */
package com.gallavo.pandaparadise.ane.android;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class aneextension implements FREExtension {

    @Override
    public void initialize() { }

    @Override
    public FREContext createContext(String s) { return new anecontext(); }

    @Override
    public void dispose() { }

}
