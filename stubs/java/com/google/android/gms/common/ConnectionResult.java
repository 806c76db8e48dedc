// Stand-in for Play services' ConnectionResult (Play services can't run under Robolectric). The
// stand-in GoogleApiClient always connects, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
