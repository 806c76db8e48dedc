/*
 * One shared queue of request strings, capped by size in kilobytes; each add or limit change trims
 * from the oldest end until the total fits. All public methods synchronize on the instance, so
 * trim always runs under the lock.
 */
package com.tornerix.androidsdk.aggregator;

import java.util.ArrayDeque;

/**
 * Holds the SDK's pending requests up to the configured size (android_request_queue_size_kb);
 * when it is full the oldest requests are dropped first.
 */
public class RequestQueueManager {

    private static final RequestQueueManager instance = new RequestQueueManager();

    private final ArrayDeque<String> requests = new ArrayDeque<>();
    private int requestQueueSizeKb = 1024;
    /**
     * Running sum of queued string lengths, kept in step with every add and removal.
     */
    private long queuedBytes;

    public static RequestQueueManager getInstance() {
        return instance;
    }

    public synchronized int getRequestQueueSizeKb() {
        return requestQueueSizeKb;
    }

    public synchronized void setRequestQueueSizeKb(int requestQueueSizeKb) {
        this.requestQueueSizeKb = requestQueueSizeKb;
        trim();
    }

    public synchronized void addRequest(String request) {
        requests.addLast(request);
        queuedBytes += request.length();
        trim();
    }

    private void trim() {
        // E.g. with a 1 KB limit and requests of 600 and 300 queued, adding 200 makes 1100 and
        // drops the 600; a single request over the whole limit empties the queue, itself included.
        while (queuedBytes > requestQueueSizeKb * 1024L && !requests.isEmpty()) {
            queuedBytes -= requests.removeFirst().length();
        }
    }
}
