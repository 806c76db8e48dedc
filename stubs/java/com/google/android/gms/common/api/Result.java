// Stand-in for Play services' Result (Play services can't run under Robolectric).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
