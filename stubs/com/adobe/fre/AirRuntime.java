// Stand-in for the Adobe AIR runtime's own part, the host of this extension: it sets the activity
// that FREContext.getActivity returns and keeps each status event, in order, for the host to read.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class AirRuntime {
    public static final class StatusEvent {
        public final String code;
        public final String level;

        StatusEvent(String code, String level) {
            this.code = code;
            this.level = level;
        }

        @Override
        public String toString() {
            return code + " " + level;
        }
    }

    private static volatile Activity activity;
    private static final List<StatusEvent> events = new ArrayList<>();

    private AirRuntime() { }

    public static void setActivity(Activity current) {
        activity = current;
    }

    static Activity activity() {
        return activity;
    }

    static void dispatch(String code, String level) {
        synchronized (events) {
            events.add(new StatusEvent(code, level));
        }
    }

    /** Hands over the status events dispatched since the last call, in order. */
    public static List<StatusEvent> takeStatusEvents() {
        synchronized (events) {
            List<StatusEvent> taken = new ArrayList<>(events);
            events.clear();
            return taken;
        }
    }
}
