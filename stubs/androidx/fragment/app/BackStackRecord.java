// Stand-in for AndroidX Fragment: BackStackRecord, the FragmentTransaction that
// FragmentManager.beginTransaction() gives.
package androidx.fragment.app;

class BackStackRecord extends FragmentTransaction {
    BackStackRecord(FragmentManager manager) {
        super(manager);
    }
}
