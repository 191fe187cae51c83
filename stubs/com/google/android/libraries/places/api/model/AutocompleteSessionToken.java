// Stand-in for the Places SDK's AutocompleteSessionToken: an opaque token for one typing session.
package com.google.android.libraries.places.api.model;

public class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
