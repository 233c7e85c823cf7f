/*
 * Serves several unrelated roles, each by casting delegate: hover events for a CascadingPopup,
 * reads and updates of a ValueStore or RxStore, and view model creation from an Initializer array.
 * It also handles install results for a ProfileInstallReceiver, permission results for a K_2,
 * regex compilation through a PatternCache, and key listener and emoji handling through a nested
 * PlatformHelper. The Context constructor assembles a file-backed LocalStore behind two wrapper
 * layers and an RxStore on one io-backed scope. getInstance keeps a single such instance in a
 * static field.
 */
package app.work;

import handlers.HandlerFactory;

import async.Coroutine;
import async.ContextElement;
import async.DispatcherRegistry;
import async.JobKey;
import async.RootJob;
import async.Scopes;
import async.StandaloneTask;
import async.UiDispatcher;

import store.FileStorage;
import store.LocalStore;
import store.MigrationStep;
import store.ProducerFunction;
import store.ValueStore;

import logging.Logger;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;

import androidx.fragment.app.G_2;
import androidx.fragment.app.K_2;
import androidx.lifecycle.I;
import androidx.lifecycle.O_2;
import androidx.lifecycle.Q_2;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.work.impl.WorkDatabase;

import callbacks.ActivityResultListener;

import checks.NullChecks;

import collections.LruMap;

import contexts.ContextOps;

import dispatch.RxContext;

import disposables.Handle;

import disposal.DisposeState;

import emoji.InitCallback;
import emoji.TextEnabler;
import emoji.WrappedKeyListener;

import errors.ErrorWrapper;

import execution.ExecContext;

import flows.DataFlow;

import functions.BinaryFunction;

import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuEntry;
import menu.MenuGroup;
import menu.ShownMenu;

import observers.BlockingObserver;

import profiles.ResultCallback;

import reactive.Source;

import regex.PatternCache;

import rxbridge.RxStore;
import rxbridge.UpdateBlock;

import rxstore.Transform;
import rxstore.UpdateAdapter;

import scheduling.WorkScheduler;

import schedulers.SchedulerRegistry;

import scopes.ScopeHolder;

import shared.CollectionUtils;
import shared.FlowSource;
import shared.PlatformHelper;

import singles.CreatedSingle;
import singles.MappedSingle;

import tasks.SchedulerDispatcher;

import values.ValueHolder;

import viewmodel.Extras;
import viewmodel.Initializer;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import widgets.EditField;
import widgets.HoverListener;

/*
 * Wraps one of several delegates; which methods apply depends on the constructor used.
 */
public final class CompositeCallback implements ValueStore, Q_2, ResultCallback, ActivityResultListener, HoverListener {
    /**
     * Assigned only by getInstance while holding the class lock; contexts passed to later calls
     * are not used.
     */
    public static CompositeCallback instance;
    /**
     * Each method casts this unchecked to the type it needs, so calling a method on an instance
     * built around another delegate throws ClassCastException.
     */
    public final Object delegate;

    public CompositeCallback(Object obj)
    {
        this.delegate = obj;
    }

    /**
     * Builds the store-backed instance on the first call and returns that same object afterwards,
     * so only the first caller's context is used.
     */
    public static synchronized CompositeCallback getInstance(Context context) {
        CompositeCallback result;
        synchronized (CompositeCallback.class) {
            if (instance == null) {
                instance = new CompositeCallback(context);
            }
            result = instance;
        }
        return result;
    }

