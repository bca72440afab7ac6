// Stand-in for AndroidX RecyclerView's GridLayoutManager (not served here): holds the column count.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    final int spanCount;

    /**
     * No check here, unlike AndroidX, which throws for spanCount below 1.
     */
    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }
}
