/*
 * Holds one listener, its executor and a private lock, and on completion of a task decides by mode
 * whether to post a ListenerRunnable to the executor. cancel nulls the listener under the lock,
 * and onComplete checks it under the same lock, so a listener cancelled first is never scheduled.
 * A check that has already passed still posts its runnable, because posting happens after the lock
 * is released.
 */
package tasks;

import concurrency.ListenerRunnable;
import concurrency.TaskExecutor;

import common.Task;

import app.smsauth.AuthResultListener;

import java.util.concurrent.Executor;

/**
 * Passes a finished task to one listener on its executor.
 * Mode 0 always notifies, mode 1 only when the task did not succeed, mode 2 only when it did.
 */
public final class ListenerDispatcher {
    /**
     * Fixed by the constructor used: 0 for the CompleteListener constructor, 1 for the
     * two-argument AuthResultListener one, 2 for the one taking an extra byte.
     */
    public final int mode;
    public final Object lock;
    public final Executor executor;

    /**
     * Not final so that cancel can null it; read and written only under lock here.
     */
    public Object listener;

    /**
     * All three branches end the same way, with the listener nulled under the lock.
     */
    public final void cancel() {
        switch (mode) {
            case 0: {
                clearCompleteListener();
                return;
            }

            case 1: {
                clearFailureListener();
                return;
            }

            default: {
                synchronized (lock) {
                    listener = null;
                    return;
                }
            }
        }
    }

    private final void clearCompleteListener() {
        synchronized (lock) {
            listener = null;
            return;
        }
    }

    private final void clearFailureListener() {
        synchronized (lock) {
            listener = null;
            return;
        }
    }

    public final void onComplete(Task task) {
        switch (mode) {
            case 0: {
                notifyComplete(task);
                return;
            }

            case 1: {
                notifyIfFailed(task);
                return;
            }

            default: {
                // Mode 2 ignores failed tasks; on success it checks for a listener under the lock
                // and posts only if one remains.
                if(task.isSuccessful()) {
                    Object object;
                    object = lock;
                    synchronized (object) {
                        // the listener was removed by cancel()
                        if ((AuthResultListener) listener == null) {
                            return;
                        }
                    }
                    ((TaskExecutor) executor).execute(new ListenerRunnable(8 ,this, task));
                }
                return;
            }
        }
    }

    private final void notifyComplete(Task task){
        synchronized (lock) {
            if ((CompleteListener) listener == null) {
                return;
            }
        }
        // The executor is used uncast here because the mode 0 constructor accepts any Executor,
        // while modes 1 and 2 cast to TaskExecutor.
        executor.execute(new ListenerRunnable(6, this, task));
        return;
    }

    public ListenerDispatcher(Executor executor, CompleteListener listener) {
        mode = 0;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public ListenerDispatcher(TaskExecutor executor, AuthResultListener listener) {
        mode = 1;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    private final void notifyIfFailed(Task task){
        // Mode 1 posts only when isSuccessful is false.
        if (!task.isSuccessful()) {
            synchronized (lock) {
                if ((AuthResultListener) listener == null) {
                    return; }
            }
            ((TaskExecutor) executor).execute(new ListenerRunnable(7, this, task));
        }
    }

    /**
     * The byte serves only to separate this signature from the mode 1 constructor.
     */
    public ListenerDispatcher(TaskExecutor executor, AuthResultListener aResultL, byte b) {
        mode = 2;
        lock = new Object();
        this.executor = executor;
        this.listener = aResultL;
    }
}
