/*
 * Drags start only when a touch goes down on a row's grabber view. onInterceptTouchEvent records
 * that row in dragFrom and takes over the gesture, and onTouchEvent acts when the finger lifts.
 * The drop row is found at the list's horizontal centre. A lift past three quarters of the width
 * calls the delete listener instead of swapping. After a drop, a BaseAdapter is told its data
 * changed.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A list whose rows are dragged by their grabber: dropped on another row they swap places with
 * it (SwapListener); dragged off the right half of the list they are deleted (DeleteListener).
 */
public class MNWidgetItemDragListViewVert extends ListView {
	public SwapListener swapListener;
	public DeleteListener deleteListener;
	public boolean deleteByDrag;
	public int grabberId;
	/**
	 * Holds INVALID_POSITION when no drag is in progress; onTouchEvent then hands events to
	 * ListView.
	 */
	public int dragFrom = INVALID_POSITION;

	public MNWidgetItemDragListViewVert(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragSwapListener(SwapListener listener) {
		swapListener = listener;
	}

	public void setDeleteListener(DeleteListener listener, boolean deleteByDrag) {
		deleteListener = listener;
		this.deleteByDrag = deleteByDrag;
	}

	public void setGrabberControlId(int id) {
		grabberId = id;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset on every down, so a drag left over from an earlier gesture never carries on.
			dragFrom = INVALID_POSITION;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition gives an adapter position; subtracting the first visible position
			// turns it into the child index.
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			View grabber = row == null ? null : row.findViewById(grabberId);
			if (grabber != null) {
				Rect hit = new Rect();
				grabber.getHitRect(hit);
				// getHitRect is in the row's coordinates. Shifting it by the row's left and top
				// puts it in the list's coordinates, the same as the event's x and y.
				hit.offset(row.getLeft(), row.getTop());
				if (hit.contains((int) ev.getX(), (int) ev.getY())) {
					dragFrom = position;
					// Returning true takes the gesture from the children, so its remaining events
					// reach onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int from = dragFrom;
			dragFrom = INVALID_POSITION;
			// Samples at half the width, so a finger held far to one side still finds the row at
			// that height.
			int to = pointToPosition(getWidth() / 2, (int) ev.getY());
			// Deleting comes before swapping. For a list 400 pixels wide, a lift at x above 300
			// deletes, even when to is INVALID_POSITION.
			if (deleteByDrag && deleteListener != null && ev.getX() > getWidth() * 3 / 4) {
				deleteListener.onDelete(from, to);
			} else if (swapListener != null && to != INVALID_POSITION && to != from) {
				swapListener.onSwap(from, to);
			}
			ListAdapter adapter = getAdapter();
			// Only a BaseAdapter can be told to refresh; other adapters are left alone.
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			dragFrom = INVALID_POSITION;
		}
		// Every event of a drag is consumed, so the list neither scrolls nor clicks while a row is
		// held.
		return true;
	}

	/** Told a row was dropped on another. */
	public interface SwapListener {
		void onSwap(int from, int to);
	}

	/** Told a row was dragged off the list. */
	public interface DeleteListener {
		boolean onDelete(int from, int to);
	}
}
