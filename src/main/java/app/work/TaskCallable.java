/*
 * Runs one of two background jobs chosen by mode. Mode 0 calls a BackgroundTask and posts its
 * result, wrapped in a DeferredAction, to a TaskCallback on the LocaleFormatter's handler. Any
 * other mode reads the WorkLauncher's WorkDatabase: it appends dao.listFor(name) to sink and
 * returns u().lookup(name), so the caller gets the lookup while sink collects the list.
 */
package app.work;

import app.BackgroundTask;
import app.TaskCallback;

import android.os.Handler;

import androidx.work.impl.WorkDatabase;

import logging.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import shared.LocaleFormatter;

import tasks.DeferredAction;

import workers.WorkLauncher;

public final class TaskCallable implements Callable {
    public final int mode;
    public final Object source;
    public final Object sink;
    public final Object key;

    public TaskCallable(Object obj, Object obj2, Object obj3, int i)
    {
        this.mode = i;
        this.source = obj;
        this.sink = obj2;
        this.key = obj3;
    }

    @Override
    public final Object call() {
        switch (this.mode)
		{
            case 0:
                LocaleFormatter executor = (LocaleFormatter) this.source;
                BackgroundTask task = (BackgroundTask) this.sink;
                TaskCallback formElement = (TaskCallback) this.key;
                Object result = null;
                try
				{
                    // The result is posted before it is returned, so the callback runs on the
                    // handler's thread while the caller also receives the value. A failure is
                    // logged and rethrown as RuntimeException, and nothing is posted.
                    result = task.call();
					((Handler) executor.handler).post(new DeferredAction(3, formElement, result));
                }
				catch (Exception ex)
				{
                    Logger.error(ex, "AsyncExecutor :: Error executing the task.");
                    throw new RuntimeException(ex);
                }
                return result;
            default:
                WorkDatabase workDatabase = ((WorkLauncher) this.source).database;
                LocaleFormatter dao = workDatabase.v();
                String name = (String) this.key;
                ArrayList list = dao.listFor(name);
                ((ArrayList) this.sink).addAll(list);
                return workDatabase.u().lookup(name);
        }
    }
}
