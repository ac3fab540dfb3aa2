// Stand-in for the Adobe AIR runtime's Java side (FlashRuntimeExtensions): a native function
// that ActionScript calls through ExtensionContext.call.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
