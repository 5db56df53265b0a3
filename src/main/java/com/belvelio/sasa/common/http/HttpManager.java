/*
 * Queues HttpRequests and passes them to HttpClient.sendRequest, keeping at most MAX_RUNNING in
 * flight while the rest wait in a priority queue. The queue and the running counter are guarded by
 * the instance lock. Each finished call frees its slot and starts the next waiting job before its
 * own observer runs.
 */
package com.belvelio.sasa.common.http;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import java.util.PriorityQueue;

/**
 * Runs at most MAX_RUNNING HttpRequests at a time through HttpClient; waiting ones start by
 * priority (higher first, then in arrival order).
 */
public class HttpManager {

    private static final int MAX_RUNNING = 4;

    /**
     * Ordered by Job.compareTo, so poll returns the highest priority, and among equal priorities
     * the earliest arrival.
     */
    private final PriorityQueue<Job> waiting = new PriorityQueue<>();
    private int running;
    /**
     * Arrival number of the next job; breaks ties between equal priorities.
     */
    private long sequence;

    private static class SingletonHolder {
        private static final HttpManager INSTANCE = new HttpManager();
    }

    public static HttpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void execute(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        synchronized (this) {
            waiting.add(new Job(request, observer, sequence++));
        }
        startWaiting();
    }

    private void startWaiting() {
        while (true) {
            Job job;
            synchronized (this) {
                // Leaves the loop once all slots are taken or nothing waits; the lock is released
                // before sendRequest is called.
                if (running >= MAX_RUNNING || waiting.isEmpty()) {
                    return;
                }
                job = waiting.poll();
                running++;
            }
            HttpClient.getInstance().sendRequest(job.request, resp -> {
                // A cached reply is followed by a non-cached one, so only that one frees the slot.
                if (!resp.isCache()) {
                    synchronized (HttpManager.this) {
                        running--;
                    }
                    startWaiting();
                }
                job.observer.onChanged(resp);
            });
        }
    }

    private static final class Job implements Comparable<Job> {
        final HttpRequest request;
        final Observer<BaseResp> observer;
        final long order;

        Job(HttpRequest request, Observer<BaseResp> observer, long order) {
            this.request = request;
            this.observer = observer;
            this.order = order;
        }

        @Override
        public int compareTo(Job other) {
            if (request.getPriority() != other.request.getPriority()) {
                // Arguments reversed for descending order: priority 5 sorts before priority 0.
                return Integer.compare(other.request.getPriority(), request.getPriority());
            }
            return Long.compare(order, other.order);
        }
    }
}
