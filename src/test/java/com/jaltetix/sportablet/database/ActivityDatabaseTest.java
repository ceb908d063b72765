/*
 * Checks that activities stored from FIT, TCX and GPX files survive a commit and a fresh
 * ActivityDatabase: list order, loaded stats, edits, deletion, and the preference commands that
 * dump and import the database file. Each test starts from the three imports made in store().
 * reopen() runs after every change, so the assertions read what was persisted rather than the
 * object that made the change.
 */
package com.jaltetix.sportablet.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jaltetix.sportablet.TestFiles;
import com.jaltetix.sportablet.e.gpx.GpxTrackReader;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.workout.SessionAnalyzer;
import com.jaltetix.sportablet.workout.Workout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityDatabaseTest {
	/**
	 * Milliseconds in a day; the three imports are one DAY apart.
	 */
	private static final long DAY = 86400000L;
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityDatabase db;
	private ArrayList<Workout> list;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Imports a FIT run, a TCX ride a day later and a GPX walk two days later, as an import does. */
	@Before
	public void store() throws Exception {
		// The same first argument, 7, is later passed to hasFitActivity, together with these file
		// names.
		db = new ActivityDatabase(context);
		db.storeFitActivity(7, new FitActivity(TestFiles.fit(folder.newFile("run.fit"), 0, 5).getPath()), "run.fit");
		db.storeFitActivity(7, new TcxActivityReader(TestFiles.tcx(folder.newFile("ride.tcx"), 1).getPath()), "ride.tcx");
		db.storeFitActivity(7, new GpxTrackReader(TestFiles.gpx(folder.newFile("walk.gpx"), 2).getPath()), "walk.gpx");
		reopen();
	}

	/**
	 * Commits, then builds a new ActivityDatabase and reloads the list; the dumpdb and IDB
	 * commands set below take effect here.
	 */
	private void reopen() throws Exception {
		db.commit();
		db = new ActivityDatabase(context);
		list = db.listActivities();
	}

	@Test
	public void listsNewestFirstAndLoadsBackWithStats() throws Exception {
		assertEquals(3, list.size());
		// Newest first: the GPX walk, the TCX ride, then the FIT run, each with the data type its
		// reader stores.
		int[] types = {3, 0, 2};
		for (int i = 0; i < 3; i++) {
			Workout w = list.get(i);
			// i = 0 is the walk at START + 2 * DAY; i = 2 is the run at START.
			assertEquals(TestFiles.START + (2 - i) * DAY, w.startTime);
			assertEquals(types[i], w.dataType);
			SessionAnalyzer a = db.loadActivity(w.id, w.dataType);
			assertEquals(w.id, a.id);
			// The walk spans 40 s like the others, less the 10 s between its two segments, which
			// gives 30.
			assertEquals(i == 0 ? 30 : 40, a.duration, 0);
			assertEquals(140, a.maxHeartRate, 0);
		}
		assertEquals("Morning walk", list.get(0).title);
		assertEquals(1, list.get(1).getSport());
		assertEquals(120, db.loadActivity(list.get(2).id, 2).distance, 1e-3);
	}

	@Test
	public void renamesAndChangesSport() throws Exception {
		SessionAnalyzer a = db.loadActivity(list.get(2).id, 2);
		a.title = "Evening run";
		db.updateDescription(a);
		a.setSport(1);
		db.updateActivityType(a);
		SessionAnalyzer walk = db.loadActivity(list.get(0).id, 3);
		walk.title = "Lakeside";
		db.updateDescription(walk);
		reopen();
		assertEquals("Evening run", list.get(2).title);
		assertEquals(1, list.get(2).getSport());
		assertEquals("Lakeside", db.loadActivity(list.get(0).id, 3).title); // not the track's name
	}

	@Test
	public void deletedActivityStaysKnownUntilForgotten() throws Exception {
		db.deleteActivity(list.get(2));
		reopen();
		assertEquals(2, list.size());
		// an import asks this before storing a file again
		assertTrue(db.hasFitActivity(7, "run.fit"));
		assertEquals(false, db.hasFitActivity(8, "run.fit"));
		// Forgets deleted activities, so the deleted run's file is no longer known while the kept
		// walk's file still is.
		db.removeOrphans();
		assertEquals(false, db.hasFitActivity(7, "run.fit"));
		assertTrue(db.hasFitActivity(7, "walk.gpx"));
	}

	@Test
	public void dumpAndImportCommandsCopyTheDatabase() throws Exception {
		// Set before reopen() so the new ActivityDatabase runs it. It writes export.db to external
		// storage and clears the command.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("command", "dumpdb").commit();
		reopen();
		File dump = new File(Environment.getExternalStorageDirectory(), "export.db");
		// Renamed so the IDB command below finds it as import.db.
		assertTrue(dump.renameTo(new File(Environment.getExternalStorageDirectory(), "import.db")));
		assertEquals("", AppPreferences.getCommand(context));
		db.deleteActivity(list.get(0));
		reopen();
		assertEquals(2, list.size());
		// The leading space and the capitals still trigger the import, which brings back the row
		// deleted after the dump: 2 rows become 3.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("command", " IDB").commit();
		reopen();
		assertEquals(3, list.size());
	}
}
