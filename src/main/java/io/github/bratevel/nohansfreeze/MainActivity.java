/*
 * Shows a list of installed apps that the user can filter by search text and two switches, with a
 * status line fed by a connected Xposed service. The constructor wires the fragment-host and
 * saved-state objects by hand and builds the list adapter. onCreate binds the views, attaches
 * listeners, registers with ServiceRegistry so bound services reach this activity, and queues a
 * LoadTask on a single-thread executor. applyFilter rebuilds visibleApps from apps and scope,
 * sorts it and refreshes the adapter, but only once loaded is true. updateStatus asks the service
 * for a count over a raw binder transaction, and onDestroy stops the executor.
 */
package io.github.bratevel.nohansfreeze;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ActivityHostCallbacks;
import unnamed.AdapterObservable;
import unnamed.AppComparator;
import unnamed.AppEntry;
import unnamed.AppListAdapter;
import unnamed.ClickHandler;
import unnamed.CompatActivity;
import unnamed.CompatContextListener;
import unnamed.CompatStateProvider;
import unnamed.ConnectedService;
import unnamed.ContextReadyListener;
import unnamed.DeathHandler;
import unnamed.FragmentHostManager;
import unnamed.FragmentStoreImpl;
import unnamed.HostDelegate;
import unnamed.InitChecks;
import unnamed.LoadTask;
import unnamed.ManagerBackCallback;
import unnamed.ManagerEventListener;
import unnamed.ManagerFragmentFactory;
import unnamed.ManagerInflaterFactory;
import unnamed.ManagerMenuProvider;
import unnamed.NoteStateListener;
import unnamed.SearchWatcher;
import unnamed.ServiceCallException;
import unnamed.ServiceRegistry;
import unnamed.StateProvider;
import unnamed.StateRegistry;
import unnamed.SwitchHandler;
import unnamed.TaskRunnable;
import unnamed.XposedServiceProxy;

public final class MainActivity extends CompatActivity {
    public static final int INIT_MARKER = 0;
    public TextView tvStatus;
    public MaterialButton btnAllowAllXposed;
    public EditText etSearch;
    public MaterialSwitch swOnlyXposed;
    public MaterialSwitch swSystemApps;
    public RecyclerView rvApps;
    public View layoutLoading;
    /**
     * Connected Xposed service. While it is null, updateStatus shows the same text that onCreate
     * sets at start-up; otherwise it queries this service.
     */
    public ConnectedService service;
    public SharedPreferences prefs;
    /**
     * Package names in scope. applyFilter keeps a system app whose package is in this set even
     * when the system-apps switch is off, and updateStatus reports its size.
     */
    public LinkedHashSet scope;
    /**
     * Full app list. It starts as an immutable empty list, so a filter pass before anything is
     * assigned yields an empty result rather than failing.
     */
    public List apps;
    /**
     * Filtered, sorted apps. applyFilter clears and refills this same instance in place, so the
     * final reference never changes.
     */
    public final ArrayList visibleApps;
    /**
     * Gate for applyFilter: while false, search and switch changes leave visibleApps untouched.
     */
    public boolean loaded;
    /**
     * One worker thread, so queued tasks run one at a time in submission order, off the main
     * thread.
     */
    public final ExecutorService executor;
    public final AppListAdapter adapter;

