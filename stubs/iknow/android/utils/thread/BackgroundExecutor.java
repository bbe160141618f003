// Stand-in for the iknow android utils library (not served by the registry): runs tasks on a small
// thread pool, grouped by id so a group can be cancelled.
package iknow.android.utils.thread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundExecutor {

    private static final ExecutorService EXECUTOR =
            Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors());

    private static final List<Task> TASKS = new ArrayList<>();

    /** A unit of work; id groups tasks for cancelAll. */
    public abstract static class Task implements Runnable {
        private final String id;
        private Future<?> future;
        private volatile boolean cancelled;

        public Task(String id) {
            this.id = id;
        }

        public abstract void execute();

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            try {
                if (!cancelled) {
                    execute();
                }
            } finally {
                synchronized (TASKS) {
                    TASKS.remove(this);
                }
            }
        }
    }

    public static void execute(Task task) {
        synchronized (TASKS) {
            TASKS.add(task);
            task.future = EXECUTOR.submit(task);
        }
    }

    /** Cancels every queued or running task with this id. */
    public static void cancelAll(String id, boolean mayInterruptIfRunning) {
        synchronized (TASKS) {
            Iterator<Task> iterator = TASKS.iterator();
            while (iterator.hasNext()) {
                Task task = iterator.next();
                if (id.equals(task.id)) {
                    task.cancelled = true;
                    if (task.future != null) {
                        task.future.cancel(mayInterruptIfRunning);
                    }
                    iterator.remove();
                }
            }
        }
    }
}
