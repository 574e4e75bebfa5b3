/*
 * Adapter that turns a list of Progress records into ListView rows and lets the user edit, star,
 * move, delete, copy and share them. getView builds each row from the record and from the
 * "show_time" and "show_move" preferences. The row's click handlers change the records through
 * DbHandler, edit the same in-memory list, and then call notifyDataSetChanged so the rows are
 * rebuilt. A record whose _id is 0 is looked up in the database by permalink before any write. The
 * first element's last_written flag is set to 1 in the constructor and again after deletes.
 */
package com.renrenix.listaseventossucesos.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenix.listaseventossucesos.MainActivity;
import com.renrenix.listaseventossucesos.R;
import com.renrenix.listaseventossucesos.UtilMethods;
import com.renrenix.listaseventossucesos.localdb.DbHandler;
import com.renrenix.listaseventossucesos.localdb.Progress;

import java.util.ArrayList;

public class CustomAdapterProgress extends ArrayAdapter<Progress> {
	private final Activity activity;
	/**
	 * This is the same list object given to the superclass, so the in-place moves, deletes and
	 * inserts below are also seen by the base adapter's count.
	 */
	private ArrayList<Progress> progress = new ArrayList<>();

	private int selectedView = -1;
	private Typeface tf, tf_mono;
	private int width;

	LayoutInflater inflater;

	SharedPreferences sp;
	DbHandler dbHandler;
	/**
	 * The anonymous listeners call notifyDataSetChanged on the adapter through this
	 * self-reference.
	 */
	CustomAdapterProgress adapter;
	Progress curr_progress;
	String tag = "c.d.conseguirobjetivos";

	int curr_position = 0;
	String last_folder = "";
	boolean folder_written = false;
	boolean connected = false;

	public CustomAdapterProgress(Activity context, ArrayList<Progress> progress, DbHandler dbHandler) {
		super(context, R.layout.list_image, progress);
		this.activity = context;
		this.progress = progress;
		if (progress != null && progress.size() > 0) {
			// The head element is marked last_written = 1. delete_record sets this mark again on
			// whichever record becomes the new head.
			progress.get(0).last_written = 1;
		}
		tf = UtilMethods.getDefaultTypeface(context);
		tf_mono = UtilMethods.getMonoTypeface(context);
		sp = UtilMethods.getDefaultSharedPrefecences(context);
		this.dbHandler = dbHandler;
		this.adapter = this;
		curr_position = this.progress.size();
		Log.d(tag, "Size: " + curr_position);

		// Connectivity is checked once, when the adapter is built.
		this.connected = CallPhpServer.isOnline(activity);
	}

	Dialog dialog = null;

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		inflater = activity.getLayoutInflater();
		// A new row is inflated on every call; the recycled view passed in is ignored.
		View rowView = inflater.inflate(R.layout.list_image, null);

		// An out-of-range position or a null entry gets the bare inflated layout with no data
		// bound.
		try {
			if (progress.get(position) == null) {
				return rowView;
			}
		} catch (Exception e) {
			return rowView;
		}

		if (rowView.findViewById(R.id.folder_title) == null) {
			return rowView;
		}

		final TextView tv_folder = (TextView) rowView.findViewById(R.id.folder_title);
		((MainActivity) activity).check_color_title(tv_folder);

		TextView tvText = (TextView) rowView.findViewById(R.id.tv_goal);

		// String.valueOf turns a null title into the text "null", which the next check then maps
		// to an empty string.
		String final_text = String.valueOf(progress.get(position).title);
		if (final_text == null || final_text.equals("null")) {
			final_text = "";
		}

