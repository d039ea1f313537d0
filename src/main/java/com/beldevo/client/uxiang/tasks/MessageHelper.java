package com.beldevo.client.uxiang.tasks;

/**
 * 线程之间的一次性"认领"标志.
 * The first thread that calls set() owns the claim; set() then returns true for that thread
 * (however often it asks) and false for every other thread. Created with true, the flag counts as
 * already claimed by no thread, so set() returns false for all.
 */
public class MessageHelper {

    private boolean claimed;

    private Thread owner;

    public MessageHelper(boolean claimed) {
        this.claimed = claimed;
    }

    public synchronized boolean set() {
        if (!claimed) {
            claimed = true;
            owner = Thread.currentThread();
            return true;
        }
        return owner == Thread.currentThread();
    }
}
