package com.beldevo.client.uxiang.as;

import com.beldevo.client.uxiang.biz.LoadImgDO;
import com.beldevo.client.uxiang.biz.consumer.LoadImageConsumer;
import com.beldevo.client.uxiang.util.MyQueue;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步调用: 一个线程池执行后台任务, 一个单独的线程按顺序加载图片队列
 */
public class AsynchronizedInvoke {

    private ExecutorService executorService;

    private MyQueue<LoadImgDO> loadImageQueue;

    public void init() {
        // A cached pool, because callers hold threads for long (the welcome screen's task group
        // and its 3 second wait) and a fixed pool could starve the requests.
        executorService = Executors.newCachedThreadPool();
        loadImageQueue = new MyQueue<LoadImgDO>();
        // The consumer loops forever, so it gets its own daemon thread rather than a pool thread.
        Thread loadImageThread = new Thread(new LoadImageConsumer(loadImageQueue), "load-image");
        loadImageThread.setDaemon(true);
        loadImageThread.start();
    }

    /**
     * 停止线程池. The image thread is a daemon that waits on the queue and is left as it is.
     */
    public void cleanup() {
        executorService.shutdownNow();
    }

    public void addLoadImage(LoadImgDO loadImgDO) {
        loadImageQueue.put(loadImgDO);
    }

    public <V> Future<V> invoke(Callable<V> callable) {
        return executorService.submit(callable);
    }

    public void call(Runnable runnable) {
        executorService.execute(runnable);
    }
}
