// Stand-in for the Adobe AIR runtime's Java side (FlashRuntimeExtensions): the extension
// interface the runtime loads. Only what this extension calls is here.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
