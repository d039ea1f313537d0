package com.beldevo.client.uxiang.tasks;

import com.beldevo.client.uxiang.util.CollectionUtil;

import java.util.List;

/**
 * 一组任务: 必须的任务(must)在调用run()的线程中依次执行, 可选的任务(may)各自在新线程中同时执行.
 * shutdown() does not wait: it interrupts the optional tasks that are still running and keeps
 * those not yet started from starting. It may be called from inside a must-task.
 */
public class TaskGroup implements Runnable {

    private final List<Runnable> mustTasks = CollectionUtil.newArrayList();

    private final List<Runnable> mayTasks = CollectionUtil.newArrayList();

    private final List<Thread> mayThreads = CollectionUtil.newArrayList();

    private boolean shutdown;

    public synchronized void addMust(Runnable runnable) {
        mustTasks.add(runnable);
    }

    public synchronized void addMay(Runnable runnable) {
        mayTasks.add(runnable);
    }

    @Override
    public void run() {
        List<Runnable> musts;
        synchronized (this) {
            for (Runnable may : mayTasks) {
                if (shutdown) {
                    break;
                }
                Thread thread = new Thread(may, "task-group-may");
                mayThreads.add(thread);
                thread.start();
            }
            musts = CollectionUtil.newArrayList();
            musts.addAll(mustTasks);
        }
        for (Runnable must : musts) {
            must.run();
        }
    }

    public synchronized void shutdown() {
        shutdown = true;
        for (Thread thread : mayThreads) {
            thread.interrupt();
        }
    }
}
