/*
 * Runs one of twelve unrelated callbacks chosen by taskType, so one Runnable class can carry work
 * onto any executor or handler. The constructor only stores a type code and two untyped slots. run
 * casts target and argument to the types that branch expects, so each code must be paired with
 * matching objects or run throws ClassCastException. No state is kept between runs.
 */
package app.task;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.g_2;
import androidx.activity.m_2;
import androidx.activity.z_2;
import androidx.fragment.app.e_2;
import androidx.fragment.app.w;
import androidx.work.impl.WorkDatabase;

import app.cancel.WorkCancellation;
import app.constraint.StateListener;
import app.data.WorkId;
import app.data.WorkSpecStore;
import app.db.QueueExecutor;
import app.db.SqlQuery;
import app.login.LoginController;
import app.login.ResultConsumer;
import app.login.SettingsModel;
import app.login.SettingsResult;
import app.login.SettingsState;
import app.result.ResultHandler;
import app.schedule.WorkScheduler;
import app.text.TypefaceCallback;
import app.tracker.StateTracker;
import app.work.WorkListener;
import app.work.WorkProcessor;
import app.work.WorkRuntime;
import app.work.WorkToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;
import org.veldevia.webapp.mobile.SettingsDialogActivity;

public final class TaskRunnable implements Runnable {
  /**
   * Selects the branch in run. Values 0 through 11 have their own case, and any other value,
   * negative ones included, falls to the typeface callback.
   */
  public final int taskType;
  public final Object target;
  public final Object argument;

  public TaskRunnable(int taskType, Object target, Object argument) {
    this.taskType = taskType;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    switch (taskType) {
      case 0: {
        ((ResultHandler) target).handle((TaskResult) argument);
        break;
      }
      case 1: {
        final LoginController controller = (LoginController) target;
        // closed is checked before shouldRestart, so a closed controller is never asked. The long
        // toast appears only on this restart path.
        if (!controller.closed && controller.shouldRestart()) {
          if (!controller.closed) controller.flow.reset();
          Toast.makeText((EmbeddedBrowserActivity) argument, 2131624025, Toast.LENGTH_LONG).show();
        }
        break;
      }
      case 2: {
        final SettingsModel model = (SettingsModel) target;
        final SettingsState state = new SettingsState(((SettingsResult) argument).value);
        final int mode = SettingsDialogActivity.settingsMode;
        model.state.update(state);
        break;
      }
      case 3: {
        ((ResultConsumer) target).accept(argument);
        break;
      }
      case 4: {
        final Runnable command = (Runnable) target;
        final QueueExecutor queue = (QueueExecutor) argument;
        // The finally makes the queue move to its next command even when this one throws, so one
        // failing command cannot stall those behind it.
        try {
          command.run();
        } finally {
          queue.scheduleNext();
        }
        break;
      }
      case 5: {
        final w activity = (w) target;
        final z_2 dispatcher = (z_2) argument;
        final int marker = m_2.t;
        final g_2 observer = new g_2(dispatcher, activity);
        activity.b.a(observer);
        break;
      }
      case 6: {
        final ViewGroup container = (ViewGroup) target;
        final e_2 owner = (e_2) argument;
        container.endViewTransition(null);
        androidx.fragment.app.f controller = owner.b;
        // This path always fails.
        throw null;
      }
      case 7: {
        final WorkProcessor processor = (WorkProcessor) target;
        final WorkId id = (WorkId) argument;
        // Listeners are walked while holding processor.lock, so code that takes the same lock
        // cannot change the list during notification. Each listener is called with id and false.
        synchronized (processor.lock) {
          for (WorkListener listener : (ArrayList<WorkListener>) processor.listeners) {
            listener.onExecuted(id, false);
          }
        }
        break;
      }
      case 8: {
        ((WorkScheduler) target).launcher.stop((WorkToken) argument, 3);
        break;
      }
      case 9: {
        // The tracker's state is read again for every listener, so a listener that changes it
        // affects what later listeners receive.
        final Iterator iterator = ((List) target).iterator();
        while (iterator.hasNext()) {
          ((StateListener) iterator.next()).onStateChanged(((StateTracker) argument).state);
        }
        break;
      }
      case 10: {
        final String id = ((UUID) argument).toString();
        WorkCancellation.cancel((WorkRuntime) target, id);
        break;
      }
      case 11: {
        final WorkSpecStore store = ((WorkDatabase) target).u();
        // Selects ids of work specs that carry the bound tag and whose state is none of 2, 3 or 5.
        // The single placeholder is filled on the next line.
        final SqlQuery query = SqlQuery.acquire(1,
            "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)");
        query.bindString(1, "cht_notification_tag");
        final WorkDatabase database = store.database;
        database.b();
        final Cursor cursor = database.m(query);
        final ArrayList<String> ids;
        // All ids are copied out first, and the finally closes the cursor and releases the query
        // even if reading fails. No cursor is still open while the cancellations below run.
        try {
          ids = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
          }
        } finally {
          cursor.close();
          query.release();
        }
        for (String id : ids) {
          WorkCancellation.cancel((WorkRuntime) argument, id);
        }
        break;
      }
      default:
        ((TypefaceCallback) target).onTypeface((Typeface) argument);
    }
  }
}
