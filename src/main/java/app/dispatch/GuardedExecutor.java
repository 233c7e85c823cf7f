/*
 * Forwards a finished ScriptTask to an executor as a DispatchRunnable, unless this receiver has
 * been cancelled. The constructor used fixes mode: 0 posts every task, 1 posts only unsuccessful
 * tasks, and 2 posts only successful ones. pending holds the listener or callback. cancel nulls it
 * under lock, and after that dispatch returns without posting.
 */
package app.dispatch;

import app.exec.DispatchRunnable;
import app.exec.TaskExecutor;
import app.login.LoginResultHandler;
import app.view.ScriptTask;

import java.util.concurrent.Executor;

public final class GuardedExecutor {
  public final int mode;
  public final Executor executor;
  public final Object lock;
  public Object pending;

  public GuardedExecutor(Executor executor, CompletionListener listener) {
    lock = new Object();
    this.executor = executor;
    pending = listener;
    this.mode = 0;
  }

  public GuardedExecutor(TaskExecutor singleTaskExecutor, LoginResultHandler callback) {
    lock = new Object();
    executor = singleTaskExecutor;
    pending = callback;
    this.mode = 1;
  }

  public GuardedExecutor(TaskExecutor singleTaskExecutor, LoginResultHandler callback, byte unused) {
    lock = new Object();
    executor = singleTaskExecutor;
    pending = callback;
    this.mode = 2;
  }

  /**
   * Every mode does the same thing: pending is cleared while holding lock, so any later dispatch
   * check that takes the lock sees null and posts nothing.
   */
  public final void cancel() {
    switch (mode) {
      case 1: {
        resetPending();
        return;
      }
      case 2: {
        synchronized (lock) {
          pending = null;
        }
        return;
      }
      default:
        clearPending();
    }
  }

  private void clearPending() {
    synchronized (lock) {
      pending = null;
    }
  }

  private void resetPending() {
    synchronized (lock) {
      pending = null;
    }
  }

  public final void dispatch(ScriptTask task) {
    switch (mode) {
      case 1: {
        postIfNotDone(task);
        return;
      }
      case 2: {
        // Success is tested before taking the lock, so unsuccessful tasks are dropped without
        // contending for it.
        if (!task.isSuccessful()) return;
        synchronized (lock) {
          if (pending == null) return;
        }
        executor.execute(new DispatchRunnable(8, this, task));
        return;
      }
      default:
        postIfPending(task);
    }
  }

  private void postIfPending(ScriptTask task) {
    synchronized (lock) {
      if (pending == null) return;
    }
    executor.execute(new DispatchRunnable(6, this, task));
  }

  private void postIfNotDone(ScriptTask task) {
    if (task.isSuccessful()) return;
    synchronized (lock) {
      if (pending == null) return;
    }
    ((TaskExecutor) executor).execute(new DispatchRunnable(7, this, task));
  }
}
