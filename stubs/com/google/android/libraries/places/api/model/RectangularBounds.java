// Stand-in for the Places SDK's RectangularBounds: the app only declares a field of this type.
package com.google.android.libraries.places.api.model;

public class RectangularBounds {

    private RectangularBounds() {
    }
}
