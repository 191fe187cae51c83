/*
 * Prepares the test application before App runs. It first creates every content provider in the
 * manifest, except androidx ones, as a device would. It then makes Retrofit settle on its Android
 * platform. Both steps come before super.onCreate.
 */
package com.pelmeren.marketplace;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The application Robolectric creates for every test (its "Test" + application-class rule). On a
 * device the host starts the manifest's content providers (Firebase's and Facebook's init
 * providers) before Application.onCreate; Robolectric does not, so this does it, then runs App.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            // The providers are read from this app's own package information.
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                if (info.name.startsWith("androidx.")) continue; // FileProvider starts on demand
                // Each provider is created with its ProviderInfo, so it gets the authority the
                // manifest declares.
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                        .create(info);
            }
        } catch (Exception e) {
            // Any failure stops application creation, so every test fails at once rather than
            // later.
            throw new IllegalStateException(e);
        }
        androidCallbacks();
        super.onCreate();
    }

    /**
     * Retrofit hands its callbacks to the main thread only when it sees Android's VM; under
     * Robolectric it would call them on OkHttp's threads. Its platform is fixed once, here.
     */
    private static void androidCallbacks() {
        // The old value is kept so it can be restored.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Passing true runs Platform's static initialisation now, while the property still
            // reads Dalvik.
            Class.forName("retrofit2.Platform", true, TestApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored even when loading fails.
            System.setProperty("java.vm.name", vm);
        }
    }
}
