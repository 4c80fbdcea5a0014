// Stand-in for BaseRecyclerViewAdapterHelper 2.x's listener.OnItemClickListener (not served at v2 here):
// added to a RecyclerView with addOnItemTouchListener, it watches the touches for a tap on a row of
// a BaseQuickAdapter and reports it through onSimpleItemClick. A tap inside a child view registered
// with BaseViewHolder.addOnClickListener, or on the empty view, is not an item click.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public abstract void onSimpleItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new TapListener());
        }
        gestureDetector.onTouchEvent(e);
        // Never takes the gesture over: the rows and their children still get every touch.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Reports taps only. Unlike the library's listener, it never marks the row pressed while a
     * finger rests on it.
     */
    private final class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
                return false;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            int position = holder.getBindingAdapterPosition();
            if (!(holder instanceof BaseViewHolder) || position == RecyclerView.NO_POSITION
                    || holder.getItemViewType() == BaseQuickAdapter.EMPTY_VIEW
                    || inChildClickView((BaseViewHolder) holder, e)) {
                return false;
            }
            onSimpleItemClick((BaseQuickAdapter<?, ?>) recyclerView.getAdapter(), child, position);
            return true;
        }
    }

    private boolean inChildClickView(BaseViewHolder holder, MotionEvent e) {
        Rect rect = new Rect();
        for (int id : holder.getChildClickViewIds()) {
            View view = holder.getView(id);
            if (view == null || !view.isShown() || !view.isEnabled()) {
                continue;
            }
            rect.set(0, 0, view.getWidth(), view.getHeight());
            recyclerView.offsetDescendantRectToMyCoords(view, rect);
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                return true;
            }
        }
        return false;
    }
}
