/*
 * A plain holder of fragment manager parts: every field is set from outside and none is read here.
 * The Manager* objects point back to this instance through their manager field, so together they
 * form one graph rooted at the activity's fragment host.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fragment manager as MainActivity's constructor fills it. Like the other holders it builds
 * (Manager*, Fragment*, State*, *Provider), it only keeps what is set.
 */
public final class FragmentHostManager {
    public ArrayList pendingActions;
    public FragmentStoreImpl store;
    public ManagerInflaterFactory inflaterFactory;
    public ManagerBackCallback backCallback;
    public AtomicInteger backStackIndex;
    public Map backStackStates;
    public Map results;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while the list is being walked.
     */
    public CopyOnWriteArrayList attachListeners;
    public ManagerEventListener configurationListener;
    public ManagerEventListener trimMemoryListener;
    public ManagerEventListener multiWindowListener;
    public ManagerEventListener pictureInPictureListener;
    public ManagerMenuProvider menuProvider;
    public int currentState;
    public ManagerFragmentFactory fragmentFactory;
    public ArrayDeque launchedFragments;
    public TaskRunnable commitTask;
}
