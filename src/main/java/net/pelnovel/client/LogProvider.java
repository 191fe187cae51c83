/*
 * Base for log sinks: the prefix and the enabled flag are fixed at construction, Log checks
 * isEnabled before each println, and subclasses choose the output, using logTypeString for the
 * level text.
 */
package net.pelnovel.client;

/**
 * Where the client's log lines go. Subclasses write one line in println; a disabled provider is
 * never called.
 */
public abstract class LogProvider {
    private final String prefix;
    private final boolean enabled;

    public LogProvider(String prefix, boolean enabled) {
        this.prefix = prefix;
        this.enabled = enabled;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract void println(LogType type, Object message);

    /**
     * The type's name as written in a line, e.g. "DEBUG".
     */
    public String logTypeString(LogType type) {
        return type.name();
    }
}
