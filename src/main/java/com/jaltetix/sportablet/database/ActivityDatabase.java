package com.jaltetix.sportablet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.widget.Toast;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.Packet;
import com.jaltetix.packet.value.Element;
import com.jaltetix.packet.value.TrackBuilder;
import com.jaltetix.packet.value.TrackPointValues;
import com.jaltetix.packet.value.TrackSource;
import com.jaltetix.packet.value.Values;
import com.jaltetix.packet.value.Writable;
import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.prefs.GroupEntry;
import com.jaltetix.sportablet.transfer.AbortException;
import com.jaltetix.sportablet.course.LapList;
import com.jaltetix.sportablet.fitreader.DataSink;
import com.jaltetix.sportablet.fitreader.FitActivity;
import com.jaltetix.sportablet.e.garmin.ActivityFile;
import com.jaltetix.sportablet.e.garmin.ActivityParser;
import com.jaltetix.sportablet.e.gpx.GpxTrackReader;
import com.jaltetix.sportablet.tcx.TcxActivityReader;
import com.jaltetix.sportablet.upload.Exporter;
import com.jaltetix.sportablet.upload.FitFile;
import com.jaltetix.sportablet.upload.GpxFile;
import com.jaltetix.sportablet.upload.GpxFitExporter;
import com.jaltetix.sportablet.upload.GpxListExporter;
import com.jaltetix.sportablet.upload.GpxXmlExporter;
import com.jaltetix.sportablet.upload.TcxExporter;
import com.jaltetix.sportablet.upload.TcxFile;
import com.jaltetix.sportablet.workout.DeviceInfo;
import com.jaltetix.sportablet.workout.SessionAnalyzer;
import com.jaltetix.sportablet.workout.Workout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Data access facade for the activity log.
 * 
 */
public class ActivityDatabase{

	/**
	 * Instantiates a new activity database.
	 * 
	 * @param ctx the android Context
	 * 
 	 * @throws IOException on database file access error
	 */
	public ActivityDatabase(Context ctx) throws IOException{
		super();
		// Upgrade steps below run in ascending order and are cumulative: a database at version 14
		// runs every block, one at 18 runs only the blocks for 19 and 20. Each block must leave
		// the schema as the next block expects it.
		int version = ctx.getResources().getInteger(R.string.databaseVersion);
		helper = new AppDatabase(ctx,"sportablet.db",version);
		helper.syncDatabaseFile();
		if(helper.wasUpgraded()){
			int oldVersion = helper.getOldVersion();
			if(oldVersion < 15){
				Toast toast = Toast.makeText(ctx, "updating db", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER_VERTICAL, 100, 0);
				toast.show(); 	
				String upgrade = ctx.getResources().getString(R.string.q14To15a);
				helper.execute(upgrade);
			}
			if(oldVersion < 16)	{
				Toast toast = Toast.makeText(ctx, "updating db", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER_VERTICAL, 100, 0);
				toast.show(); 	
				String create = ctx.getResources().getString(R.string.q15To16a);
				helper.execute(create);
				String upgrade = ctx.getResources().getString(R.string.q15To16b);
				helper.execute(upgrade);
			}
			if(oldVersion < 17)	{
				Toast toast = Toast.makeText(ctx, "updating db", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER_VERTICAL, 100, 0);
				toast.show(); 	
				String create = ctx.getResources().getString(R.string.q16To17a);
				helper.execute(create);
			}
			// Any failure in this step is logged and ignored, so a database that already has the
			// AntKey table continues upgrading instead of aborting the constructor.
			if(oldVersion < 19)	{
				try{
					Toast toast = Toast.makeText(ctx, "updating db", Toast.LENGTH_SHORT); 
					toast.setGravity(Gravity.CENTER_VERTICAL, 100, 0);
					toast.show(); 	
					String create = ctx.getResources().getString(R.string.q17To19a);
					helper.execute(create);
				}catch(Exception e){
					AppLog.warn("ant key table already there");
				}
			}
			if(oldVersion < 20)	{
				Toast toast = Toast.makeText(ctx, "updating db", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER_VERTICAL, 100, 0);
				toast.show(); 	
				String a = ctx.getResources().getString(R.string.q19To20a);
				helper.execute(a);
				String b = ctx.getResources().getString(R.string.q19To20b);
				helper.execute(b);
				String c = ctx.getResources().getString(R.string.q19To20c);
				helper.execute(c);
				String d = ctx.getResources().getString(R.string.q19To20d);
				helper.execute(d);
			}
		}
		// A transaction is opened for the whole life of this object, so every write until commit()
		// or rollback() is part of it. Callers must end with exactly one of those two, or the
		// changes are not made durable and the helper stays open.
		helper.beginTx();
	}	

