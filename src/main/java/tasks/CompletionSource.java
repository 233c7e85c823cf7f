/*
 * Completes a shared Task with either a result or an exception, then notifies its listener queue.
 * The completion fields are written while holding the task's lock. Listeners are notified after
 * the lock is released, so callbacks never run while it is held.
 */
package tasks;

import checks.Preconditions;

import common.Task;

import errors.TaskException;

public final class CompletionSource {
    public final Task task;

    /**
     * Each source owns a fresh Task with its own lock and listener queue; the ListenerQueue casts
     * in the setters depend on this constructor.
     */
    public CompletionSource() {
        Task task = new Task();
        task.lock = new Object();
        task.listeners = new ListenerQueue();
        this.task = task;
    }

    public final void setError(TaskException result) {
        Task task = this.task;
        synchronized (task.lock) {
            // The check runs under the same lock as the writes, so it cannot interleave with
            // another completer.
            task.checkNotComplete();
            task.complete = true;
            task.exception = result;
        }
        ((ListenerQueue) task.listeners).notifyListeners(task);
    }

    public final void setResult(Object result) {
        Task task = this.task;
        synchronized (task.lock) {
            task.checkNotComplete();
            task.complete = true;
            task.result = result;
        }
        ((ListenerQueue) task.listeners).notifyListeners(task);
    }

    /** Completes the task with the error unless it is already complete. */
    public final void trySetError(Exception e) {
        Task task = this.task;
        Preconditions.checkNotNull(e, "Exception must not be null");
        Object object;
        object = task.lock;
        synchronized (object) {
            // A second completion is ignored quietly, unlike in the setters above, and listeners
            // are not notified again.
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.exception = e;
        }
        ((ListenerQueue) task.listeners).notifyListeners(task);
    }
}
