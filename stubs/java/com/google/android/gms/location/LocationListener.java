// Stand-in for Play services' location LocationListener (Play services can't run under Robolectric).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
