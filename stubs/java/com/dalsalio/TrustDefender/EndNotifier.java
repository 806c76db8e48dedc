// Stand-in for the device-fingerprinting SDK's completion callback (the SDK can't be had).
package com.dalsalio.TrustDefender;

public interface EndNotifier {
    void complete(ProfilingResult result);
}
