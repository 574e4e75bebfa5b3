/*
 * Shows each goal as a row with its title and event count. Tapping a row gives that goal a new
 * "active_id_edit" number when it doesn't already hold the current one, then passes it to
 * MainActivity. When more than one goal exists, a delete icon opens a confirmation dialog.
 * Confirming deletes the goal from the database and the backing list, refreshes the adapter and
 * notifies MainActivity. The hosting activity must be a MainActivity, because several calls cast
 * it.
 */
package com.renrenix.listaseventossucesos.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenix.listaseventossucesos.MainActivity;
import com.renrenix.listaseventossucesos.R;
import com.renrenix.listaseventossucesos.UtilMethods;
import com.renrenix.listaseventossucesos.localdb.DbHandler;
import com.renrenix.listaseventossucesos.localdb.Goal;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<Goal> {
	private final Activity activity;
	private ArrayList<Goal> goals = new ArrayList<Goal>();
	private int width;
	LayoutInflater inflater;
	private Typeface typeface;
	private Typeface tf;
	private int selectedView = -1;
	String tag = "c.d.conseguirobjetivos";
	CustomAdapter adapter;
	SharedPreferences sp;

	DbHandler dbHandler;

	boolean connected = false;

	/**
	 * The same goals list is passed to ArrayAdapter and stored here, so removing from it in the
	 * dialog changes what the adapter displays.
	 */
	public CustomAdapter(Activity context, ArrayList<Goal> goals,
			DbHandler dbHandler) {
		super(context, R.layout.list_image_2, goals);

		this.activity = context;
		this.goals = goals;

		this.tf = UtilMethods.getDefaultTypeface(activity);
		this.typeface = tf;

		sp = UtilMethods.getDefaultSharedPrefecences(activity);
		this.dbHandler = dbHandler;
		adapter = this;
		connected = CallPhpServer.isOnline(activity);

	}

	/**
	 * Inflates a fresh row on every call and ignores convertView; a null entry or an out-of-range
	 * position (caught by the catch) yields a null row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;
		inflater = activity.getLayoutInflater();
		rowView = inflater.inflate(R.layout.list_image_2, null);

		try {
			if (goals.get(position) == null) {
				return null;
			}
		} catch (Exception e) {
			return null;

		}

		TextView tv_goal_name = (TextView) rowView.findViewById(R.id.tv_goal);
		tv_goal_name.setText(goals.get(position).title + "");
		tv_goal_name.setTypeface(tf);
		tv_goal_name.setShadowLayer(4, 1, 1, Color.BLACK);

		TextView tv_num_events = (TextView) rowView.findViewById(R.id.tv_events);
		// Zero is treated as "not stored", so the count falls back to the number of progress rows
		// in the database; a goal that really has no events repeats that query on every bind.
		int amount_events = goals.get(position).amount_events;
		if (amount_events == 0)
			amount_events = dbHandler.getProgress(goals.get(position)._id)
					.size();

		tv_num_events.setText(activity.getResources().getString(R.string.amount)
				+ " " + amount_events);
		tv_num_events.setShadowLayer(4, 1, 1, Color.BLACK);
		tv_num_events.setTypeface(tf);
		
		
		LinearLayout main_linear = (LinearLayout) rowView.findViewById(R.id.main_linear);
		main_linear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The counter defaults to 2. If the goal lacks the current value, the counter is
				// bumped and the goal takes the new value and is saved: with a counter of 5 and
				// goal.active 3, both become 6. A goal already holding the current value is passed
				// on unchanged.
				Goal goal = goals.get(position);
				//if not active we set edit goal
				if(goal.active!=sp.getInt("active_id_edit",2)){
					//we add new edit goal && set new goal as active
					sp.edit().putInt("active_id_edit", sp.getInt("active_id_edit",2)+1).commit();
					goal.active=sp.getInt("active_id_edit",2);
					dbHandler.updateGoal(goal);
					
				}
				((MainActivity)activity).setCurrentGoal(goal);
				
				
				
			}});

		rowView.findViewById(R.id.separator).setVisibility(View.GONE);

		RelativeLayout destroy_icon = (RelativeLayout) rowView
				.findViewById(R.id.destroy_icon);

		// With a single goal the icon is hidden, so the last remaining goal cannot be deleted from
		// this row.
		if (goals.size() > 1) {
			destroy_icon.setVisibility(View.VISIBLE);
			destroy_icon.setOnClickListener(new OnClickListener() {
				// The instance initializer fixes the goal at bind time, whereas the row click
				// above looks up goals.get(position) only when tapped.
				final Goal curr_goal;
				{
					curr_goal = goals.get(position);
				}

				public void onClick(View arg0) {

					showDialogConfirm(curr_goal);

				}

			});
			destroy_icon.setVisibility(View.VISIBLE);

		} else {
			destroy_icon.setVisibility(View.GONE);

		}

		return rowView;
	}

	/**
	 * Tapping outside the dialog cancels it; only the OK button deletes.
	 */
	public void showDialogConfirm(Goal curr_goal) {

		final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setCanceledOnTouchOutside(true);

		Typeface tf = UtilMethods.getDefaultTypeface(activity);

		TextView title = (TextView) dialog
				.findViewById(R.id.dialogTitleSettings);
		title.setTypeface(tf);
		((MainActivity) activity).check_color_title(title);

		TextView tv_body = (TextView) dialog.findViewById(R.id.tv_body);
		tv_body.setTypeface(tf);
		tv_body.setText(curr_goal.title + "");

		Button btn_ok = (Button) dialog.findViewById(R.id.dialogButtonOK);
		btn_ok.setTypeface(tf);
		((MainActivity) activity).check_button_color(btn_ok);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The order matters: database first, then the in-memory list, then the refresh,
				// and only then MainActivity hears of it, so it sees the list without the goal;
				// remove deletes the first element equal to curr_goal.
				dbHandler.deleteGoal(curr_goal);

				goals.remove(curr_goal);
				adapter.notifyDataSetChanged();
				((MainActivity) activity).deletedGoal(curr_goal);

				dialog.dismiss();
			}
		});

		Button btn_cancel = (Button) dialog
				.findViewById(R.id.dialogButtonCancel);
		btn_cancel.setTypeface(tf);
		((MainActivity) activity).check_button_color(btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}

		});

		ImageView close_dialog = (ImageView) dialog
				.findViewById(R.id.close_dialog);
		close_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception from dismissing is swallowed so the close icon cannot crash the
				// screen.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}

		});

		dialog.show();
	}

}
