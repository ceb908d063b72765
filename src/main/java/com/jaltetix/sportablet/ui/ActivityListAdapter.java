/*
 * Fills one row per workout. A WorkoutFormatter supplies the title, date, time, sport, distance,
 * duration, average speed, pace and track status, while unit labels come from Units.current. A
 * lock icon appears when the LastGroupFilter reports, from the workout's elapsedMillis, that the
 * workout belongs to another group. Rows are reused through convertView, and each view is looked
 * up by id and filled only when the layout contains it.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.prefs.LastGroupFilter;
import com.jaltetix.sportablet.series.Units;
import com.jaltetix.sportablet.workout.Workout;
import com.jaltetix.sportablet.workout.WorkoutFormatter;

import java.util.ArrayList;

public final class ActivityListAdapter extends ArrayAdapter
{
	private Context context;
	private LastGroupFilter lockChecker;
	private ArrayList items;

	public ActivityListAdapter(
            Context context_,
            ArrayList activityLogList,
            LastGroupFilter lockChecker_) {

    	super(context_, android.R.layout.activity_list_item, activityLogList);
    	context = context_;
        lockChecker = lockChecker_;
    	items = activityLogList;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a missing row is inflated. A recycled row is overwritten field by field below, and
		// it keeps its previous content when the item at this position is null.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.activity_list_row, null);
		}

		final Workout al = (Workout) items.get(position);

		if (al != null) {
            // One formatter per row turns the workout's raw values into display strings.
            final WorkoutFormatter fmt =  new WorkoutFormatter(al);

            ImageView locked = (ImageView) view.findViewById(R.id.locked);
            if(locked != null) {
                boolean isOtherGroup = lockChecker.isOtherGroup(al.elapsedMillis);
                // GONE rather than INVISIBLE, so rows without the lock give up its space.
                locked.setVisibility(isOtherGroup ? View.VISIBLE : View.GONE);
            }

			TextView t = (TextView) view.findViewById(R.id.event);
			if (t != null) {
				t.setText(fmt.getTitle());
			}

			t = (TextView) view.findViewById(R.id.date);
			if (t != null) {
				t.setText(fmt.getDateText());
			}

			t = (TextView) view.findViewById(R.id.time);
			if (t != null) {
				t.setText(fmt.getTimeText());
			}

			t = (TextView) view.findViewById(R.id.sport);
			if (t != null) {
				t.setText(fmt.getSportName());
			}

			t = (TextView) view.findViewById(R.id.distance);
			if (t != null) {
				t.setText(fmt.getDistanceText());
			}

			t = (TextView) view.findViewById(R.id.distanceUnit);
			if (t != null) {
				// Unit labels come from the current unit setting, not from the workout, so every
				// row shows the same units.
				t.setText(Units.current.getLongDistanceUnit());
			}

			t = (TextView) view.findViewById(R.id.duration);
			if (t != null) {
				t.setText(fmt.getDurationText());
			}

			t = (TextView) view.findViewById(R.id.avgSpeed);
			if (t != null) {
				t.setText(fmt.getAverageSpeedText());
			}

			t = (TextView) view.findViewById(R.id.avgSpeedUnit);
			if (t != null) {
				t.setText(Units.current.getSpeedUnit());
			}

			t = (TextView) view.findViewById(R.id.avgPace);
			if (t != null) {
				t.setText(fmt.getAveragePaceText());
			}

			t = (TextView) view.findViewById(R.id.avgPaceUnit);
			if (t != null) {
				t.setText(Units.current.getPaceUnit());
			}
            
			t = (TextView) view.findViewById(R.id.hasTrack);
			if (t != null) {
				t.setText(fmt.getTrackStatus());
			}
		}

		return view;
	}
}
