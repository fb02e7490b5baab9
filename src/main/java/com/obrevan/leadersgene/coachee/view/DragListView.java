package com.obrevan.leadersgene.coachee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obrevan.leadersgene.coachee.R;

import java.util.List;

/**
 * A ListView over an ArrayAdapter whose rows are reordered by dragging the row's dragImageview
 * handle (or the whole row when it has none). On a drop the item moves inside the adapter, so
 * getItemAtPosition gives the new order, and onItemMoved moves what is kept beside the rows.
 */
public abstract class DragListView extends ListView {

	/** Adapter position of the row being dragged, INVALID_POSITION when none is. */
	private int dragFrom = INVALID_POSITION;
	/** Picture of the dragged row, drawn under the finger; null when the row had no size. */
	private Bitmap dragBitmap;
	private int dragY;
	/** Where in the row the finger went down, so the picture does not jump. */
	private int dragOffsetY;
	private final Paint dragPaint = new Paint();

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(160);
	}

	/**
	 * Called after the item at from has moved to to; moves the matching element of each list
	 * kept beside the rows.
	 */
	protected abstract void onItemMoved(int from, int to);

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
				&& startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			dragY = (int) ev.getY();
			// Near the top or bottom edge the list scrolls, so rows out of sight can be reached.
			int edge = getHeight() / 6;
			if (dragY < edge) {
				smoothScrollBy(-edge / 2, 100);
			} else if (dragY > getHeight() - edge) {
				smoothScrollBy(edge / 2, 100);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			dragY = (int) ev.getY();
			int from = dragFrom;
			int to = positionAt(dragY);
			stopDrag();
			if (to != INVALID_POSITION && to != from) {
				moveItem(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
		}
	}

	/**
	 * Moves the item at from to to in the adapter, then the lists beside it.
	 */
	@SuppressWarnings("unchecked")
	protected void moveItem(int from, int to) {
		ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
		Object item = adapter.getItem(from);
		adapter.setNotifyOnChange(false);
		adapter.remove(item);
		adapter.insert(item, to);
		adapter.notifyDataSetChanged();
		onItemMoved(from, to);
	}

	/**
	 * Moves one element of list as the adapter moved its item. A list that is missing or too
	 * short to hold both places is left alone.
	 */
	protected static <T> void moveElement(List<T> list, int from, int to) {
		if (list != null && from < list.size() && to < list.size()) {
			list.add(to, list.remove(from));
		}
	}

	/**
	 * Starts a drag when (x, y) is on a row's handle.
	 */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.dragImageview);
		if (handle != null && !isInside(handle, row, x - row.getLeft(), y - row.getTop())) {
			return false;
		}
		dragFrom = position;
		dragY = y;
		dragOffsetY = y - row.getTop();
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(dragBitmap));
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	private void stopDrag() {
		dragFrom = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}

	/**
	 * The position of the row at y. Above the rows gives the first one shown, below them the
	 * last one shown.
	 */
	private int positionAt(int y) {
		int count = getChildCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getFirstVisiblePosition() + count - 1;
	}

	/** Whether (x, y), relative to row, falls on view, a descendant of row. */
	private static boolean isInside(View view, View row, int x, int y) {
		int left = 0;
		int top = 0;
		for (View v = view; v != row && v != null; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
	}
}
