/*
 * Lists goals as targets inside a dialog; tapping one calls MainActivity.save_shared and then
 * closes that dialog. The direction depends on whether a Progress was supplied: with one, that
 * progress's titles are copied into the chosen goal; without one, text stored under "shared_text"
 * is saved to it. Both constructors pass through initialize_class for the shared setup.
 */
package com.renrenix.listaseventossucesos.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.listaseventossucesos.MainActivity;
import com.renrenix.listaseventossucesos.R;
import com.renrenix.listaseventossucesos.UtilMethods;
import com.renrenix.listaseventossucesos.localdb.DbHandler;
import com.renrenix.listaseventossucesos.localdb.Goal;
import com.renrenix.listaseventossucesos.localdb.Progress;

import java.util.ArrayList;

public class CustomAdapterGoals extends ArrayAdapter<Goal> {
	private Activity activity;
	private ArrayList<Goal> goals = new ArrayList<Goal>();
	private int width;
	LayoutInflater inflater;
	private Typeface typeface;
	private Typeface tf;
	private int selectedView = -1;
	String tag = "c.d.conseguirobjetivos";
	CustomAdapterGoals adapter;
	SharedPreferences sp;
	Dialog dialog;
	boolean connected = false;

	Progress curr_progress = null;
	DbHandler dbHandler;

	/**
	 * Leaves curr_progress and dbHandler null, so every row click takes the "shared_text" branch.
	 */
	public CustomAdapterGoals(Activity context, ArrayList<Goal> goals2,
			Dialog dialog) {
		super(context, R.layout.list_image_2, goals2);
		initialize_class(context, goals2, dialog);

	}

	public CustomAdapterGoals(Activity context, ArrayList<Goal> goals2,
			Dialog dialog, Progress curr_progress, DbHandler dbHandler) {
		super(context, R.layout.list_image_2, goals2);
		// These are set before initialize_class, which does not touch either field.
		this.curr_progress = curr_progress;
		this.dbHandler = dbHandler;
		initialize_class(context, goals2, dialog);
	}

	public void initialize_class(Activity activity, ArrayList<Goal> goals2,
			Dialog dialog) {
		this.activity = activity;
		this.goals = goals2;
		this.tf = UtilMethods.getDefaultTypeface(activity);
		this.typeface = tf;
		sp = UtilMethods.getDefaultSharedPrefecences(activity);
		adapter = this;
		this.dialog = dialog;
		connected = CallPhpServer.isOnline(activity);

	}

	/**
	 * The row uses list_share even though the superclass was given list_image_2; a null entry or
	 * an out-of-range position returns the blank inflated row instead of null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;
		inflater = activity.getLayoutInflater();
		rowView = inflater.inflate(R.layout.list_share, null);

		try {
			if (goals.get(position) == null) {
				return rowView;
			}
		} catch (Exception e) {
			return rowView;
		}

		TextView tv_goal_name = (TextView) rowView.findViewById(R.id.tv_goal);
		tv_goal_name.setText(goals.get(position).title + "");
		tv_goal_name.setTypeface(tf);
		tv_goal_name.setShadowLayer(4, 1, 1, activity.getResources().getColor(R.color.blue2));

		View share_icon = rowView.findViewById(R.id.icon_lists);
		share_icon.setVisibility(View.VISIBLE);

		LinearLayout back = (LinearLayout) rowView
				.findViewById(R.id.text_container);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a progress, its title and title_main go to the tapped goal with the flag
				// false, followed by a toast. Without one, the "shared_text" preference (empty if
				// unset) is sent with an empty title_main and the flag true, and no toast is
				// shown.
				if (curr_progress != null) {
					//copy events from list to another list
					((MainActivity) activity).save_shared(curr_progress.title,
							goals.get(position), curr_progress.title_main,false);
					((MainActivity) activity).showToast(activity.getResources()
							.getString(R.string.copied_to_list));
				} else {
					//copy events from other list to current list 
					((MainActivity) activity).save_shared(
							sp.getString("shared_text", ""),
							goals.get(position), "",true);
				}

				// The dialog may be null when the caller passed none, so dismissing is optional.
				if (dialog != null)
					dialog.dismiss();

			}
		});

		rowView.findViewById(R.id.separator).setVisibility(View.GONE);

		return rowView;
	}

}
