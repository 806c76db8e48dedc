// Stand-in for Crashlytics' NDK kit (Crashlytics/Fabric isn't served): native crashes aren't
// collected on the JVM, so the kit only takes its place among the started kits.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
