/*
 * Turns ItemTouchHelper gestures into calls on an OnDragListener. Each step of a vertical drag
 * reports the adapter position of the moving holder and of its target. A horizontal swipe in
 * either direction reports the swiped position, and the end of any gesture calls afterItemMove.
 * The callback keeps no state besides the listener, so reordering and removing the data is left to
 * the listener.
 */
package com.soldevex.newdodol.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.soldevex.newdodol.adapter.listener.OnDragListener;

/**
 * Long press and drag moves a checklist item up or down, a swipe left or right deletes it.
 */
public class TodoListDragHelperCallback extends ItemTouchHelper.Callback {

    private OnDragListener listener;

    public TodoListDragHelperCallback(OnDragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened, so the next onMove step reports
        // positions in the new order.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper calls clearView once the gesture is over, after swipes as well as drags,
        // so afterItemMove runs once per finished gesture rather than on every onMove step.
        super.clearView(recyclerView, viewHolder);
        listener.afterItemMove();
    }
}
