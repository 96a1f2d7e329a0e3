// Stand-in for AndroidX RecyclerView: StaggeredGridLayoutManager, vertical columns of rows, each row going to
// the shortest column.
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    /**
     * The orientation is ignored here; AndroidX honours it.
     */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount);
    }
}
