package net.pelnovel.android;

public final class R {
    private R() {
        // Prevent initializing
    }
}