	private long insertLap(Values lap,long runId){
		ContentValues values = new ContentValues();
		values.put("runID",runId);
	
		values.put("blob",lap.getBytes());
		long id = helper.insertRow("GarminUsbLap",values);
		return id;
	}

	private static Writable findRun(Element element,LinkedList list){
		Writable run = null;
		short id = element.getId();
		for(Iterator it = list.iterator();it.hasNext();){
			Writable next = (Writable)it.next();
			if(next.getLength() == id){
				return next;
			}
		}
		return run;
	}
	
	// ***********************
	// *** LOADING ***
	// ***********************
	
	private SessionAnalyzer loadFitActivity(int id) throws AbortException, IOException, ParseException, XmlPullParserException{
		FitActivity a = null;
		try{
			a = new FitActivity();
			fillActivity(id,a);
			fillFitBlob(a.elapsedMillis,a);
		}finally{
			closeCursor();
		}
		return a;
	}

	private DeviceInfo loadDevice(String query){
		// expects a query on "GarminUsbRun join GarminDevice"
		DeviceInfo res = null;
		try{
			cursor = helper.query(query);
			cursor.moveToFirst();
			res = new DeviceInfo();
			res.unitId = cursor.getLong(0);
			res.productId = cursor.getInt(1);
			res.softwareVersion = cursor.getShort(2);
			String lines = cursor.getString(3);
			res.setText(lines);
		}finally{
			closeCursor();
		}
		return res;
	}
	
	/**
	 * Reads serialized objects until the first one that is not a byte array; each byte array is
	 * decoded as a track point of the given record type. A stream without such a terminator fails
	 * with an exception from readObject.
	 */
	private static ArrayList deserializeTracks(short recordType,byte[] storedTracks) throws IOException,ClassNotFoundException	{
		ArrayList list = new ArrayList();
		ByteArrayInputStream bais = new ByteArrayInputStream(storedTracks);
		ObjectInputStream ois = new ObjectInputStream(bais);
		boolean done = false;
		while(done == false){
			Object obj = null;
			obj = ois.readObject();		
			if(obj instanceof byte[]){
				byte[] raw = (byte[])obj;
				TrackPointValues track = Packet.createTrackpoint(raw,recordType);
				list.add(track);
			}else{
				done = true;
			}
		}
		ois.close();
		return list;
	}

	private void fillActivity(int activityId,Workout workout) {
		try{
			boolean hasTrackData = true;
			// The id is an int, so concatenating it into the SQL cannot change the shape of the
			// query.
			String where = " where ID = "+activityId;
			String sql = "select ID, runID, epochTimestamp," +
					" description, uploadSession, dataType, activityType, distance, duration, maxSpeed," +
					" calories, avgHR, maxHR, avgCadence, hasTrackData" +
					" from Activity"+where;
			cursor = helper.query(sql);
			cursor.moveToFirst();
			workout.id =  cursor.getInt(0);
			// runID is read with getInt, so values beyond the int range would be truncated when
			// they are stored in the long field.
			workout.elapsedMillis =  cursor.getInt(1);
			workout.startTime =  cursor.getLong(2);
			workout.title = cursor.getString(3);
			workout.uploadSession = cursor.getInt(4);
			workout.dataType  = cursor.getInt(5);
			workout.setSport( cursor.getInt(6));
			workout.distance = cursor.getDouble(7);
			workout.duration = cursor.getDouble(8);
			workout.maxSpeed = cursor.getDouble(9);
			workout.energy = cursor.getDouble(10);
			workout.avgHeartRate  = cursor.getDouble(11);
			workout.maxHeartRate = cursor.getDouble(12);
			workout.avgCadence = cursor.getDouble(13);
			// A zero column always means no track; a non-zero column takes the local flag, which
			// is always true here.
			workout.hasTrack = cursor.getShort(14) == 0 ? false : hasTrackData;
		}finally{
			closeCursor();
		}
	}
	
	private void fillFitBlob(long elapsedMillis,ActivityParser parser) throws AbortException, IOException, ParseException, XmlPullParserException{
		try{
			// mi passo la parte fit dal db
			String sql = "select blob from GarminFitActivity where ID = "+elapsedMillis;
			cursor = helper.query(sql);
			cursor.moveToFirst();
			byte[] raw = cursor.getBlob(0);
			parser.parse(raw);	
		}finally{
			closeCursor();
		}	
	}

