/*
 * Log levels; Log's own methods use only DEBUG and ERROR.
 */
package net.pelnovel.client;

/**
 * The level of a log line.
 */
public enum LogType {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
