// Stand-in for Google Maps BitmapDescriptor: holds either a Bitmap or a drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap, or null when this descriptor names a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource id, or 0 when this descriptor holds a bitmap. */
    public int getResourceId() {
        return resourceId;
    }
}
