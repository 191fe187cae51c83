// Stand-in for INFOnline's IOLSession measurement service: keeps the events it is given in memory
// and logs them; it sends nothing.
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IOLSession {

    public static final List<String> events = new ArrayList<>();

    private static String offerIdentifier;

    public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
        IOLSession.offerIdentifier = offerIdentifier;
        Log.d("IOLSession", "session started for " + offerIdentifier);
    }

    public static void logEvent(IOLEventType type, String code, String comment) {
        String event = offerIdentifier + " " + type + " " + code + " " + comment;
        events.add(event);
        Log.d("IOLSession", "event " + event);
    }
}
