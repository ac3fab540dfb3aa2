// Stand-in for the Adobe AIR runtime's Java side (FlashRuntimeExtensions): an extension context.
// The activity and the status events live in AirRuntime, the host's part.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AirRuntime.activity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        AirRuntime.dispatch(code, level);
    }
}
