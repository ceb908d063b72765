package com.jaltetix.sportablet.workout;

import com.jaltetix.sportablet.series.Units;

import java.util.Date;

// All sport stats (no series)
public class Workout {
	// Row id in the Activity table
	public int id;

	// Creation
    public long startTime;

	public String title;

    // Device
	public DeviceInfo device;
    
	// Stats
    public int calories;

    public long elapsedMillis;
    
    public int uploadSession;

    public double energy;
    
    // Average
    public double avgHeartRate;
    public double avgCadence;
    
    // Max heart rate
    public double maxHeartRate;

    // Source format: 0 TCX, 1 Garmin USB run, 2 FIT, 3 GPX
    public int dataType;

	// Does workout hold a track?
    public boolean hasTrack;

    // Main stats
    public double distance;
    public double duration;

	// Stats computed from series, infinity when missing
	protected double minSpeed = Double.POSITIVE_INFINITY;
    /**
     * Stored in meters per second; getMaxSpeed converts to the current unit.
     */
    public double maxSpeed;
    
	protected double minCadence = Double.POSITIVE_INFINITY;
    protected double maxCadence = Double.POSITIVE_INFINITY;
    
	protected double minHeartRate = Double.POSITIVE_INFINITY;
    
	protected double minPower = Double.POSITIVE_INFINITY;
    protected double avgPower = Double.POSITIVE_INFINITY;
    protected double maxPower = Double.POSITIVE_INFINITY;

	private int sport;
    
    public void setSport(int newSport) {
    	this.sport = newSport;
    }

	public final double getMinSpeed() {
		// minSpeed is stored in meters/sec, like maxSpeed
		return Units.current.toSpeed(this.minSpeed);
	}
	
	public final double getAverageSpeed() {
		double result = Double.POSITIVE_INFINITY;
		// An infinite or zero duration gives no average.
		if(this.duration != Double.POSITIVE_INFINITY && this.duration != 0.0) {
			double avg = this.distance / this.duration;
			// Calc in meters/sec, then adjust
			result = Units.current.toSpeed(avg);
		}
		return result;
	}
	
	public final double getMaxSpeed() {
		// maxSpeed is stored in meters/sec
		return Units.current.toSpeed(this.maxSpeed);
	}

	public final double getMinCadence() {
		return this.minCadence;
	}
	
	public final double getMaxCadence() {
		return this.maxCadence;
	}

	public final double getMinHeartRate() {
		return this.minHeartRate;
	}

	public final double getMaxPower() {
		return this.maxPower;
	}

	public final double getAvgPower() {
		return this.avgPower;
	}

	public final double getMinPower() {
		return this.minPower;
	}
	
	public final int getSport() {
		return this.sport;
	}
	
	public final boolean isBiking() {
		int sport = this.getSport();
		return Sport.isBiking(sport);
	}

	public final boolean isRunning() {
		int sport = this.getSport();
		return Sport.isRunning(sport);
	}

	public final String getFileStamp() {
		String stamp = Formats.formatIsoDate(new Date(startTime)).toString();
		// Colons in the ISO stamp become hyphens so the stamp can be used in file names.
		stamp = stamp.replace(':', '-');
		return stamp;
	}
}