    /**
     * Builds the fragment manager graph and its listeners field by field, then registers
     * saved-state providers and context listeners before any lifecycle callback runs. The
     * activity's own fields are set last.
     */
    public MainActivity() {
        ActivityHostCallbacks hostCallbacks = new ActivityHostCallbacks();
        hostCallbacks.owner = this;
        Handler handler = new Handler();
        FragmentHostManager manager = new FragmentHostManager();
        manager.pendingActions = new ArrayList();
        FragmentStoreImpl store = new FragmentStoreImpl();
        store.added = new ArrayList();
        store.active = new HashMap();
        store.savedState = new HashMap();
        manager.store = store;
        ManagerInflaterFactory inflaterFactory = new ManagerInflaterFactory();
        inflaterFactory.manager = manager;
        manager.inflaterFactory = inflaterFactory;
        ManagerBackCallback backCallback = new ManagerBackCallback();
        backCallback.manager = manager;
        backCallback.enabled = false;
        backCallback.cancellables = new CopyOnWriteArrayList();
        manager.backCallback = backCallback;
        manager.backStackIndex = new AtomicInteger();
        manager.backStackStates = Collections.synchronizedMap(new HashMap());
        manager.results = Collections.synchronizedMap(new HashMap());
        Collections.synchronizedMap(new HashMap());
        new CopyOnWriteArrayList();
        manager.attachListeners = new CopyOnWriteArrayList();
        ManagerEventListener eventListener = new ManagerEventListener(0);
        eventListener.manager = manager;
        manager.configurationListener = eventListener;
        ManagerEventListener eventListener2 = new ManagerEventListener(1);
        eventListener2.manager = manager;
        manager.trimMemoryListener = eventListener2;
        ManagerEventListener eventListener3 = new ManagerEventListener(2);
        eventListener3.manager = manager;
        manager.multiWindowListener = eventListener3;
        ManagerEventListener eventListener4 = new ManagerEventListener(3);
        eventListener4.manager = manager;
        manager.pictureInPictureListener = eventListener4;
        ManagerMenuProvider menuProvider = new ManagerMenuProvider();
        menuProvider.manager = manager;
        manager.menuProvider = menuProvider;
        // The manager's state starts at -1, below any state the lifecycle moves it to later.
        manager.currentState = -1;
        ManagerFragmentFactory fragmentFactory = new ManagerFragmentFactory();
        fragmentFactory.manager = manager;
        manager.fragmentFactory = fragmentFactory;
        manager.launchedFragments = new ArrayDeque();
        TaskRunnable commitTask = new TaskRunnable(5);
        commitTask.owner = manager;
        manager.commitTask = commitTask;
        hostCallbacks.fragmentManager = manager;
        hostCallbacks.activity = this;
        hostCallbacks.handler = handler;
        HostDelegate fragmentController = new HostDelegate();
        fragmentController.host = hostCallbacks;
        this.fragments = fragmentController;
        this.fragmentLifecycle = new LifecycleRegistry(this);
        // The activity counts as stopped until the lifecycle starts it.
        this.stopped = true;
        StateRegistry registry = this.savedStateController.registry;
        StateProvider lifecycleProvider = new StateProvider(1);
        lifecycleProvider.owner = this;
        // The provider is stored under this key in the saved-state registry, so the same key finds
        // it again when state is restored.
        registry.registerProvider("android:support:lifecycle", lifecycleProvider);
        NoteStateListener noteStateListener = new NoteStateListener(0);
        noteStateListener.activity = this;
        this.configurationListeners.add(noteStateListener);
        NoteStateListener noteStateListener2 = new NoteStateListener(1);
        noteStateListener2.activity = this;
        this.newIntentListeners.add(noteStateListener2);
        ContextReadyListener contextReadyListener = new ContextReadyListener(1);
        contextReadyListener.activity = this;
        addOnContextAvailableListener(contextReadyListener);
        StateRegistry registry2 = this.savedStateController.registry;
        CompatStateProvider compatProvider = new CompatStateProvider(0);
        compatProvider.activity = this;
        registry2.registerProvider("androidx:appcompat", compatProvider);
        CompatContextListener compatContextListener = new CompatContextListener();
        compatContextListener.activity = this;
        addOnContextAvailableListener(compatContextListener);
        this.scope = new LinkedHashSet();
        this.apps = Collections.emptyList();
        this.visibleApps = new ArrayList();
        this.executor = Executors.newSingleThreadExecutor();
        AppListAdapter adapter = new AppListAdapter();
        adapter.activity = this;
        adapter.observable = new AdapterObservable();
        adapter.b = 1;
        this.adapter = adapter;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the findViewById calls below, or every lookup would return
        // null.
        setContentView(2131427356);
        this.tvStatus = findViewById(2131231169);
        this.btnAllowAllXposed = findViewById(2131230808);
        this.etSearch = findViewById(2131230878);
        this.swOnlyXposed = findViewById(2131231114);
        this.swSystemApps = findViewById(2131231115);
        this.rvApps = findViewById(2131231058);
        this.layoutLoading = findViewById(2131230929);
        RecyclerView recyclerView = this.rvApps;
        // Each view field is checked before use. A null means the id was not found in the layout,
        // and InitChecks is handed the field's name for the error.
        if (recyclerView == null) {
            InitChecks.throwUninitialized("rvApps");
            throw null;
        }
        // Vertical list layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView recyclerView2 = this.rvApps;
        if (recyclerView2 == null) {
            InitChecks.throwUninitialized("rvApps");
            throw null;
        }
        // The adapter is attached while the list is still empty; applyFilter later fills
        // visibleApps and notifies it.
        recyclerView2.setAdapter(this.adapter);
        View view = this.layoutLoading;
        if (view == null) {
            InitChecks.throwUninitialized("layoutLoading");
            throw null;
        }
        // The loading view shows and the list hides until loading finishes.
        view.setVisibility(View.VISIBLE);
        RecyclerView recyclerView3 = this.rvApps;
        if (recyclerView3 == null) {
            InitChecks.throwUninitialized("rvApps");
            throw null;
        }
        recyclerView3.setVisibility(View.GONE);
        TextView textView = this.tvStatus;
        if (textView == null) {
            InitChecks.throwUninitialized("tvStatus");
            throw null;
        }
        // The status text starts with the same string updateStatus uses when no service is
        // connected.
        textView.setText(getString(2131689646));
        MaterialButton materialButton = this.btnAllowAllXposed;
        if (materialButton == null) {
            InitChecks.throwUninitialized("btnAllowAllXposed");
            throw null;
        }
        // The button label is formatted with a count of 0 until real data arrives.
        materialButton.setText(getString(2131689508, 0));
        MaterialButton materialButton2 = this.btnAllowAllXposed;
        if (materialButton2 == null) {
            InitChecks.throwUninitialized("btnAllowAllXposed");
            throw null;
        }
        ClickHandler clickHandler = new ClickHandler(0);
        clickHandler.activity = this;
        materialButton2.setOnClickListener(clickHandler);
        EditText editText = this.etSearch;
        if (editText == null) {
            InitChecks.throwUninitialized("etSearch");
            throw null;
        }
        SearchWatcher searchWatcher = new SearchWatcher();
        searchWatcher.activity = this;
        editText.addTextChangedListener(searchWatcher);
        MaterialSwitch materialSwitch = this.swOnlyXposed;
        if (materialSwitch == null) {
            InitChecks.throwUninitialized("swOnlyXposed");
            throw null;
        }
        SwitchHandler switchHandler = new SwitchHandler(0);
        switchHandler.activity = this;
        // Both switches share SwitchHandler and differ only by the constructor argument, 0 for the
        // Xposed-only switch and 1 for the system-apps switch.
        materialSwitch.setOnCheckedChangeListener(switchHandler);
        MaterialSwitch materialSwitch2 = this.swSystemApps;
        if (materialSwitch2 == null) {
            InitChecks.throwUninitialized("swSystemApps");
            throw null;
        }
        SwitchHandler switchHandler2 = new SwitchHandler(1);
        switchHandler2.activity = this;
        materialSwitch2.setOnCheckedChangeListener(switchHandler2);
        HostDelegate serviceListener = new HostDelegate();
        serviceListener.host = this;
        HashSet hashSet = ServiceRegistry.pendingServices;
        // Register the listener and hand it any services that connected before it existed
        synchronized (hashSet) {
            // The listener is set inside the lock, so a service that registers concurrently lands
            // either in the pending set or goes straight to this listener, not in between.
            ServiceRegistry.listener = serviceListener;
            if (!hashSet.isEmpty()) {
                Iterator it = hashSet.iterator();
                while (it.hasNext()) {
                    try {
                        ConnectedService connected = (ConnectedService) it.next();
                        IBinder iBinder = connected.service.remote;
                        DeathHandler deathHandler = new DeathHandler(1);
                        deathHandler.service = connected;
                        // linkToDeath makes DeathHandler run if the remote process dies. If
                        // linking or delivery throws, the entry is logged and dropped, and the
                        // loop goes on.
                        iBinder.linkToDeath(deathHandler, 0);
                        ServiceRegistry.listener.onServiceBound(connected);
                    } catch (Throwable th) {
                        Log.e("XposedServiceHelper", "registerListener", th);
                        it.remove();
                    }
                }
                // Clearing the set afterwards means each pending service is handed over once,
                // whether or not delivery succeeded.
                ServiceRegistry.pendingServices.clear();
            }
        }
        LoadTask loadTask = new LoadTask(0);
        loadTask.activity = this;
        // Loading is queued only after views, listeners and service registration are in place, and
        // runs on the worker thread.
        this.executor.execute(loadTask);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running LoadTask and drops any queued ones.
        this.executor.shutdownNow();
    }

