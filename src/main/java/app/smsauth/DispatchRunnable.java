/*
 * Runs one of seven deferred jobs, chosen by the kind field fixed at construction, so one Runnable
 * type can be posted to executors or to a WebView. The three Object fields hold different types
 * for each kind, and run casts them back without checking. Kind 0 re-enters the login controller.
 * Kind 1 starts a loader on a thread pool. Kinds 2 and 3 run a task unless a cancel flag is set.
 * Kind 4 finishes a piece of work, kind 5 forwards to the object held by owner, and the default
 * branch queries the work database by name.
 */
package app.smsauth;

import android.database.Cursor;
import android.webkit.WebView;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable that performs one of several deferred tasks, selected by {@link #kind}.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * run casts owner, callback and payload to the types that go with kind, so a mismatch throws
     * ClassCastException only when run executes.
     */
    public final Object callback;
    public final Object owner;
    public final Object payload;
    /**
     * Values 0 to 5 pick a branch in run; 6 and any other value fall to the default branch.
     */
    public final int kind;

    /**
     * Kind 6 constructor: owner is the database to query, payload the name to match, and callback
     * receives each matching id.
     */
    public DispatchRunnable(WorkDatabase owner, String payload, h0.s_2 callback) {
        this.kind = 6;
        this.owner = owner;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Kind 4: waits on the future for the work's outcome, then under the owner's lock clears the
     * entry, logs, and passes the id info and reschedule flag to every listener.
     */
    private final void finishExecution() {
        h0.d processor = (h0.d) this.owner;
        q.l_2 future = (q.l_2) this.callback;
        h0.F_2 work = (h0.F_2) this.payload;
        // Defaults to true, so an interrupted or failed future still reports the work as needing a
        // reschedule.
        boolean needsReschedule = true;
        try {
            needsReschedule = ((Boolean) future.c.get()).booleanValue();
        } catch (InterruptedException | ExecutionException ignored) {
        }
        synchronized (processor.k) {
            p0.j_2 info = p0.f.h(work.a_3);
            String id = info.a;
            // Clears only when the entry stored under this id is this same work object, so a newer
            // entry under the same id is kept.
            if (processor.d(id) == work) {
                processor.b(id);
            }
            g0.x logger = g0.x.e();
            String tag = h0.d.l;
            StringBuilder sb = new StringBuilder();
            sb.append(h0.d.class.getSimpleName());
            sb.append(" ");
            sb.append(id);
            sb.append(" executed; reschedule = ");
            sb.append(needsReschedule);
            logger.a(tag, sb.toString());
            // Listeners are called in list order while the lock is still held.
            Iterator it = ((ArrayList) processor.j).iterator();
            while (it.hasNext()) {
                ((h0.b_2) it.next()).e(info, needsReschedule);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Re-entry point for onPageFinished when it was called off the main thread: callback
            // is the WebView and payload the URL.
            case 0:
                ((LoginFlowController) this.owner).onPageFinished((WebView) this.callback, (String) this.payload);
                break;

            case 1:

                y0.g_2 loader = (y0.g_2) this.owner;
                H0.a_2 loaderCallback = (H0.a_2) this.callback;
                ThreadPoolExecutor threadpool = (ThreadPoolExecutor) this.payload;

                try {

                    androidx.emoji2.text.p_2 poolingContainer = p0.f.f(loader.a);
                    if (poolingContainer != null) {
                        androidx.emoji2.text.o_2 metadataLoader = (androidx.emoji2.text.o_2) poolingContainer.a;
                        // The executor is handed to the metadata loader under the loader's own
                        // lock before the load starts.
                        synchronized (metadataLoader.d_2) {
                            metadataLoader.f = threadpool;
                        }
                        poolingContainer.a.a(new androidx.emoji2.text.j_2(loaderCallback, threadpool));
                        // Returning here keeps the pool alive for the asynchronous load; only the
                        // failure path shuts it down.
                        return;
                    }
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable th) {

                    // Any failure, including the missing-provider case, goes to the callback, and
                    // the pool is shut down since no load will use it.
                    loaderCallback.z(th);
                    threadpool.shutdown();

                }
                break;

            case 2: {

                q.i_2 completer = (q.i_2) this.callback;
                q0.n_2 task = (q0.n_2) this.payload;


                // A set cancel flag skips the task entirely and leaves the completer untouched.
                if (!((AtomicBoolean) this.owner).get()) {
                    try {
                        task.e();
                        // Completes with null because this task kind yields no value; a throw
                        // completes the completer with the error instead.
                        completer.a(null);
                    } catch (Throwable th) {
                        completer.b(th);
                    }
                }
                break;
            }

            case 3: {

                q.i_2 completer = (q.i_2) this.callback;
                y1.i_2 task = (y1.i_2) this.payload;


                if (!((AtomicBoolean) this.owner).get()) {
                    try {
                        // Same pattern as kind 2, but the task's return value becomes the
                        // completer's result.
                        Object result = ((x1.a_2) task).e();
                        completer.a(result);
                    } catch (Throwable th) {
                        completer.b(th);
                    }
                }
                break;
            }
            case 4:
                finishExecution();break;
            case 5:
                ((h0.d) ((p0.e_2) this.owner).a).h((h0.j_2) this.callback, (g0.k_2) this.payload);
                break;
            default:
                // Collects ids of work with the given name whose state is not 2, 3 or 5, then
                // passes each id to the callback.
                p0.p_2 dao = ((WorkDatabase) this.owner).u();
                V.r_2 query = V.r_2.a(1, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)");
                query.j(1, (String)this.payload);
                WorkDatabase workDatabase = dao.a_3;
                workDatabase.b();
                Cursor cursor = workDatabase.m(query);
                ArrayList arrayList;
                try {
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(cursor.getString(0));
                    }
                } finally {
                    // The cursor and the query are released even if reading a row throws.
                    cursor.close();
                    query.b();
                }
                // Ids are handled only after the cursor is closed, so the callback never runs
                // while it is open.
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    q0.f.a((h0.s_2) this.callback, str);
                }
                break;
        }
    }

    public DispatchRunnable(AtomicBoolean atomicBoolean, q.i_2 completer, x1.a_2 task) {
        this.kind = 3;
        this.owner = atomicBoolean;
        this.callback = completer;
        this.payload = (y1.i_2) task;
    }

    /**
     * General constructor; the argument types must match what run casts them to for this kind.
     */
    public DispatchRunnable(Object owner, Object callback, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
        this.payload = payload;
    }

}
