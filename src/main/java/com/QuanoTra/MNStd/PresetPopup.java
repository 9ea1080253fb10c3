/*
 * Builds a non-focusable popup window whose vertical layout holds a list of phrases and an
 * optional close button. Callers fill it with clear and add, place it with showAt, and learn of a
 * tap through presetSelectedListener, which gets the item's id rather than its row. The items list
 * is the adapter's backing list, so the two always agree on row order. Closing runs through
 * onDismiss to dismissListener when that is set.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of phrases over the keyboard with a close button. Choosing an item tells the
 * selected listener its id; closing tells the dismiss listener.
 */
public class PresetPopup implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
	public final PopupWindow popupWindow;
	/**
	 * Backs the adapter directly; change it only through clear and add, which call
	 * notifyDataSetChanged, or the list view shows stale rows.
	 */
	public final List<Item> items = new ArrayList<Item>();
	public final ArrayAdapter<Item> adapter;
	public final Button closeButton;
	/**
	 * Passed unchanged to every onPresetSelected call.
	 */
	public final int repeatCount;
	public final boolean dismissOnSelect;
	public OnPresetSelectedListener presetSelectedListener;
	public OnDismissListener dismissListener;

	public PresetPopup(Context context, int repeatCount, int style, boolean showClose, boolean dismissOnSelect) {
		this.repeatCount = repeatCount;
		this.dismissOnSelect = dismissOnSelect;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFF0F0F0);
		ListView list = new ListView(context);
		// simple_list_item_1 shows each item's toString, which is its message.
		adapter = new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Height 0 with weight 1 lets the list take whatever height the close button leaves.
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		closeButton = new Button(context);
		closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time, after the constructor has assigned it, so the
				// forward reference is fine.
				popupWindow.dismiss();
			}
		});
		layout.addView(closeButton);
		popupWindow = new PopupWindow(layout);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFF0F0F0));
		// The popup does not take focus from the window beneath it.
		popupWindow.setFocusable(false);
	}

	public void setCloseButtonText(String text) {
		closeButton.setText(text);
	}

	public void clear() {
		items.clear();
		adapter.notifyDataSetChanged();
	}

	public void add(Item item) {
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the list over the anchor view, in the given rectangle of it.
	 */
	public void showAt(Context context, View anchor, Rect position) {
		// The rectangle gives both size and place: Rect(10, 20, 310, 420) makes a 300 by 400 popup
		// whose top left is at 10, 20 in the anchor's window.
		popupWindow.setWidth(position.width());
		popupWindow.setHeight(position.height());
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, position.left, position.top);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (presetSelectedListener != null) {
			// Row position indexes items because the adapter wraps the same list; the listener is
			// told before any dismissal.
			presetSelectedListener.onPresetSelected(this, repeatCount, items.get(position).id);
		}
		if (dismissOnSelect) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		// Nothing happens when no dismiss listener is set.
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	/**
	 * A phrase: its store slot, its text and an optional icon.
	 */
	public static class Item {
		/**
		 * Handed to the selected listener as customResult; it is not the row position.
		 */
		public final int id;
		public final String message;
		public final Drawable icon;

		public Item(int id, String message, Drawable icon) {
			this.id = id;
			this.message = message;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return message;
		}
	}

	/** Told the chosen item's id. */
	public interface OnPresetSelectedListener {
		/**
		 * customResult is the chosen Item's id.
		 */
		void onPresetSelected(PresetPopup sender, int repeatCount, int customResult);
	}

	/** Told the popup closed. */
	public interface OnDismissListener {
		void onDismiss();
	}
}
