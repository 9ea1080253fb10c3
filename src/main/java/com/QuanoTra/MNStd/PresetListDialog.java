/*
 * Edits twenty preset message slots in a dialog with a drag-sortable list, keeping changes in
 * memory until the dialog is confirmed. PresetStore is one shared instance that loads the slots
 * from default shared preferences and tracks a dirty flag and per-slot ids. The constructor wires
 * the list listeners, then posts itself to the handler so run() attaches the adapter later. Edits,
 * swaps, clears and deletes change only the store. OK saves all slots when dirty, and both OK and
 * Cancel reload from preferences, so Cancel drops unsaved changes.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuanoTra.MNLogInKeyboard.R;

public class PresetListDialog extends AlertDialog implements Runnable, android.view.View.OnCreateContextMenuListener {
	/**
	 * The arrays are static, so the whole process shares one set of slots.
	 */
	public static class PresetStore {
		public final Context context;
		public SharedPreferences prefs;
		/**
		 * Created lazily by getInstance and never reset, so contexts passed in later are ignored.
		 */
		public static PresetStore instance;
		public static String[] messages = new String[20];
		/**
		 * order[i] holds the slot index first loaded into position i; after swapping 0 and 2 it
		 * reads [2, 1, 0, ...]. load() resets it to identity.
		 */
		public static int[] order = new int[20];
		/**
		 * Fixed count; it must match the array lengths above and PresetAdapter.getCount.
		 */
		public int getSize() {
			return 20;
		};
		public PresetStore(Context ctx) {
			context = ctx;

			prefs = PreferenceManager.getDefaultSharedPreferences(context
					.getApplicationContext());

			load();
		}

		public int getOrder(int pos) {
			return order[pos];
		}

		/**
		 * Replaces every slot with its saved value and clears the dirty flag, discarding unsaved
		 * edits.
		 */
		public void load() {
			int resid;
			for (int i = 0; i < getSize(); i++) {
				String entryname = "setting_preset_msg_" + String.valueOf(i);

				resid = MNHelpers.ResourceHelper.getResourceId(context,
						"string", entryname);

				// A slot with no saved value uses the string resource of the same name when it is
				// one of slots 0 to 9 and the resource exists (id not 0); any other slot defaults
				// to empty.
				messages[i] = prefs.getString(entryname,
						i < 10 && resid != 0 ? context.getString(resid) : "");

				order[i] = i;
			}

			dirty = false;
		}

		/**
		 * Set by every accepted write and checked by the OK handler to decide whether to persist.
		 */
		public boolean dirty = false;

		public boolean hasMessage(int position) {
			return !TextUtils.isEmpty(messages[position]);
		}

		/**
		 * Moves each later message up one slot and empties the last; deleting slot 3 copies 4..19
		 * into 3..18 and clears 19. Empty slots read back as null and are stored again as empty
		 * strings.
		 */
		public boolean deleteAndShift(int position) {
			for (int i = position + 1; i < getSize(); i++) {
				setMessage(i - 1, getMessage(i), true);
			}
			setMessage(getSize() - 1, "", true);
			return true;
		}

		/**
		 * With overwrite false, an occupied slot is refused. Any accepted write marks the store
		 * dirty, even when the text is unchanged. A null message (an empty slot moved here) empties
		 * the slot.
		 */
		public boolean setMessage(int position, String message, boolean overwrite) {
			if (!overwrite && hasMessage(position))
				return false;
			dirty = true;
			messages[position] = message == null ? "" : message;
			return true;
		}

		/**
		 * Returns false without marking dirty when the slot is already empty.
		 */
		public boolean clearMessage(int position) {
			if (!hasMessage(position))
				return false;
			dirty = true;
			messages[position] = "";
			return true;
		}

		/**
		 * Empty slots come back as null, and setMessage turns that null back into an empty string
		 * during swaps and shifts.
		 */
		public String getMessage(int position) {
			if (!hasMessage(position))
				return null;

			String msg = messages[position];
			return TextUtils.isEmpty(msg) ? "" : msg;
		}

		public boolean swapMessages(int pos1, int pos2) {
			// The guard also protects the XOR swap below, which would zero order[pos1] if both
			// indexes were equal.
			if (pos1 == pos2)
				return false;
			String msg1 = getMessage(pos1);
			setMessage(pos1, getMessage(pos2), true);
			setMessage(pos2, msg1, true);

			// XOR swap without a temporary: with order[pos1]=0 and order[pos2]=2, the steps set
			// pos1 to 2, pos2 to 0, then pos1 to 2^0=2.
			order[pos1] ^= order[pos2];
			order[pos2] ^= order[pos1];
			order[pos1] ^= order[pos2];

			return true;
		}

		/**
		 * Creates the store with the application context on first use and returns the same
		 * instance after that.
		 */
		public static PresetStore getInstance(Context ctx) {
			if (instance != null)
				return instance;
			instance = new PresetStore(ctx.getApplicationContext());

			return instance;
		}
	}

	/**
	 * Created during class initialisation, so it uses the looper of the thread that first loads
	 * this class.
	 */
	public static Handler handler = new Handler();
	public MNWidgetItemDragListViewVert listView;
	/**
	 * Static, and replaced by each constructor call; the static listeners and store lookups all
	 * use it.
	 */
	public static Activity activity;

	/**
	 * Binds row n to store slot n, and redraws the rows from the store on each
	 * notifyDataSetChanged.
	 */
	public class PresetAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public View currentView;

		public class ViewHolder {
			public TextView text;
			public ImageView deleteButton;
		}

		public PresetAdapter() {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 20;
		}

		@Override
		public Object getItem(int index) {
			// Returns null for an index out of range and, through getMessage, for an empty slot.
			if (index < 0
					|| index >= PresetStore.getInstance(activity).getSize())
				return null;
			return PresetStore.getInstance(activity).getMessage(index);
		}

		@Override
		public long getItemId(int index) {
			// Row ids come from the order array, so a swapped message keeps the id of the slot it
			// was loaded from until load() runs.
			if (index < 0
					|| index >= PresetStore.getInstance(activity).getSize())
				return -1;
			return PresetStore.getInstance(activity).getOrder(index);
		}

		@Override
		public boolean hasStableIds() {
			// Ids are reported as stable only below SDK version 20.
			return MNHelpers.SecurityChecker.getSdkVersion() < 20;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row when one is given; otherwise it inflates a row and keeps its
			// child views in a ViewHolder tag.
			currentView = convertView;

			if (currentView == null) {
				currentView = inflater.inflate(R.layout.mn_preset_item_row,
						null);

				holder = new ViewHolder();
				holder.text = (TextView) currentView
						.findViewById(R.id.presetMsg);
				holder.deleteButton = (ImageView) currentView
						.findViewById(R.id.button_delete);

				// SDK 21 and later use the getDrawable overload that takes a theme; older versions
				// use the single-argument form.
				if (MNHelpers.SecurityChecker.getSdkVersion() < 21) {
					holder.deleteButton.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.mn_clean_button));
				} else {
					holder.deleteButton.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.mn_clean_button, null));
				}
				currentView.setTag(holder);
			} else {
				holder = (ViewHolder) currentView.getTag();
			}

			int indexFromPos = pos;

			if (holder.text != null) {
				String cmsg = PresetStore.getInstance(activity).getMessage(
						indexFromPos);
				if (TextUtils.isEmpty(cmsg))
					cmsg = "(비어있음)";
				// Rows are numbered from 1, so slot 0 holding "Hi" shows "1.Hi". Empty slots show
				// placeholder text.
				holder.text.setText((indexFromPos + 1) + "." + cmsg);
			}

			// The tag gives the shared deleteClickListener the slot index, which it reads back as
			// an Integer.
			holder.deleteButton.setTag(new Integer(indexFromPos));
			holder.deleteButton.setOnClickListener(deleteClickListener);
			return currentView;
		}

	};

	/**
	 * Static and set only by run(); editPreset returns early while it is still null.
	 */
	public static PresetAdapter adapter;

	/**
	 * Opens a text dialog filled with the slot's message and titled with its 1-based number. OK
	 * overwrites the slot, even with empty text, and refreshes the list.
	 */
	public void editPreset(int position) {
		if (adapter == null)
			return;

		final int indexFromPos = position;

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		final EditText input = new EditText(getContext());
		builder.setView(input);
		input.setTextAppearance(getContext(),
				android.R.style.TextAppearance_Large);
		input.setText(PresetStore.getInstance(getContext()).getMessage(
				indexFromPos));

		builder.setTitle((indexFromPos + 1) + "");
		input.selectAll();
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString();

						PresetStore.getInstance(activity).setMessage(
								indexFromPos, text, true);
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The runnable runs at once when the dialog shows, without being posted; it forces
				// the soft keyboard open and focuses the field.
				new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(input,
								InputMethodManager.SHOW_FORCED);
						input.requestFocus();
					}
				}.run();
			}
		});

		dialog.show();
	}

	// removes the item and shifts the following ones up
	public static MNWidgetItemDragListViewVert.DeleteListener deleteListener = new MNWidgetItemDragListViewVert.DeleteListener() {

		// Uses only the source index and reports the delete as handled.
		@Override
		public boolean onDelete(int from, int to) {
			PresetStore.getInstance(activity).deleteAndShift(from);
			return true;
		}

	};

	/**
	 * Empties one slot in place, with no shifting, using the index held in the button's tag, then
	 * refreshes the list.
	 */
	public static View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int indexFromPos = (Integer) ((ImageView) v).getTag();

			PresetStore.getInstance(activity).clearMessage(indexFromPos);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void run() {
		adapter = new PresetAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Optional; called after OK has saved and reloaded, with 0 as the button argument.
	 */
	public DialogInterface.OnClickListener positiveListener;
	public ViewGroup dialogView;

	public PresetListDialog(Activity activity, SharedPreferences summarizer) {
		super(activity);

		// Writes the static field, so every dialog and static listener uses the latest activity.
		this.activity = activity;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = (ViewGroup) inflater
				.inflate(R.layout.mn_preset_list, null);
		listView = (MNWidgetItemDragListViewVert) dialogView
				.findViewById(android.R.id.list);
		listView
				.setOnItemClickListener(new ItemClickListener(
						this));

		listView.setOnCreateContextMenuListener(this);
		listView.setDragSwapListener(swapListener);
		listView.setDeleteListener(deleteListener, true);

		ColorDrawable divider = new ColorDrawable(Color.LTGRAY);
		listView.setDivider(divider);

		listView.setDividerHeight(1);
		listView.setGrabberControlId(R.id.drag_handler);

		TextView quickInfoText = (TextView) dialogView
				.findViewById(R.id.idTxtQuickInfo);
		quickInfoText.setText(R.string.info_preset_manage);

		setView(dialogView);

		// Removing any pending run first keeps at most one run of this dialog queued.
		handler.removeCallbacks(this);
		handler.post(this);
	}

	// for swapping indexes.
	public static MNWidgetItemDragListViewVert.SwapListener swapListener = new MNWidgetItemDragListViewVert.SwapListener() {
		// Receives the two slots exchanged by a drag and ignores equal positions.
		@Override
		public void onSwap(int from, int to) {
			if (from == to) {
				return;
			}
			PresetStore.getInstance(activity).swapMessages(from, to);
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int indexFromPos = info.position;

		// Only item id 1 acts: it empties the slot at the pressed position. Every id then passes
		// on to the superclass.
		switch (item.getItemId()) {
		case 1:
			PresetStore.getInstance(getContext()).clearMessage(indexFromPos);
			adapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void show() {
		// Both buttons are installed before super.show() creates the dialog.
		setButton(AlertDialog.BUTTON_POSITIVE,
				getContext().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dia, int which) {
						dia.dismiss();

						// Saves only after a change, writing all 20 slots under the keys load()
						// reads, then clears the flag.
						if (PresetStore.getInstance(activity).dirty) {

							PresetStore store = PresetStore
									.getInstance(activity);
							SharedPreferences.Editor edit = store.prefs.edit();
							for (int i = 0; i < store.getSize(); i++) {
								edit.putString("setting_preset_msg_"
										+ String.valueOf(i),
										store.messages[i]);
							}
							edit.commit();
							store.dirty = false;
						}

						// Reloading resets the order ids to identity and brings the store back in
						// line with preferences.
						PresetStore.getInstance(activity).load();

						if (positiveListener != null) {
							positiveListener.onClick(dia, 0);
						}
					};
				});

		setButton(AlertDialog.BUTTON_NEGATIVE,
				getContext().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dia, int which) {
						// Reloading from preferences drops every edit made since the last save.
						PresetStore.getInstance(activity).load();
					}
				});

		super.show();

		// stretch the enclosing layouts to full height
		ViewGroup vg = (ViewGroup) dialogView.getParent();
		vg.setPadding(MNHelpers.DisplayUtils.dpToPixels(getContext(), 4.0F, false), 0, 0, 0);
		// Walks up the parents, setting each height to MATCH_PARENT, and stops at the first view
		// that already has it or has no layout params.
		while (vg != null && vg.getLayoutParams() != null
				&& vg.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
			vg.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			vg = (ViewGroup) vg.getParent();
		}

		// hack to show this dialog top-bottom
		final Window w = getWindow();
		// Copies the current window attributes, then makes the window fill the screen in both
		// directions, centred vertically.
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER_VERTICAL;
		w.setAttributes(lp);

	}

}