    // Hovering an item of a shown menu schedules the following menu after 200 ms
    @Override
    public final void onHoverEnter(MenuGroup group, MenuEntry entry) {
        CascadingPopup popup = (CascadingPopup) this.delegate;
        Handler handler = popup.handler;
        // Drops every pending callback on the popup's handler, so a hover scheduled earlier for
        // another group cannot fire after this one.
        handler.removeCallbacksAndMessages(null);
        ArrayList shownMenus = popup.shownMenus;
        int i = 0;
        int index = -1;
        // Linear search for the shown menu whose menu is group; if none matches, index stays -1
        // and the hover is ignored.
        while (true) {
            int size = shownMenus.size();
            if (i < size) {
                if (group == ((ShownMenu) shownMenus.get(i)).menu) {
                    index = i;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        if (index == -1) {
            return;
        }
        int next = index + 1;
        // The shown menu after the hovered one, or null when the hovered one is last; with three
        // shown menus and a hover in index 1, the menu at index 2 is passed.
        ShownMenu nextMenu = next < shownMenus.size() ? (ShownMenu) shownMenus.get(next) : null;
        HoverRunnable runnable = new HoverRunnable(this, nextMenu, entry, group);
        long uptimeMillis = SystemClock.uptimeMillis();
        long when = 200 + uptimeMillis;
        // postAtTime uses the uptime clock, so at uptime 10000 the runnable runs at 10200; group
        // as the token lets onHoverExit cancel just this post.
        popup.handler.postAtTime(runnable, group, when);
    }

    @Override
    public final Object update(BinaryFunction function, UpdateBlock block) {
        // Adapts the two-argument function with an UpdateAdapter, passing null as its second
        // argument, and returns whatever the delegate store returns.
        UpdateAdapter adapter = new UpdateAdapter(function, null);
        return ((ValueStore) this.delegate).update(adapter, block);
    }

    @Override
    public final O_2 c(Class cls) {
        // Always throws; models are only built through e, which takes Extras.
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override
    public final DataFlow data() {
        return ((ValueStore) this.delegate).data();
    }

    @Override
    public final O_2 e(Class cls, Extras extras) {
        Initializer[] initializers = (Initializer[]) this.delegate;
        O_2 model = null;
        // Every initializer whose modelClass equals cls assigns the result of I.c.j(extras), so a
        // later match replaces an earlier one.
        for (Initializer initializer : initializers) {
            if (initializer.modelClass.equals(cls)) {
                model = (O_2) I.c.j(extras);
            }
        }
        // With no match the call fails with IllegalArgumentException naming cls, for example "No
        // initializer set for given class com.example.FooModel".
        if (model == null) {
            throw new IllegalArgumentException("No initializer set for given class ".concat(cls.getName()));
        }
        return model;
    }

    @Override
    public final void onHoverExit(MenuGroup group, MenuEntry entry) {
        ((CascadingPopup) this.delegate).handler.removeCallbacksAndMessages(group);
    }

    @Override
    public final void reportResult(int i, Serializable serializable) {
        String str;
        // Maps the installer's result code to its name for the log; 9 and any unknown code map to
        // an empty string.
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        // Codes 6, 7 and 8 go to the error log with serializable cast to Throwable, so for them
        // the payload must be a Throwable or null; every other code is logged at debug level.
        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", str);
        } else {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        }
        ((ProfileInstallReceiver) this.delegate).setResultCode(i);
    }

    // Blocks until the transformed store value is available
    public final Object awaitResult(Transform transform, Object value) {
        RxStore store = (RxStore) this.delegate;
        // Reads the inner store's data flow through two delegate hops and pairs it with the main
        // dispatcher plus the store scope's context. The flow is then wrapped in a single, and its
        // value is mapped through TransformTask mode 1.
        DataFlow flow = ((ValueStore) store.wrapper.delegate).data();
        ScopeHolder scope = store.scope;
        int token = RxContext.token;
        UiDispatcher dispatcher = DispatcherRegistry.main;
        dispatcher.getClass();
        ExecContext context = ContextOps.combine(dispatcher, scope.context);
        FlowSource source = new FlowSource(flow, context);
        int bufferSize = Source.bufferSize;
        CreatedSingle created = new CreatedSingle(source);
        TransformTask task = new TransformTask(transform, value, 1);
        MappedSingle mapped = new MappedSingle(created, task);
        BlockingObserver observer = new BlockingObserver(1);
        mapped.subscribe(observer);
        if (observer.getCount() != 0) {
            try {
                observer.await();
            } catch (InterruptedException e) {
                // An interrupt marks the observer CANCELLED, cancels the previous upstream handle
                // if one was set, and rethrows through ErrorWrapper.
                Handle upstream = observer.upstream;
                observer.upstream = DisposeState.CANCELLED;
                if (upstream != null) {
                    upstream.cancel();
                }
                throw ErrorWrapper.wrap(e);
            }
        }
        // A stored error is rethrown before any value is read; no error together with a null value
        // ends in NoSuchElementException.
        Throwable th = observer.error;
        if (th != null) {
            throw ErrorWrapper.wrap(th);
        }
        Object received = observer.value;
        if (received != null) {
            return received;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void reportDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final void deliverResult(Object obj) {
        Map map = (Map) obj;
        // Turns the permission-to-granted map into parallel arrays in the map's iteration order,
        // with true as 0 and false as -1, matching PackageManager.PERMISSION_GRANTED and
        // PERMISSION_DENIED; for example, {CAMERA=true, SEND_SMS=false} gives [0, -1].
        String[] permissions = (String[]) map.keySet().toArray(new String[0]);
        ArrayList grants = new ArrayList(map.values());
        int[] grantResults = new int[grants.size()];
        for (int i = 0; i < grants.size(); i++) {
            grantResults[i] = ((Boolean) grants.get(i)).booleanValue() ? 0 : -1;
        }
        K_2 manager = (K_2) this.delegate;
        // Takes the head of manager.F; an empty queue only logs a warning.
        G_2 info = (G_2) manager.F.pollFirst();
        if (info == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
            return;
        }
        String who = info.b;
        // A who string still found through manager.c returns quietly, while an unknown one is only
        // logged.
        if (manager.c.find(who) != null) {
            return;
        }
        Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
    }

    public final KeyListener wrapKeyListener(KeyListener keyListener) {
        KeyListener wrapped;
        // NumberKeyListener instances, null and already wrapped listeners come back unchanged, so
        // wrapping never nests; anything else gets a new WrappedKeyListener.
        if (keyListener instanceof NumberKeyListener) {
            return keyListener;
        }
        ((PlatformHelper) ((CompositeCallback) this.delegate).delegate).getClass();
        if ((keyListener instanceof WrappedKeyListener) || keyListener == null) {
            return keyListener;
        }
        if (keyListener instanceof NumberKeyListener) {
            wrapped = keyListener;
        } else {
            wrapped = new WrappedKeyListener(keyListener);
        }
        return wrapped;
    }

    public final Pattern getCompiledPattern(String str) {
        PatternCache cache = (PatternCache) this.delegate;
        Object cached;
        // The lookup holds the cache's lock. On a miss the string is compiled and stored with put,
        // so later calls with the same string reuse it. An invalid regex throws
        // PatternSyntaxException and nothing is stored.
        synchronized (cache) {
            cached = ((LruMap) cache.entries).get(str);
        }
        Pattern pattern = (Pattern) cached;
        if (pattern == null) {
            pattern = Pattern.compile(str);
            ((PatternCache) this.delegate).put(str, pattern);
        }
        return pattern;
    }

    public final void launchSingle(Transform transform, Object value) {
        // Starts a StandaloneTask in a new context made from the store scope and a fresh
        // ContextElement, running an UpdateBlock built from the store and TransformTask mode 0,
        // and returns without waiting for it.
        TransformTask task = new TransformTask(transform, value, 0);
        RxStore store = (RxStore) this.delegate;
        store.getClass();
        ContextElement element = new ContextElement();
        UpdateBlock block = new UpdateBlock(store, task, null);
        ScopeHolder scope = store.scope;
        ExecContext context = Scopes.newContext(scope, element);
        Coroutine coroutine = new StandaloneTask(context, true, true, 0);
        coroutine.start(1, coroutine, block);
        JobKey key = JobKey.KEY;
        // After the start, a scope context that still yields a job once JobKey.KEY is removed is
        // rejected with IllegalArgumentException naming that context.
        ExecContext remaining = scope.context.minus(key);
        if (remaining.get(key) != null) {
            String message = "Single context cannot contain job in it.Its lifecycle should be managed via Disposable handle. Had "
                    + remaining;
            throw new IllegalArgumentException(message.toString());
        }
    }

    public final void setEmojiCompatEnabled(boolean z) {
        // Reaches the TextEnabler through the nested CompositeCallback and PlatformHelper that the
        // EditField constructor sets up with kind 14.
        TextEnabler enabler = (TextEnabler) ((PlatformHelper) ((CompositeCallback) this.delegate).delegate).target;
        // A call with the current value does nothing.
        if (enabler.enabled != z) {
            // The old init callback is removed from emojiCompat.b under the write lock of
            // emojiCompat.a, which is released in finally even if the removal throws.
            if (enabler.initCallback != null) {
                androidx.emoji2.text.i_2 emojiCompat = androidx.emoji2.text.i_2.a();
                InitCallback callback = enabler.initCallback;
                emojiCompat.getClass();
                Logger.checkNotNull(callback, "initCallback cannot be null");
                ReentrantReadWriteLock reentrantReadWriteLock = emojiCompat.a;
                ((ReadWriteLock) reentrantReadWriteLock).writeLock().lock();
                try {
                    emojiCompat.b.remove(callback);
                } finally {
                    ((ReadWriteLock) reentrantReadWriteLock).writeLock().unlock();
                }
            }
            enabler.enabled = z;
            // Only enabling reprocesses the view's text; disabling just clears the flag.
            if (z) {
                TextEnabler.processOnEnable(enabler.view, androidx.emoji2.text.i_2.a().b());
            }
        }
    }

    public CompositeCallback(Context context)
    {
        ValueHolder holder = new ValueHolder(new DefaultProducer());
        // The context and the io scheduler are checked before anything is built.
        NullChecks.requireParam(context, "context");
        WorkScheduler io = SchedulerRegistry.io;
        NullChecks.requireValue(io, "io()");
        ArrayList migrations = new ArrayList();
        // One scope, running on the io scheduler with a RootJob, is shared by the LocalStore and
        // the RxStore.
        ScopeHolder scope = Scopes.create(ContextOps.combine(new SchedulerDispatcher(io), new RootJob()));
        ProducerFunction producer = new ProducerFunction(2, context);
        FileStorage storage = new FileStorage(new ProducerFunction(1, producer));
        List steps = CollectionUtils.listOf(new MigrationStep(migrations, null));
        // The LocalStore sits over file storage produced from the context, with one MigrationStep
        // over an empty migrations list. It is wrapped twice, so update and data calls pass
        // through CompositeCallback before reaching it.
        CompositeCallback localStore = new CompositeCallback(new LocalStore(storage, steps, holder, scope));
        CompositeCallback wrapper = new CompositeCallback(localStore);
        this.delegate = new RxStore(wrapper, scope);
    }

    // 12 builds an asynchronous main-thread Handler, anything else a pattern cache
    public CompositeCallback(int kind) {
        switch (kind) {
            case 12:
                {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler;
                    // Handler.createAsync exists from API 28; older releases reach the hidden
                    // Handler(Looper, Callback, boolean) constructor by reflection to get an
                    // asynchronous handler.
                    if (Build.VERSION.SDK_INT >= 28) {
                        handler = HandlerFactory.createAsync(mainLooper);
                    } else {
                        try {
                            handler = (Handler) Handler.class
                                    .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
                                    .newInstance(mainLooper, null, Boolean.TRUE);
                        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                                    e);
                            handler = new Handler(mainLooper);
                        } catch (InvocationTargetException e) {
                            // An exception thrown inside the constructor is unwrapped:
                            // RuntimeException and Error are rethrown as they are, and anything
                            // else is wrapped in RuntimeException.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            throw new RuntimeException(cause);
                        }
                    }
                    this.delegate = handler;
                    return;
                }
            default:
                {
                    PatternCache cache = new PatternCache(7);
                    // entries is replaced right after construction, and getCompiledPattern reads
                    // from this LruMap.
                    cache.entries = new LruMap(134, 0.75F, true);
                    this.delegate = cache;
                    return;
                }
        }
    }

    public CompositeCallback(WorkDatabase workDatabase) {
        NullChecks.requireParam(workDatabase, "workDatabase");
        this.delegate = workDatabase;
    }

    public CompositeCallback(Initializer... initializers) {
        NullChecks.requireParam(initializers, "initializers");
        // The array is stored as given and is what e scans.
        this.delegate = initializers;
    }

    public CompositeCallback(EditField field, int kind) {
        switch (kind) {
            case 14:
                // Kind 14 nests a CompositeCallback of kind 5, which holds a PlatformHelper for
                // field; wrapKeyListener and setEmojiCompatEnabled rely on this two-level shape.
                this.delegate = new CompositeCallback(field, 5);
                return;
            default:
                this.delegate = new PlatformHelper(field);
                return;
        }
    }
}
