// Stand-in for the device-fingerprinting SDK's entry point (the SDK and its profiling server
// can't be had): a plain stand-in that sends no profile anywhere. It answers on a worker thread,
// as the SDK does: THM_OK once init() was given a context and an organisation id, else
// THM_Internal_Error.
package com.dalsalio.TrustDefender;

public class TrustDefender {
    private static final TrustDefender instance = new TrustDefender();
    private Config config;

    public static TrustDefender getInstance() {
        return instance;
    }

    public synchronized void init(Config config) {
        this.config = config;
    }

    public void doProfileRequest(final String sessionId, final EndNotifier notifier) {
        final Config current;
        synchronized (this) {
            current = config;
        }
        new Thread(() -> notifier.complete(new ProfilingResult(
                current == null || current.context == null || current.orgId == null || sessionId == null
                        ? THMStatusCode.THM_Internal_Error : THMStatusCode.THM_OK))).start();
    }
}
