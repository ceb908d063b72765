/*
 * Turns one Workout's fields into display strings through Formats and the current Units, with most
 * stats shown as "--" when they hold infinity. The start Date is taken from startTime once in the
 * constructor, so later changes to startTime are not reflected. describe combines distance, date,
 * time and an average pace or speed into a two-line sentence.
 */
package com.jaltetix.sportablet.workout;

import com.jaltetix.sportablet.series.Units;
import com.jaltetix.sportablet.metrics.Pace;

import java.util.Date;

public final class WorkoutFormatter {
	 private Workout workout;
	 private Date startDate;
	 
	 public WorkoutFormatter(Workout work) {
		 workout = work;
		 startDate = new Date(work.startTime);
	 }

	public final CharSequence getTitle() {
		String title = workout.title;
		// A null title shows "(none)"; an empty one passes through as is.
		if(title == null) title = "(none)";
		return title;
	}

	public final CharSequence getDateText() {
		return Formats.formatDate(startDate);
	}

	public final String getTimeText() {
		return Formats.formatTime(startDate);
	}

	public final CharSequence getSportName() {
		String name = Sport.getName(workout.getSport());
		return name;
	}

	public final CharSequence getDistanceText() {
		// Distance is stored in meters and converted to the current unit, then printed with up to
		// two decimals, e.g. 5.237 as "5.24".
		double converted = Units.current.fromMeters(workout.distance);
		return Formats.formatDecimalOrDash(converted);
	}

	public final CharSequence getDurationText() {
		String duration = Formats.formatDuration(workout.duration);
		return duration;
	}

	public final CharSequence getMinSpeedText() {
		CharSequence speed = Formats.formatNumber(workout.getMinSpeed());
		return speed;
	}

	public final CharSequence getAverageSpeedText() {
		CharSequence speed = Formats.formatNumber(workout.getAverageSpeed());
		return speed;
	}

	public final CharSequence getMaxSpeedText() {
		CharSequence speed = Formats.formatNumber(workout.getMaxSpeed());
		return speed;
	}

	public final CharSequence getMaxPaceText() {
		// The speed getters already return display units, so Pace.fromSpeed works on converted
		// values; the max pace comes from the max speed.
		double inverse = Pace.fromSpeed(workout.getMaxSpeed());
		String text = Formats.formatPace(inverse);
		return text;
	}

	public final CharSequence getAveragePaceText() {
		double inverse = Pace.fromSpeed(workout.getAverageSpeed());
		String text = Formats.formatPace(inverse);
		return text;
	}

	public final CharSequence getMinPaceText() {
		double inverse = Pace.fromSpeed(workout.getMinSpeed());
		String text = Formats.formatPace(inverse);
		return text;
	}

	public final CharSequence getSpeedUnitLabel() {
		// Biking gets the cadence unit; every other sport gets the stroke-rate unit.
		if(workout.isBiking()) {
			return Units.current.getCadenceUnit();
		} else {
			return Units.current.getStrokeRateUnit();
		}
	}

	public final CharSequence getMinCadenceText() {
		// Cadence, heart rate, energy and power all print as whole numbers with at least two
		// digits, e.g. 87.6 as "88".
		CharSequence text = Formats.formatCountOrDash(workout.getMinCadence());
		return text;
	}

	public final CharSequence getAvgCadenceText() {
		CharSequence text = Formats.formatCountOrDash(workout.avgCadence);
		return text;
	}

	public final CharSequence getMaxCadenceText() {
		CharSequence text = Formats.formatCountOrDash(workout.getMaxCadence());
		return text;
	}

	public final String getEnergyText() {
		String text = Formats.formatPaddedOrDash(workout.energy);
		return text;
	}

	public final CharSequence getMinHeartRateText() {
		CharSequence text = Formats.formatRoundedOrDash(workout.getMinHeartRate());
		return text;
	}

	public final CharSequence getAvgHeartRateText() {
		CharSequence text = Formats.formatRoundedOrDash(workout.avgHeartRate);
		return text;
	}

	public final CharSequence getMaxHeartRateText() {
		CharSequence text = Formats.formatRoundedOrDash(workout.maxHeartRate);
		return text;
	}

	public final CharSequence getMaxPowerText() {
		CharSequence text = Formats.formatLooseOrDash(workout.getMaxPower());
		return text;
	}

	public final CharSequence getAvgPowerText() {
		CharSequence text = Formats.formatLooseOrDash(workout.getAvgPower());
		return text;
	}

	public final CharSequence getMinPowerText() {
		CharSequence text = Formats.formatLooseOrDash(workout.getMinPower());
		return text;
	}

	public final CharSequence getTrackStatus() {
		String status = "track ok";
		// Reports "no track" unless hasTrack has been set true.
		if(workout.hasTrack == false) {
			status = "no track";
		}	
		return status;
	}
	
	public final CharSequence describe() {
		StringBuilder builder = new StringBuilder();
		// Biking is tested before running; any other sport reads "did".
		if(workout.isBiking()) {
			builder.append("biked");
		} else if(workout.isRunning()) {
			builder.append("ran");
		} else {
			builder.append("did");
		}
		builder.append(" ");
		builder.append(getDistanceText());
		builder.append(" ");
		builder.append(Units.current.getLongDistanceUnit());
		builder.append(" on ");
		builder.append(Formats.formatDate(startDate));
		builder.append(" at ");
		builder.append(Formats.formatTime(startDate));
		// A CRLF ends the first line, e.g. "ran 10.5 <distance unit> on <date> at <time>,"
		// followed by the pace or speed line.
		builder.append(",\r\n");
		
		// Only running shows average pace; every other sport shows average speed with the speed
		// unit.
		if(workout.isRunning()) {
			builder.append("average pace ");
			builder.append(getAveragePaceText());
			builder.append(" ");
			builder.append(Units.current.getPaceUnit());
		} else {
			builder.append("average speed ");
			builder.append(getAverageSpeedText());
			builder.append(" ");
			builder.append(Units.current.getSpeedUnit());
		}
		return builder.toString();
	}
}
