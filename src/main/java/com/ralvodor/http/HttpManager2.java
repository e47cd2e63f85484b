package com.ralvodor.http;

import com.ralvodor.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload queue: uploads run one after another on their own thread. While a video is being
 * compressed the queue is paused, and uploads handed in meanwhile wait for resume.
 */
public class HttpManager2 {

    private static HttpManager2 instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private boolean paused;

    public static synchronized HttpManager2 getInstance() {
        if (instance == null) {
            instance = new HttpManager2();
        }
        return instance;
    }

    public synchronized void pause() {
        paused = true;
    }

    /**
     * Ends a pause and starts the uploads that waited for it.
     */
    public void resume() {
        List<Runnable> ready;
        synchronized (this) {
            paused = false;
            ready = new ArrayList<Runnable>(waiting);
            waiting.clear();
        }
        for (Runnable task : ready) {
            submit(task);
        }
    }

    public synchronized void execute(Runnable task) {
        if (paused) {
            waiting.add(task);
        } else {
            submit(task);
        }
    }

    private void submit(final Runnable task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LogUtil.error("upload task failed", e);
                }
            }
        });
    }
}