	private void fillTracks(long elapsedMillis,boolean hasTrackData,DataSink sink) throws IOException, ClassNotFoundException{
		LapList laps = loadLaps(elapsedMillis);
		sink.onLaps(laps);
		if(hasTrackData){
			
			ArrayList tracks = loadTracks(elapsedMillis);
			if(tracks != null){
				// Only tracks whose points are TrackSource are rebuilt. A single ready point is
				// enough to switch to the rebuilt list.
				if(tracks.size() != 0 && tracks.get(0) instanceof TrackSource){
					int incompleteCount = 0;
					for(Iterator iT = tracks.iterator();iT.hasNext();){
						TrackPointValues values = (TrackPointValues)iT.next();
						TrackSource ts = (TrackSource)values;
						if(ts.isReady()){
							++incompleteCount;
							break;
						}
					}
					boolean incomplete = incompleteCount > 0;
					if(incomplete){
						ArrayList newTracks = new ArrayList();
						int max = tracks.size();
						for(int index = 0;index<max;++index){
							TrackPointValues values = (TrackPointValues)tracks.get(index);
							newTracks.add(values);
							TrackSource ts = (TrackSource)values;
							// After each ready point, its current value and the next point's
							// current value are inserted. The last point is excluded so that index
							// + 1 stays in range.
							if(ts.isReady() && index < max-1){
								values = ts.getCurrent();
								newTracks.add(values);
								TrackSource ts2 = (TrackSource)tracks.get(index+1);
								values = ts2.getCurrent();
								newTracks.add(values);
							}
						}
						tracks = newTracks;
					}
				}
				sink.onTrackpoints(tracks);
			}
		}
	}
	
	/**
	 * Returns true when a run with this device and start time already exists. The cursor is closed
	 * on both branches.
	 */
	private boolean hasUsbRun(long deviceId,long epochTimestamp){
		boolean res = true;
		String query = "select ID from GarminUsbRun where deviceID ="+deviceId+" AND epochTimestamp = "+epochTimestamp;
		cursor = helper.query(query);
		boolean ok = cursor.moveToFirst();
		if(ok == false){
			res = false;
			closeCursor();
		}else{
			closeCursor();
		}
		return res;
	}
	
	private SessionAnalyzer loadTcxActivity(int id) throws AbortException, IOException, ParseException, XmlPullParserException {
		TcxActivityReader a = null;
		try{
			a = new TcxActivityReader();
			fillActivity(id,a);
			fillFitBlob(a.elapsedMillis,a);
		}finally{
			closeCursor();
		}
		return a;
	}
	
	private LapList loadLaps(long runID){
		LapList res = null;
		try{
			// The lap record type stored with the run decides how each lap blob is decoded, so it
			// is read before the laps.
			String lapsQuery = "select lapRecordType from GarminUsbRun where ID = "+runID;
			cursor = helper.query(lapsQuery);
			cursor.moveToFirst();
			short lapRecordType = cursor.getShort(0);
			closeCursor();
			res = new LapList();
			// Laps are returned in insertion order, which matches their order within the run.
			String query = "select blob from GarminUsbLap where runID = "+runID+" order by ID asc";
			cursor = helper.query(query);
			boolean hasNext = cursor.moveToFirst();
			while(hasNext){		
				byte[] raw = cursor.getBlob(0);
				Values v = Packet.createLap(raw,lapRecordType);
				res.add(v);
				hasNext = cursor.moveToNext();
			}
		}finally{
			closeCursor();
		}
		return res;
	}
	
	private SessionAnalyzer loadGpxActivity(int id) throws AbortException, IOException, ParseException, XmlPullParserException {
		GpxTrackReader a = null;
		try{
			a = new GpxTrackReader();
			fillActivity(id,a);
			fillFitBlob(a.elapsedMillis,a);
		}finally{
			closeCursor();
		}
		return a;
	}
	
	private ArrayList loadTracks(long runID) throws IOException, ClassNotFoundException{
		ArrayList res = null;
		try{
			String query = "select runID, recordType, trackPointRecordType, blob, pointsBlob from GarminUsbTrack where runID = "+runID;
			cursor = helper.query(query);
			boolean hasNext = cursor.moveToFirst();
			// Only the first track row for the run is used.
			if(hasNext){						
				short trackpointRecordType = cursor.getShort(2);
				byte[] storedTracks = cursor.getBlob(4);
				res = deserializeTracks(trackpointRecordType,storedTracks);
			}
		}finally{
			closeCursor();
		}
		return res;
	}
	
