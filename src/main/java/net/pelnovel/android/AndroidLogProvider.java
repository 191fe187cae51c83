/*
 * Sends log lines from the LogProvider base to the Android system log, picking Log.d, Log.i, Log.w
 * or Log.e by LogType and using getPrefix() as the tag.
 */
package net.pelnovel.android;

import android.util.Log;

import net.pelnovel.client.LogProvider;
import net.pelnovel.client.LogType;

public class AndroidLogProvider extends LogProvider {
    public AndroidLogProvider()
    {
        // No prefix, logging enabled.
        super(null, true);
    }
    public AndroidLogProvider(String prefix)
    {
        super(prefix, true);
    }
    public AndroidLogProvider(String prefix, boolean enabled) {
        super(prefix, enabled);
    }
    @Override
    public void println(LogType type, Object data)
    {
        // A LogType outside these four cases is dropped silently; data must be non-null, because
        // toString is called on it.
        switch (type)
        {
            case DEBUG:
                Log.d(getPrefix(), data.toString());
                break;
            case INFO:
                Log.i(getPrefix(), data.toString());
                break;
            case WARN:
                Log.w(getPrefix(), data.toString());
                break;
            case ERROR:
                Log.e(getPrefix(), data.toString());
                break;
        }
    }
}
