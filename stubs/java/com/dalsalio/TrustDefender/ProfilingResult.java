// Stand-in for the device-fingerprinting SDK's profiling result (the SDK can't be had).
package com.dalsalio.TrustDefender;

public class ProfilingResult {
    private final THMStatusCode status;

    ProfilingResult(THMStatusCode status) {
        this.status = status;
    }

    public THMStatusCode getStatus() {
        return status;
    }
}
