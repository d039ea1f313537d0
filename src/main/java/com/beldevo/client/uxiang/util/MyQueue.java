package com.beldevo.client.uxiang.util;

import java.util.LinkedList;

/**
 * 简单的阻塞队列(先进先出)
 */
public class MyQueue<T> {

    private final LinkedList<T> list = new LinkedList<T>();

    public synchronized void put(T t) {
        list.addLast(t);
        notifyAll();
    }

    /**
     * 取出第一个元素, 队列为空时一直等待.
     * An interrupt does not end the wait; the interrupt flag is set again before returning.
     */
    public synchronized T take() {
        boolean interrupted = false;
        while (list.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return list.removeFirst();
    }
}
