/*
 * Declares two callbacks: one receives a lap list, the other trackpoint samples.
 */
package com.jaltetix.sportablet.fitreader;

import com.jaltetix.sportablet.course.LapList;

import java.util.ArrayList;

public interface DataSink
{
	public void onLaps(LapList lapList);

	public void onTrackpoints(ArrayList samples);
}
