// Stand-in for the Places SDK's TypeFilter: the one place type the app asks for.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    CITIES
}
