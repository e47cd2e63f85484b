package com.ralvodor.http;

import com.ralvodor.util.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks one after another on one worker thread. tasks holds the tasks not yet
 * started; clearing it drops them.
 */
public class TaskExecutor {

    public static final List<Runnable> tasks = Collections.synchronizedList(new LinkedList<Runnable>());

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void execute(final Runnable task) {
        tasks.add(task);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Dropped while waiting: tasks was cleared.
                if (!tasks.remove(task)) {
                    return;
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LogUtil.error("task failed", e);
                }
            }
        });
    }
}
