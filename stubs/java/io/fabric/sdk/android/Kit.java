// Stand-in for Fabric's Kit (Fabric/Crashlytics isn't served): a component Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Kit declares nothing here; Fabric's Kit has abstract methods.
 */
public abstract class Kit {
}
