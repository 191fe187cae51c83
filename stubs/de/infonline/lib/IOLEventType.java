// Stand-in for INFOnline's IOLEventType: the measurement event types the app logs.
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared,
    ViewRefreshed,
    LoginSucceeded,
    LoginFailed,
    LoginLogout
}
