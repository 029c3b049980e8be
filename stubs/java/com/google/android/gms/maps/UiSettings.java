// Stand-in for Google Maps UiSettings: the stand-in map draws no buttons, so the flag is ignored.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
