/*
 * Static log front: debug and error pass a level and a message to one shared provider, which can
 * be replaced at any time through setInstance.
 */
package net.pelnovel.client;

/**
 * The client's log: lines go to the provider set with setInstance, and nowhere while none is set.
 */
public class Log {
    private static volatile LogProvider instance;

    private Log() {
    }

    public static void setInstance(LogProvider provider) {
        instance = provider;
    }

    public static void debug(Object message) {
        println(LogType.DEBUG, message);
    }

    public static void error(Object message) {
        println(LogType.ERROR, message);
    }

    private static void println(LogType type, Object message) {
        // The volatile field is read once into a local, so a concurrent setInstance(null) cannot
        // clear it between the null check and the call.
        LogProvider provider = instance;
        if (provider != null && provider.isEnabled()) {
            provider.println(type, message);
        }
    }
}
