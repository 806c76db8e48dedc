// Stand-in for the device-fingerprinting SDK's Config (the SDK can't be had): the profiling
// server, context and organisation id the app configures.
package com.dalsalio.TrustDefender;

import android.content.Context;

public class Config {
    String fpServer;
    Context context;
    String orgId;

    public Config setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public Config setContext(Context context) {
        this.context = context;
        return this;
    }

    public Config setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }
}