		tvText.setTypeface(tf);
		if (progress.get(position).done == 0) {
			tvText.setTextColor(Color.YELLOW);
		}
		// Text starting with "http" gets a link icon. The row shows at most 40 characters plus
		// "...", so a 60-character URL shows its first 40 characters followed by "...".
		if (final_text.startsWith("http")) {
			String title = final_text;
			if (final_text.length() > 40) {
				title = final_text.substring(0, 40) + "...";
			}
			((MainActivity) activity).check_color_iv((ImageView) rowView.findViewById(R.id.ico_link));
			rowView.findViewById(R.id.ico_link).setVisibility(View.VISIBLE);

			// the link icon opens the full url, the row shows the shortened text
			final String final_text2 = final_text;
			rowView.findViewById(R.id.ico_link).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String url = final_text2;

					// open url despite the protocol is http or https
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					activity.startActivity(i);
				}
			});
			final_text = title;
		}
	
		tvText.setText(final_text);

		TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
		String indice_text = progress.get(position).hour.replaceAll("\n", "");

		boolean change = false;

		// A folder header appears at row 0 and wherever the folder differs from the previous row's
		// folder. For folders A, A, B, headers appear at positions 0 and 2.
		if (position > 0) {
			if (!progress.get(position - 1).folder.equals(progress.get(position).folder)) {
				change = true;
			}
		}

		if (position == 0 || change == true) {
			if (sp.getBoolean("show_time", true)) {
				tv_folder.setText(progress.get(position).folder);
				tv_folder.setVisibility(View.VISIBLE);
			} else {
				// With show_time off, row 0 still keeps a visible blank header while later headers
				// are hidden.
				if (position == 0) {
					tv_folder.setText(" ");
					tv_folder.setVisibility(View.VISIBLE);
				}
				else {
					tv_folder.setVisibility(View.GONE);
				}
			}

		} else {
			tv_folder.setVisibility(View.GONE);
		}
		
		tv_date.setText(indice_text);
		tv_date.setTypeface(tf_mono);

		String title = String.valueOf(progress.get(position).title_main);
		// Unlike the detail text, the main title is compared with "null" without regard to case.
		if (title == null || title.toUpperCase().equals("NULL")) {
			title = "";
		}

		if (title.length() > 0) {
			final TextView tv_title = (TextView) rowView.findViewById(R.id.tv_title);
			tv_title.setTypeface(tf);

			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);

			((MainActivity) activity).check_color_title(tv_title);

			// "-" is the placeholder the edit dialog stores for an empty detail. In that case the
			// detail view is hidden and the title gets vertical padding instead.
			if (final_text.equals("-") || final_text.length() == 0) {
				int pad = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
				tvText.setVisibility(View.GONE);
				tv_title.setPadding(0, pad, 0, pad);
			}

		}

		// With show_time off, the date is hidden and the link icon and left container are
		// centered; otherwise they are aligned left and the date is shown.
		if (!sp.getBoolean("show_time", true)) {
			tv_date.setVisibility(View.GONE);
			
			if(rowView.findViewById(R.id.ico_link) != null) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)rowView.findViewById(R.id.ico_link).getLayoutParams();
				p.gravity = Gravity.CENTER;
				rowView.findViewById(R.id.ico_link).setLayoutParams(p);
			}
			
			if(rowView.findViewById(R.id.container_left) != null) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)rowView.findViewById(R.id.container_left).getLayoutParams();
				p.gravity = Gravity.CENTER;
				rowView.findViewById(R.id.container_left).setLayoutParams(p);
			}
		}
		else {
			
			if(rowView.findViewById(R.id.ico_link) != null) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)rowView.findViewById(R.id.ico_link).getLayoutParams();
				p.gravity = Gravity.LEFT;
				rowView.findViewById(R.id.ico_link).setLayoutParams(p);
				tv_date.setVisibility(View.VISIBLE);
			}
			
			if(rowView.findViewById(R.id.container_left) != null) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)rowView.findViewById(R.id.container_left).getLayoutParams();
				p.gravity = Gravity.LEFT;
				rowView.findViewById(R.id.container_left).setLayoutParams(p);
			}
		}

		LinearLayout ll_move = (LinearLayout) rowView.findViewById(R.id.layout_move);
		int arrow_w = activity.getResources().getDimensionPixelOffset(R.dimen.arrows);

		// show_move defaults to false. The arrows and delete icon are then hidden and the text's
		// right margin is cleared; otherwise the margin reserves the arrow width.
		if (!sp.getBoolean("show_move", false)) {
			ll_move.setVisibility(View.GONE);

			LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.layout_text);
			if (ll != null) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				ll.setLayoutParams(params);
			}

			rowView.findViewById(R.id.icon_destroy).setVisibility(View.GONE);
		}

		else {
			
			LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.layout_text);
			if (ll != null) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
				params.setMargins(0, 0, arrow_w, 0);
				ll.setLayoutParams(params);
			}
			
			rowView.findViewById(R.id.icon_destroy).setVisibility(View.VISIBLE);

			rowView.findViewById(R.id.icon_destroy).setOnClickListener(new View.OnClickListener() {

				// The position is captured when the row is bound. Every move or delete calls
				// notifyDataSetChanged, which rebuilds the rows, so the captured index matches the
				// current list.
				final int curr_pos = position;

				@Override
				public void onClick(View v) {

					Progress progre = progress.get(curr_pos);
					delete_record(progre, curr_pos);
				}

			});

			ll_move.setVisibility(View.VISIBLE);

			ImageView iv_up = (ImageView) rowView.findViewById(R.id.move_up);
			ImageView iv_down = (ImageView) rowView.findViewById(R.id.move_down);

			// The first row has no up arrow and the last row has no down arrow, so curr_position -
			// 1 and curr_position + 1 below stay in range.
			if (position == 0) {
				iv_up.setVisibility(View.GONE);
			} else {

				iv_up.setOnClickListener(new View.OnClickListener() {

					int curr_position = position;

					@Override
					public void onClick(View arg0) {

						curr_progress = progress.get(curr_position);

						// An _id of 0 means the record's database id is not loaded yet, so it is
						// fetched by permalink before switchPositions. Moving up also copies
						// last_written; moving down copies only the _id.
						if (curr_progress._id == 0) {
							Progress pr = dbHandler.getProgress(curr_progress.permalink);
							curr_progress._id = pr._id;
							curr_progress.last_written = pr.last_written;
						}

						Progress prev_progre = progress.get(curr_position - 1);
						if (prev_progre._id == 0) {
							Progress pr = dbHandler.getProgress(prev_progre.permalink);
							prev_progre._id = pr._id;
							prev_progre.last_written = pr.last_written;
						}

						// The database swap happens first, then the list swap. For [a, b, c],
						// moving c up removes index 2 and inserts it at 1, giving [a, c, b].
						dbHandler.switchPositions(curr_progress, prev_progre);

						progress.remove(curr_position);
						progress.add(curr_position - 1, curr_progress);

						adapter.notifyDataSetChanged();

					}
				});
			}

			if (position == progress.size() - 1) {
				iv_down.setVisibility(View.GONE);
			} else {
				iv_down.setOnClickListener(new View.OnClickListener() {

					int curr_position = position;

					@Override
					public void onClick(View arg0) {

						curr_progress = progress.get(curr_position);

						if (curr_progress._id == 0) {
							Progress pr = dbHandler.getProgress(curr_progress.permalink);
							curr_progress._id = pr._id;
						}

						Progress next_progre = progress.get(curr_position + 1);
						if (next_progre._id == 0) {
							Progress pr = dbHandler.getProgress(next_progre.permalink);
							next_progre._id = pr._id;
						}

						dbHandler.switchPositions(curr_progress, next_progre);

						progress.remove(curr_position);
						progress.add(curr_position + 1, curr_progress);

						adapter.notifyDataSetChanged();

					}
				});
			}

		}

		// The last row hides its separator line.
		if (position == progress.size() - 1) {
			last_folder = "";
			rowView.findViewById(R.id.separator).setVisibility(View.GONE);
		}

		// The text block, the date and the folder header all share the same tap and long-tap
		// handlers.
		add_click_listeners((LinearLayout) rowView.findViewById(R.id.text_container), position);
		add_click_listeners(tv_date, position);

		add_click_listeners(tv_folder, position);

		return rowView;
	}

	
	
	/**
	 * Each listener captures the record at bind time. A tap stores it in curr_progress and opens
	 * the edit dialog. A long tap copies the record's text to the clipboard and returns true,
	 * which consumes the event so no normal click follows.
	 */
	public void add_click_listeners(final View v, final int position) {

		v.setOnClickListener(new View.OnClickListener() {
			int curr_position = position;

			Progress clicked_progress = progress.get(position);

			@Override
			public void onClick(final View view) {
				curr_progress = clicked_progress;
				showDialogEditProgress(curr_progress, curr_position);

			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {

			Progress clicked_progress = progress.get(position);

			@Override
			public boolean onLongClick(View v) {
				copy_clip(clicked_progress.title_main, clicked_progress.title);
				return true;
			}
		});

	}

	/**
	 * Replaces the list field that getView and the row handlers read.
	 */
	public void setList(ArrayList<Progress> progress) {
		this.progress = progress;
	}

	/**
	 * Any edit dialog still showing is dismissed first, so the dialog field refers to a single
	 * open dialog.
	 */
	public void showDialogEditProgress(final Progress curr_progress, final int curr_position) {

		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e1) {

		}
		dialog = new Dialog(activity, R.style.FullHeightDialog);

		dialog.setContentView(R.layout.dialog_add_progress);
		dialog.setCanceledOnTouchOutside(true);

		Typeface tf = UtilMethods.getDefaultTypeface(activity);
		final TextView tv = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
		((MainActivity) activity).check_color_title(tv);

		tv.setTypeface(tf);
		tv.setText(activity.getResources().getString(R.string.edit_progress));

		final EditText input_text = (EditText) dialog.findViewById(R.id.editTextBody);
		input_text.setTypeface(tf);

		// A "-" placeholder or a null detail is shown as an empty field.
		String text = curr_progress.title;
		if (text == null || text.equals("-")) {
			text = "";
		}

		input_text.setText(String.valueOf(text));

		final EditText input_title = (EditText) dialog.findViewById(R.id.event_title);
		input_title.setTypeface(tf);
		input_title.setVisibility(View.VISIBLE);

		String title_main = curr_progress.title_main;
		if (title_main == null || title_main.equals("null")) {
			title_main = "";
		}

		input_title.setText(String.valueOf(title_main));

		final ImageView btnok = (ImageView) dialog.findViewById(R.id.dialogButtonOK);
		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = String.valueOf(input_text.getText().toString());
				String title2 = String.valueOf(input_title.getText().toString());
				// An empty detail is saved as "-", which getView and copy_clip treat as empty.
				if (title.length() == 0) {
					title = "-";
				}

				if (title2 == null || title2.equals("null")) {
					title2 = "";
				}

				// The id and date are loaded from the database by permalink before the update, so
				// it targets the stored record.
				if (curr_progress._id == 0) {
					Progress pr = dbHandler.getProgress(curr_progress.permalink);
					curr_progress._id = pr._id;
					curr_progress.date = pr.date;
				}

				curr_progress.title = title;
				curr_progress.title_main = title2;

				dbHandler.updateProgress(curr_progress);
				last_folder = "";
				adapter.notifyDataSetChanged();

				try {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} catch (Exception er) {

				}
				// Dismissing also runs the dismiss listener below, which hides the keyboard a
				// second time.
				dialog.dismiss();
				((MainActivity) activity).show_inters();

			}
		});

		dialog.findViewById(R.id.copy_clip).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = ((EditText) dialog.findViewById(R.id.event_title)).getText().toString();
				String detail = ((EditText) dialog.findViewById(R.id.editTextBody)).getText().toString();

				copy_clip(title, detail);

			}
		});

		dialog.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = ((EditText) dialog.findViewById(R.id.event_title)).getText().toString();
				String detail = ((EditText) dialog.findViewById(R.id.editTextBody)).getText().toString();

				share_data(activity, title, detail);

			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				try {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input_text.getWindowToken(), 0);
				} catch (Exception er) {

				}

			}
		});

		final ImageView delete = (ImageView) dialog.findViewById(R.id.delete_record);
		delete.setVisibility(View.VISIBLE);

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				delete_record(curr_progress, curr_position);
				dialog.dismiss();

			}
		});

		final ImageView starred = (ImageView) dialog.findViewById(R.id.starred);
		starred.setVisibility(View.VISIBLE);
		starred.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The star toggles done between 0 and 1 and swaps the icon to match. getView shows
				// rows with done 0 in yellow.
				if (curr_progress.done == 0) {
					curr_progress.done = 1;
					starred.setImageDrawable(activity.getResources().getDrawable(R.drawable.star2));
				} else {
					curr_progress.done = 0;
					starred.setImageDrawable(activity.getResources().getDrawable(R.drawable.star));
				}
				if (curr_progress._id == 0) {
					Progress pr = dbHandler.getProgress(curr_progress.permalink);
					curr_progress._id = pr._id;
					curr_progress.last_written = pr.last_written;

				} else {
					// When the record's id is already known and it sits at position 0,
					// last_written is reset to 0 before the update is saved.
					if (curr_position == 0) {
						curr_progress.last_written = 0;
					}
				}

				dbHandler.updateProgress(curr_progress);

				adapter.notifyDataSetChanged();

			}
		});

		if (curr_progress.done == 0) {
			starred.setImageDrawable(activity.getResources().getDrawable(R.drawable.star));
		} else {
			starred.setImageDrawable(activity.getResources().getDrawable(R.drawable.star2));
		}

		// The forward button is shown only when getGoalsNotCurrent returns other goals. It opens a
		// chooser built with CustomAdapterGoals, which is given the chooser dialog and the current
		// record.
		final ArrayList goals = dbHandler.getGoalsNotCurrent(curr_progress.goal_id);
		if (goals.size() > 0) {

			dialog.findViewById(R.id.forward).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// This local dialog shadows the field, so opening the chooser leaves the edit
					// dialog stored in the field untouched.
					final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);

					dialog.setContentView(R.layout.dialog_choose_list);
					dialog.setCanceledOnTouchOutside(true);

					Typeface tf = UtilMethods.getDefaultTypeface(activity);

					final TextView tv = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
					tv.setText(activity.getResources().getString(R.string.select_copy));
					tv.setTypeface(tf);

					((MainActivity) activity).check_color_title(tv);

					ListView list = (ListView) dialog.findViewById(R.id.list_choose);

					CustomAdapterGoals adapt = new CustomAdapterGoals(activity, goals, dialog, curr_progress, dbHandler);

					list.setAdapter(adapt);

					ImageView close = (ImageView) dialog.findViewById(R.id.close_dialog);
					close.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {
								dialog.dismiss();
							} catch (Exception e1) {
							}

						}
					});

					dialog.show();
				}
			});
		} else {
			dialog.findViewById(R.id.forward).setVisibility(View.GONE);
		}

		final ImageView close = (ImageView) dialog.findViewById(R.id.close_dialog);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {

					dialog.dismiss();
					((MainActivity) activity).show_inters();
				} catch (Exception e1) {
				}

			}
		});

		((MainActivity) activity).check_button_color2(dialog.findViewById(R.id.forward));
		((MainActivity) activity).check_button_color2(dialog.findViewById(R.id.starred));
		((MainActivity) activity).check_button_color2(dialog.findViewById(R.id.copy_clip));
		((MainActivity) activity).check_button_color2(dialog.findViewById(R.id.btn_share));
		((MainActivity) activity).check_button_color2(btnok);

		dialog.show();

	}

	/**
	 * New records go to the head of the list; last_written is not changed here.
	 */
	public void addToList(Progress progre) {
		progress.add(0, progre);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A head record marked last_written 1 is cleared to 0 before deletion. If its _id is 0, the id
	 * and last_written are reloaded from the database first. After removal, a deleted head hands
	 * the mark to the new head. A deleted non-head row still marked 1 causes the list to be
	 * reloaded from the database for its goal, and the new head is marked.
	 */
	public void delete_record(Progress progre, int position) {
		// DELETE
		if (progre != null) {
			if (position == 0 && progre.last_written == 1) {
				progre.last_written = 0;
			}
			if (progre._id == 0) {
				Progress pr = dbHandler.getProgress(progre.permalink);
				progre._id = pr._id;
				progre.last_written = pr.last_written;
			}

			dbHandler.deleteProgress(progre);
			// The in-memory list is changed and refreshed only if it still holds the record; the
			// database delete has already run either way.
			if (progress.contains(progre)) {
				progress.remove(progre);
				if (position == 0) {
					if (progress.size() > 0) {
						progress.get(0).last_written = 1;
					}
				} else {
					if (progre.last_written == 1) {

						progress.clear();
						progress.addAll(dbHandler.getProgress(progre.goal_id));

						if (progress.size() > 0) {
							progress.get(0).last_written = 1;
						}

					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds the text "title - detail", with a null or "-" detail treated as empty. For example,
	 * "Trip" with "-" gives "Trip - ".
	 */
	public void copy_clip(String title, String detail) {
		if (detail == null || detail.equals("-")) {
			detail = "";
		}
		String text = title + " - " + detail;

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(clip);

		Toast.makeText(activity, activity.getResources().getString(R.string.copied_to_cb), Toast.LENGTH_LONG).show();

	}

	/**
	 * Sends "title - detail" as plain text through the system chooser. Unlike copy_clip, the
	 * detail is used as given.
	 */
	public void share_data(Activity activity, String title, String detail) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, title + " - " + detail);
		sendIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(sendIntent, null));
	}

}