	private void insertActivity(Workout activity){
		ContentValues values = new ContentValues();
		values.put("runID",activity.elapsedMillis);
		values.put("epochTimestamp", activity.startTime);
		values.put("description",activity.title);
		values.put("uploadSession",activity.uploadSession);
		values.put("dataType",activity.dataType);
		values.put("activityType",activity.getSport());
		values.put("distance",activity.distance);
		values.put("duration",activity.duration);
		values.put("maxSpeed",activity.maxSpeed);
		values.put("calories",activity.energy);
		values.put("avgHR",activity.avgHeartRate);
		values.put("maxHR",activity.maxHeartRate);
		values.put("avgCadence",activity.avgCadence);
		values.put("hasTrackData",activity.hasTrack);
		helper.insertRow("Activity",values);
	}

	private void attachDevice(Workout a){
		long runID = a.elapsedMillis;
		String sqlDevice = "select unitID, productId, swVersion, description" +
		" from GarminUsbRun join GarminDevice on GarminUsbRun.deviceID = GarminDevice.unitID" +
		" where GarminUsbRun.ID = "+runID;
		DeviceInfo device = loadDevice(sqlDevice);
		a.device = device;
	}

	/**
	 * Save runs to the log
	 * 
	 * @param list the list with the run headers
	 * @param laps the list with the laps
	 * @param deviceUnitID the id of the Usb device the run comes from
	 * @param recordType the type of run record
	 * @param lapRecordType the type of lap record
	 * 
	 * @return the number of saved runs
	 */
	public final int saveRuns(LinkedList list, LapList laps, long deviceUnitID,short recordType,short lapRecordType){
		int savedNum = 0;
		for(Iterator it = list.iterator();it.hasNext();){
			Writable element = (Writable)it.next();
			int firstLap = element.getOffset();
			int lastLap = element.getId();
			Values v = laps.findByIndex(firstLap);
			if(v == null){
				AppLog.debug("run with invalid lap, skipped; track: "+element.getLength());
			}else{
				long epochTime = v.getTicks();
				// The first lap's start time together with the device id identifies a run, so a
				// run downloaded twice is stored only once and is not counted in the result.
				boolean hasRun = hasUsbRun(deviceUnitID,epochTime);
				if(!hasRun){
					ContentValues values = new ContentValues();
					values.put("deviceID",deviceUnitID);
					values.put("recordType",recordType);
					values.put("lapRecordType",lapRecordType);
					values.put("epochTimestamp",epochTime);
					values.put("blob",element.getBytes());
					long runID = helper.insertRow("GarminUsbRun",values);
					// The run header receives its new row id so that tracks stored later for this
					// run can be tied to it through getTime().
					element.setTimestamp(runID);
					Workout activity = new Workout();
					activity.elapsedMillis = runID;
					activity.startTime = epochTime;
					activity.dataType = 1;
					activity.setSport(element.getType() == 2 ? 3 : element.getType()); // the watch's "other" is 3 here
					activity.hasTrack = (element.getLength() != -1);
					activity.distance = 0;
					// Positive infinity marks "no value yet"; it stays in the row when no lap
					// supplies a value for that field.
					activity.maxSpeed = Double.POSITIVE_INFINITY;
					activity.energy = 0;
					activity.avgHeartRate = Double.POSITIVE_INFINITY;
					activity.maxHeartRate = Double.POSITIVE_INFINITY;
					activity.avgCadence = Double.POSITIVE_INFINITY;

					float primaryWeight = 0;
					float primary = 0;
					float secondaryWeight = 0;
					float secondary = 0;
					// Lap indexes are inclusive on both ends. Laps that cannot be found are
					// skipped without affecting the totals.
					for(int curLap = firstLap;curLap<=lastLap;++curLap){
						Values val = laps.findByIndex(curLap);
						if(val != null){
							insertLap(val,runID);
							activity.distance += val.getSpeed();
							double lapDur = val.getDistance();
							activity.duration += lapDur;
							if(val.isValid()){
								double max = val.getCadence();
								if(activity.maxSpeed == Double.POSITIVE_INFINITY || activity.maxSpeed < max){
									activity.maxSpeed = max;
								}
							}
							activity.energy += val.getHeartRate();
							if(val.isPaused()){
								double lapMaxHeartRate = val.getPower();
								if(activity.maxHeartRate == Double.POSITIVE_INFINITY || activity.maxHeartRate < lapMaxHeartRate){
									activity.maxHeartRate = lapMaxHeartRate;
								}
							}
							if(val.isAutoLap()){
								double lapCadence = val.getAltitude();
								// A duration-weighted mean: laps of 600 and 300 with values 150
								// and 120 give (150*600 + 120*300) / 900 = 140.
								primary += (lapCadence * lapDur);
								primaryWeight += lapDur;
							}
							if(val.isLapped()){
								double lapHeartRate = val.getTemperature();
								secondary += (lapHeartRate * lapDur);
								secondaryWeight += lapDur;
							}
						}
					}
					if(primaryWeight != 0){
						activity.avgCadence = Math.round( primary / primaryWeight );
					}
					if(secondaryWeight != 0){
						activity.avgHeartRate = Math.round( secondary / secondaryWeight );
					}
					insertActivity(activity);
					element.reset();
					++savedNum;
				}
			}
		}
		return savedNum;
	}
	
