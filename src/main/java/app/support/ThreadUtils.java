/*
 * Provides shared background execution: a thread pool executor with an unbounded queue, a lazily
 * started handler thread for posted runnables, and serial executors that feed tasks one at a time
 * into that pool.
 */
package app.support;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadUtils {
    private static HandlerThread backgroundThread;
    private static Handler handler;
    private static Object lock = new Object();
    public static final Executor executor = createThreadPool();

    private static Executor createThreadPool(){
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        int cpuNum = 3;
        executor.setCorePoolSize(cpuNum);
        return executor;
    }

    public static Handler getHandler(){
        // Lazy start: the outer check skips locking once the handler exists, and the inner one
        // stops two racing callers from each starting a thread.
        if (handler == null) {
            synchronized (ThreadUtils.class) {
                if (handler == null) {
                    backgroundThread = new HandlerThread("SDK_SUB");
                    backgroundThread.start();
                    // The handler is built on the new thread's looper, so runnables posted to it
                    // run on that thread, not the caller's.
                    handler = new Handler(backgroundThread.getLooper());
                }
            }
        }
        return handler;
    }

    public static Executor newSerialExecutor(){
        return new SerialExecutor();
    }

    // Runs submitted tasks one after another on the shared pool.
    private static class SerialExecutor implements Executor {
        final Queue<Runnable> tasks = new LinkedList<Runnable>();
        Runnable active;

        protected synchronized void scheduleNext() {
            // Sets active to null when the queue is empty, which lets the next execute call
            // restart the chain.
            if ((active = tasks.poll()) != null) {
                executor.execute(active);
            }
        }

        @Override
        public synchronized void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        // Runs in finally so a throwing task still hands off to the next one.
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public static void post(Runnable runnable){
        getHandler().post(runnable);
    }
}
