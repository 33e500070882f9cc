/*
 * A sliding one-minute window of attempt timestamps, with one Window per caller key.
 */
package ru.zallevex.palmauth.server;

import java.util.ArrayDeque;
import java.util.Deque;

/** Minute-window rate limiter. */
public final class RateLimiter {

    public static final class Window {
        private final Deque<Long> hits = new ArrayDeque<>();

        public synchronized boolean tryAcquire(int maxPerMinute) {
            long now = System.currentTimeMillis();
            while (!hits.isEmpty() && now - hits.peekFirst() > 60_000L) hits.removeFirst();
            // Rejected attempts are not recorded; with a limit of 5, a sixth call within 60 s
            // fails.
            if (hits.size() >= maxPerMinute) return false;
            hits.addLast(now);
            return true;
        }
    }

    private RateLimiter() {}
}
