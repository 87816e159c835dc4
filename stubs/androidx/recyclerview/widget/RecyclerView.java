package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for androidx's RecyclerView (not served): a list that holds its adapter. It does
 * not lay its items out on screen.
 */
public class RecyclerView extends ViewGroup {
    private Adapter mAdapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        /**
         * Accepts a null itemView, unlike RecyclerView, which throws IllegalArgumentException for
         * it.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