    public final void applyFilter() {
        String lowerCase;
        // This runs on every search or switch change, but does nothing until loading is marked
        // complete.
        if (this.loaded) {
            EditText editText = this.etSearch;
            if (editText == null) {
                InitChecks.throwUninitialized("etSearch");
                throw null;
            }
            Editable text = editText.getText();
            String query;
            if (text == null || (query = text.toString()) == null) {
                lowerCase = null;
            } else {
                // Trim leading and trailing whitespace
                int length = query.length() - 1;
                boolean startFound = false;
                int i = 0;
                // The loop moves i forward past leading spaces, then moves length back past
                // trailing ones. For example, "  Ab " gives i=2 and length=3, so subSequence(2,4)
                // is "Ab".
                while (i <= length) {
                    char c = query.charAt(startFound ? length : i);
                    boolean isSpace = Character.isWhitespace(c) || Character.isSpaceChar(c);
                    if (startFound) {
                        if (!isSpace) {
                            break;
                        } else {
                            length--;
                        }
                    } else if (isSpace) {
                        i++;
                    } else {
                        startFound = true;
                    }
                }
                // Locale.ROOT keeps case folding the same on every device locale, for both the
                // query and the label and package checks below.
                lowerCase = query.subSequence(i, length + 1).toString().toLowerCase(Locale.ROOT);
            }
            if (lowerCase == null) {
                // A null text becomes an empty query, which skips the text test so every app
                // passes it.
                lowerCase = "";
            }
            MaterialSwitch materialSwitch = this.swSystemApps;
            if (materialSwitch == null) {
                InitChecks.throwUninitialized("swSystemApps");
                throw null;
            }
            boolean isChecked = materialSwitch.isChecked();
            MaterialSwitch materialSwitch2 = this.swOnlyXposed;
            if (materialSwitch2 == null) {
                InitChecks.throwUninitialized("swOnlyXposed");
                throw null;
            }
            boolean isChecked2 = materialSwitch2.isChecked();
            Iterable<AppEntry> iterable = this.apps;
            ArrayList arrayList = new ArrayList();
            for (Object obj : iterable) {
                AppEntry app = (AppEntry) obj;
                // A system app stays when the system switch is on or its package is in scope. When
                // the Xposed-only switch is on, only apps with isXposedModule pass.
                if ((isChecked || !app.isSystem || this.scope.contains(app.packageName)) && (!isChecked2 || app.isXposedModule)) {
                    // A non-empty query must appear as a substring of the lowercased label or
                    // package name. If it appears in neither, the app is skipped.
                    if (lowerCase.length() != 0) {
                        if (!app.label.toLowerCase(Locale.ROOT).contains(lowerCase)) {
                            if (!app.packageName.toLowerCase(Locale.ROOT).contains(lowerCase)) {
                                continue;
                            }
                        }
                    }
                    arrayList.add(obj);
                }
            }
            // Three comparators chained, each wrapping the previous one. Each asks the one it wraps
            // first, so whitelisted apps come first, then Xposed modules, then labels A-Z.
            AppComparator baseComparator = new AppComparator(0);
            baseComparator.target = this;
            AppComparator thenComparator = new AppComparator(2);
            thenComparator.target = baseComparator;
            AppComparator comparator = new AppComparator(1);
            comparator.target = thenComparator;
            List list;
            // With 0 or 1 matches there is nothing to sort, so a fixed empty or single-item list
            // is used.
            if (arrayList.size() <= 1) {
                int size = arrayList.size();
                if (size != 0) {
                    if (size != 1) {
                        list = new ArrayList(arrayList);
                    } else {
                        list = Collections.singletonList(arrayList.get(0));
                    }
                } else {
                    list = Collections.emptyList();
                }
            } else {
                // Sorting works on a copied array, and Arrays.asList wraps it without another
                // copy. addAll below then copies the items into visibleApps.
                Object[] array = arrayList.toArray(new Object[0]);
                if (array.length > 1) {
                    Arrays.sort(array, comparator);
                }
                list = Arrays.asList(array);
            }
            ArrayList arrayList2 = this.visibleApps;
            arrayList2.clear();
            arrayList2.addAll(list);
            // notifyChanged tells the adapter's observers that the whole data set changed; no
            // per-item change events are sent.
            this.adapter.observable.notifyChanged();
        }
    }

