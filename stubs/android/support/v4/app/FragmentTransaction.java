// Stand-in for the Android support library's FragmentTransaction: records adds, replaces,
// removes, attaches and detaches, and runs them on its FragmentManager when committed.
package android.support.v4.app;

import java.util.ArrayList;

/**
 * Each call is queued as a {command, fragment, container id, tag} array in mOps, and commit plays
 * the queue on the manager in order. Unlike the library's transaction, which throws
 * IllegalStateException on a second commit, this one clears its queue and can be committed again.
 */
public class FragmentTransaction {
    private static final int ADD = 0, REPLACE = 1, REMOVE = 2, ATTACH = 3, DETACH = 4;

    private final FragmentManager mManager;
    private final ArrayList<Object[]> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(ADD, fragment, containerViewId, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return op(REPLACE, fragment, containerViewId, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(REMOVE, fragment, 0, null);
    }

    public FragmentTransaction attach(Fragment fragment) {
        return op(ATTACH, fragment, 0, null);
    }

    public FragmentTransaction detach(Fragment fragment) {
        return op(DETACH, fragment, 0, null);
    }

    /** Runs the recorded operations at once; there is no back stack, so this returns -1. */
    public int commit() {
        for (Object[] op : mOps) {
            Fragment f = (Fragment) op[1];
            switch ((Integer) op[0]) {
                case REPLACE:
                    for (Fragment old : new ArrayList<>(mManager.mActive)) {
                        if (old != f && old.mContainerId == (Integer) op[2]) mManager.remove(old);
                    }
                    // fall through
                case ADD:
                    f.mContainerId = (Integer) op[2];
                    f.mTag = (String) op[3];
                    mManager.add(f);
                    break;
                case REMOVE:
                    mManager.remove(f);
                    break;
                case ATTACH:
                    mManager.attach(f);
                    break;
                case DETACH:
                    mManager.detach(f);
                    break;
            }
        }
        mOps.clear();
        return -1;
    }

    private FragmentTransaction op(int cmd, Fragment f, int containerId, String tag) {
        mOps.add(new Object[] {cmd, f, containerId, tag});
        return this;
    }
}