	/**
	 * Loads an activity
	 */
	public final SessionAnalyzer loadActivity(int id,int loadMode){
		try{
			SessionAnalyzer a = null;
			if(loadMode == 1){
				TrackBuilder crs = new TrackBuilder();
				a = crs;
				fillActivity(id,a);
				attachDevice(a);
				fillTracks(crs.elapsedMillis,crs.hasTrack,crs);
			}else{
				if(loadMode == 2){
					a = loadFitActivity(id);
				}else{
					if(loadMode == 0){
						a = loadTcxActivity(id);
					}else{
						if(loadMode == 3){
							a = loadGpxActivity(id);
						}
						else{
							throw new Exception("unknown activity type");
						}
					}
				}
			}
			return a;
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Returns the new runs from a list of runs received from the device 
	 * 
	 * @param deviceUnitId the id of the device the runs are from
	 * @param runList the list of runs, each having a field that contains the name of a file
	 * 
	 * @return the subset of runs that are not yet in the log
	 */
	public final ArrayList filterNewRuns(long deviceUnitId,ArrayList runList){
		ArrayList res = new ArrayList();
		for(Iterator iT = runList.iterator();iT.hasNext();){
			com.jaltetix.sportablet.ant.fs.FitFile ff = (com.jaltetix.sportablet.ant.fs.FitFile)iT.next();
			// A file counts as already stored when the same device has a row with the same
			// original file name.
			if(!hasFitActivity(deviceUnitId,ff.fileName)){
				res.add(ff);
			}
		}
		return res;
	}
	
	/**
	 * Commits the pending transaction and closes the database
	 */
	public final void commit(){
		AppLog.debug("begincommit");
		closeCursor();
		// The transaction is marked successful only here; rollback() ends it without this call,
		// which discards the writes.
		helper.markTransactionSuccessful();
		helper.endTx();
		helper.close();
		AppLog.debug("endcommit");
	}
	
	/**
	 * Stores in the log a fit file received from the device 
	 * 
	 * @param deviceUnitId the id of the device the runs is from
	 * @param theFile a Fit file associated to a run
	 * @param filename the name of the source file in the device
	 * 
	 */
	public final void storeFitActivity(long deviceUnitId,ActivityFile theFile,String filename){
		byte[] bytes = theFile.getData();
		ContentValues values = new ContentValues();
		values.put("deviceID",deviceUnitId);			
		values.put("orgFilename",filename);		
		values.put("blob",bytes);
		long rowid = helper.insertRow("GarminFitActivity",values);
		// The new file row id becomes the Activity runID, linking the two rows.
		theFile.elapsedMillis = rowid;
		insertActivity(theFile);
	}

	/**
	 * Stores in the log an Ant pairing key
	 * 
	 * @param unitId the id of the paired device
	 * @param key the generated key, to be reused during subsequent pairings
	 * 
	 */
	public final void storePairingKey(long unitId,byte[] key){
		AppLog.debug("storing pairing key "+unitId);
		ContentValues values = new ContentValues();
		values.put("unitID",unitId);			
		values.put("key",key);
		helper.insertRow("AntKey",values);
	}
	
	/**
	 * Stores in the log a sensor track of samples associated with a session
	 * 
	 * @param record the track
	 * @param custom the custom track associated with the standard track
	 * @param recordType the type of track record
	 * @param customType the type of custom record
	 * @param marker the run the track belongs to
	 */
	public final void storeTrackForRun(Element record,byte[] custom,short recordType,short customType,Writable marker){
		ContentValues values = new ContentValues();
		long time = marker.getTime();
		boolean ok = marker.isComplete();
		// Tracks whose run is not complete are dropped without any message.
		if(ok){
			values.put("runID",time);
			values.put("recordType",recordType);
			values.put("trackPointRecordType", customType);
			values.put("blob",record.getBytes());
			values.put("pointsBlob",custom);
			helper.insertRow("GarminUsbTrack",values);
		}
	}

	/**
	 * Stores in the log one of the sensor tracks of samples associated with a session
	 * 
	 * @param record the track
	 * @param custom the custom track associated with the standard track
	 * @param recordType the type of track record
	 * @param customType the type of custom record
	 * @param list the writables/runs associated with the tracks
	 */
	public final void storeTrackForList(Element record,byte[] custom,short recordType,short customType,LinkedList list){
		ContentValues values = new ContentValues();
		// A track is matched to its run by element id; with no match the track is discarded.
		Writable marker = ActivityDatabase.findRun(record,list);
		if(marker == null){
			AppLog.warn("track with no run discarded");
		}else{
			long time = marker.getTime();
			boolean ok = marker.isComplete();
			if(ok){
				values.put("runID",time);
				values.put("recordType",recordType);
				values.put("trackPointRecordType", customType);
				values.put("blob",record.getBytes());
				values.put("pointsBlob",custom);
				helper.insertRow("GarminUsbTrack",values);
			}
		}
	}

	/**
	 * Updates the database with the sport type determined by the analysis process
	 * 
	 * @param a the SessionAnalyzer object that knows the sport type
	 */
	public final void updateActivityType(SessionAnalyzer a){
		ContentValues values = new ContentValues();
		values.put("activityType", a.getSport());
	    String where = "ID ="+a.id;
	    helper.updateRows("Activity", values, where);
	}
	
	/**
	 * Deletes from the log a session
	 * 
	 * @param a the Workout object representing the session
	 */
	public final void deleteActivity(Workout a)	{
		// Deleting blanks the blobs instead of removing the source rows, so the duplicate checks
		// (hasUsbRun, hasFitActivity) still find them and the same data is not imported again.
		// removeOrphans() later deletes those rows.
		String where = "ID ="+a.id;
		helper.deleteRows("Activity",where);
		if(a.dataType == 1){
			long runId = a.elapsedMillis;
			byte[] empty = new byte[0];
			ContentValues values = new ContentValues();
			values.put("blob",empty);
			helper.updateRows("GarminUsbRun", values,"ID ="+runId);
			helper.deleteRows("GarminUsbTrack","runID ="+runId);
			helper.deleteRows("GarminUsbLap","runID ="+runId);	
		}else{
			long recordId = a.elapsedMillis;
			byte[] empty = new byte[0];
			ContentValues values = new ContentValues();
			values.put("blob",empty);
			helper.updateRows("GarminFitActivity", values,"ID ="+recordId);
		}
	}

	/**
	 * Stores in the log a device description, unless it is already there
	 * 
	 * @param device the DeviceInfo object to store
	 */
	public final void storeDevice(DeviceInfo device){
		List lines = device.lines;
		StringBuilder sb = new StringBuilder();
		int nrLines = lines.size();
		for(Iterator iT = lines.iterator();iT.hasNext();){
			String line = (String)iT.next();
			sb.append(line);
			// The condition does not depend on the current line, so with two or more lines every
			// line, including the last, is followed by CRLF, and with a single line no separator
			// is written.
			if((1) < nrLines){
				sb.append("\r\n");
			}
		}
		String description = sb.toString();
		AppLog.debug("storing device");
		AppLog.debug(device.productId + "");
		AppLog.debug(device.softwareVersion+ "");
		AppLog.debug(description);
		// The unit id is the key of this table, so each device is stored once.
		String query = "select unitID from GarminDevice where unitID ="+device.unitId;
		cursor = helper.query(query);
		if (cursor.moveToFirst() == false){
			AppLog.debug("creating device in db");
			ContentValues values = new ContentValues();
			values.put("unitID", device.unitId);
			values.put("productId",device.productId);
			values.put("swVersion",device.softwareVersion);
			values.put("description",description);
			helper.insertRow("GarminDevice",values);		
		}else{
			closeCursor();
			AppLog.debug("device already in db");
		}
	}
	
	/**
	 * Stores in the log a history entry
	 * 
	 * @param className the "context" name
	 * @param serialized the string that represents an action
	 * @param groupId the value stored as epoch
	 * @param correlationId the value stored as correlation
	 */
	public final void storeHistory(String className,String serialized,long groupId,String correlationId){
		ContentValues values = new ContentValues();
		values.put("className",className);
		values.put("serialized", serialized);
		values.put("epoch",groupId);
		values.put("corr",correlationId);
		helper.insertRow("History",values);
	}
	
	public final boolean hasFitActivity(long deviceId,String fileName){
		
		// quotes are doubled so the file name cannot break out of the SQL literal
		String escaped = String.valueOf(fileName).replace("'", "''");
		String query = "select ID from GarminFitActivity where deviceID ="+deviceId+" AND orgFilename ='"+escaped+"'";
		cursor = helper.query(query);
		
		boolean result = false;
		boolean ok = cursor.moveToFirst();
		if(ok == false){
			closeCursor();
		}else{
			closeCursor();
			result = true;
		}
		return result;
	}
	
	
	public final boolean storeUsbRun(Writable writable,Values lap,long epochTime,long deviceId,short recordType,short lapRecordType){
		boolean res = false;	
		// Here the timestamp argument is the run's epoch time and is used for both the duplicate
		// check and the stored start time.
		boolean hasRun = hasUsbRun(deviceId,epochTime);
		if(hasRun == false){
			ContentValues values = new ContentValues();
			values.put("deviceID",deviceId);
			values.put("recordType",recordType);
			values.put("lapRecordType",lapRecordType);
			values.put("epochTimestamp",epochTime);
			values.put("blob",writable.getBytes());
			long runID = helper.insertRow("GarminUsbRun",values);
			writable.setTimestamp(runID);
			insertLap(lap,runID);
			Workout a = new Workout();
			a.elapsedMillis = runID;
			a.startTime = epochTime;
			a.dataType = 1;
			a.setSport(0);
			a.hasTrack = true;
			// Every statistic starts as positive infinity because this path has no laps to total.
			a.distance = Double.POSITIVE_INFINITY;
			a.maxSpeed = Double.POSITIVE_INFINITY;
			a.energy = Double.POSITIVE_INFINITY;
			a.avgHeartRate = Double.POSITIVE_INFINITY;
			a.maxHeartRate = Double.POSITIVE_INFINITY;
			a.avgCadence = Double.POSITIVE_INFINITY;
			a.duration = Double.POSITIVE_INFINITY;
			insertActivity(a);
			writable.reset();
			res = true;
		}
		return res;
	}

	public final byte[] loadPairingKey(long unitId) {
		AppLog.debug("retrieving pairing key "+unitId);
		byte[] key = null;
		String query = "select key from AntKey where unitID = "+unitId;
		cursor = helper.query(query);
		boolean ok = cursor.moveToFirst();
		if(ok == false){
			AppLog.debug("key not found");
		}else{
			key = cursor.getBlob(0);
			closeCursor();
			// A row whose key column is null is reported as not found, the same as a missing row.
			if (key == null){
				AppLog.debug("key not found");
			}
			else{
				AppLog.debug("key found");
			}
		}
		return key;
	}

	/**
	 * Commits unless commit or rollback has already ended the transaction
	 */
	public final void close() {
		if (helper.getWritableDatabase().inTransaction()) {
			commit();
		} else {
			helper.close();
		}
	}

	/**
	 * Rolls back changes within a transaction
	 */
	public final void rollback() {
		AppLog.debug("beginrollback");
		closeCursor();
		helper.endTx();
		helper.close();
		AppLog.debug("endrollback");
	}
	
	/**
	 * Updates a description of a session
	 * 
	 * @param sa the workout object to update
	 */
	public final void updateDescription(SessionAnalyzer sa){
		ContentValues values = new ContentValues();
		values.put("description", sa.title);
	    String where = "ID ="+sa.id;
	    helper.updateRows("Activity", values, where);
	}

	/**
	 * Loads an activity for export
	 * 
	 * @param a the activity object that indicates where to load the data
	 * @return the exporter holding the data
	 */
	public final Exporter loadDetailActivity(Workout a){
		try{
			GpxListExporter csr = null;
			GpxFitExporter csr2 = null;
			GpxXmlExporter csr3 = null;
			GpxFile csr4 = null;
			if(a.dataType == 1){
				int id = a.id;
				long elapsedMillis = a.elapsedMillis;
				csr = new GpxListExporter();
				fillActivity(id,csr);
				attachDevice(csr);
				fillTracks(elapsedMillis,csr.hasTrack,csr);
			}else{
				if(a.dataType == 2){
					int id = a.id;
					long elapsedMillis = a.elapsedMillis;
					csr2 = new GpxFitExporter();
					fillActivity(id,csr2);
					fillFitBlob(elapsedMillis,csr2);
				}else{
					if(a.dataType == 0){
						int id = a.id;
						long elapsedMillis = a.elapsedMillis;
						csr3 = new GpxXmlExporter();
						fillActivity(id,csr3);
						fillFitBlob(elapsedMillis,csr3);
					}else{
						// Any value other than 0 to 3 throws, and the exception is rethrown
						// unchecked.
						if(a.dataType != 3){
							throw new Exception("unknown activity type");
						}
						int id = a.id;
						long elapsedMillis = a.elapsedMillis;
						csr4 = new GpxFile();
						fillActivity(id,csr4);
						fillFitBlob(elapsedMillis,csr4);
					}
				}
			}
			if(csr != null){
				return csr;
			}else{
				if(csr2 != null){
					return csr2;
				}else{
					if(csr3 != null){
						return csr3;
					}else{
						return csr4;
					}
				}
			}
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Loads an activity for the second export format
	 * 
	 * @param a the activity object that indicates where to load the data
	 * @return the exporter holding the data
	 */
	public final Exporter loadTcxDetailActivity(Workout a){
		try{
			Exporter exporter;
			if(a.dataType == 1){
				int id = a.id;
				long elapsedMillis = a.elapsedMillis;
				TcxExporter csr = new TcxExporter();
				exporter = csr;
				fillActivity(id,csr);
				attachDevice(csr);
				fillTracks(elapsedMillis,csr.hasTrack,csr);
			}else{
				if(a.dataType == 2){
					int id = a.id;
					long elapsedMillis = a.elapsedMillis;
					FitFile csr2 = new FitFile();
					exporter = csr2;
					fillActivity(id,csr2);
					fillFitBlob(elapsedMillis,csr2);
				}else{
					if(a.dataType == 3){
						GpxFile csr4 = new GpxFile();
						fillActivity(a.id,csr4);
						fillFitBlob(a.elapsedMillis,csr4);
						return csr4;
					}
					if(a.dataType != 0){
						throw new Exception("unknown activity type");
					}
					int id = a.id;
					long elapsedMillis = a.elapsedMillis;
					TcxFile csr3 = new TcxFile();
					exporter = csr3;
					fillActivity(id,csr3);
					fillFitBlob(elapsedMillis,csr3);
				}
			}
			return exporter;
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Removes orphaned data
	 */
	public final void removeOrphans(){
		AppLog.warn("forgetting deleted activities");
	    // Removes file and run rows that no Activity row refers to anymore, which makes deletions
	    // final.
	    String where1 = "NOT EXISTS ( SELECT * FROM Activity WHERE Activity.runId = GarminFitActivity.id )";
	    String where2 = "NOT EXISTS ( SELECT * FROM Activity WHERE Activity.runId = GarminUsbRun.id )";
	    helper.deleteRows("GarminFitActivity", where1);
	    helper.deleteRows("GarminUsbRun", where2);
	}
	
	/**
	 * Returns a list of activities
	 * 
	 * @return the list of activities
	 */
	public final ArrayList listActivities(){
		ArrayList res = new ArrayList();
		try{
			String query = "select ID, runID, epochTimestamp," +
					" description, uploadSession, dataType, activityType, distance, duration," +
					" hasTrackData from Activity order by epochTimestamp desc";
			cursor = helper.query(query);
			boolean hasNext = cursor.moveToFirst();
			while(hasNext){
				Workout activity = new Workout();
				activity.id =  cursor.getInt(0);
				// runID is read as an int here, just as in fillActivity.
				activity.elapsedMillis =  cursor.getInt(1);
				activity.startTime =  cursor.getLong(2);
				activity.title = cursor.getString(3);
				activity.uploadSession = cursor.getInt(4);
				activity.dataType  = cursor.getInt(5);
				activity.setSport( cursor.getInt(6));
				activity.distance = cursor.getDouble(7);
				activity.duration = cursor.getDouble(8);
				activity.hasTrack = cursor.getShort(9) == 0 ? false : true;
				res.add(activity);
				hasNext = cursor.moveToNext();
			}
		}finally{
			closeCursor();
		}
		return res;
	}
	
	/**
	 * Returns a list of "history" items
	 * 
	 * @return the list of history items
	 */
	public final List listHistory(){
		List res = new ArrayList();
		try{
			String query = "select className, serialized, epoch from History";
			cursor = helper.query(query);
			boolean hasNext = cursor.moveToFirst();
			while(hasNext){
				GroupEntry entry = new GroupEntry();
				entry.name = cursor.getString(0);
				entry.description = cursor.getString(1);
				entry.groupId = cursor.getLong(2);
				res.add(entry);
				hasNext = cursor.moveToNext();
			}
		}finally{
			closeCursor();
		}
		return res;
	}

	/**
	 * The field is closed but not set to null, so a later call closes an already closed cursor.
	 * Every method reuses this single field, so only one query can be open at a time and a nested
	 * query closes the outer one.
	 */
	protected final void closeCursor(){
		if(cursor != null){
			cursor.close();
		}
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape a method that does not declare it.
		// The declared RuntimeException return is never produced; callers write "throw
		// sneakyThrow(t)" only to satisfy the compiler.
		throw (T) thrown;
	}

	protected Cursor cursor;
	protected AppDatabase helper;
}
