/*
 * Runs submitted tasks one at a time on the wrapped TaskExecutor, in the order they were
 * submitted. execute queues each runnable wrapped in a TaskRunnable and starts it right away only
 * when no task is active. scheduleNext takes the next queued task, or leaves the executor idle
 * when the queue is empty. A single lock guards the queue and the active task.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    /**
     * A null value means idle, so the next execute starts its task right away.
     */
    public Runnable active;
    public final Object lock = new Object();
    public final ArrayDeque tasks = new ArrayDeque<>();
    public final TaskExecutor executor;

    public SerialExecutor(TaskExecutor executor) {
        this.executor = executor;
    }

    public final void scheduleNext() {
        synchronized (lock) {
            // poll returns null on an empty queue, which clears active.
            Runnable runnable = (Runnable) tasks.poll();
            active = runnable;
            if (runnable != null) {
                executor.execute(runnable);
            }
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        synchronized (lock) {
            // Each task schedules the next one when it finishes
            tasks.add(new TaskRunnable(3, this, runnable));
            if (active == null) {
                scheduleNext();
            }
        }
    }
}