    /**
     * Sets the status text. With a service connected it shows a count read from the service plus
     * the scope size; otherwise it shows the fallback string. This blocks the calling thread for
     * the binder round trip.
     */
    public final void updateStatus() {
        String string;
        TextView textView = this.tvStatus;
        if (textView == null) {
            InitChecks.throwUninitialized("tvStatus");
            throw null;
        }
        ConnectedService connected = this.service;
        if (connected != null) {
            int readInt;
            try {
                XposedServiceProxy proxy = connected.service;
                // Both Parcels come from the platform pool and are recycled in the finally block,
                // even if transact or a read throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token must come first; the service side checks it against its
                    // interface name before reading the call.
                    data.writeInterfaceToken("io.github.libxposed.service.IXposedService");
                    // Flags 0 make this a synchronous call: it waits until the service writes its
                    // reply.
                    proxy.remote.transact(2, data, reply, 0);
                    // readException rethrows any exception the service wrote into the reply,
                    // before the int result is read.
                    reply.readException();
                    readInt = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (RemoteException e) {
                // A binder failure is wrapped in the unchecked ServiceCallException, so callers
                // need not declare RemoteException.
                throw new ServiceCallException(e);
            }
            string = getString(2131689645, readInt, this.scope.size());
        } else {
            string = getString(2131689646);
        }
        textView.setText(string);
    }
}
