/*
 * Shared static formatters turn workout numbers and dates into display text. They are built when
 * the class loads and rebuilt whenever useUsLocale or restoreLocale switches the default locale,
 * so later calls use that locale's symbols. Infinity marks a missing value, and most methods print
 * "--" for it.
 */
package com.jaltetix.sportablet.workout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Formats {
	private static NumberFormat paddedFormat;
	private static DateFormat dateFormat;
	private static DateFormat timeFormat;
	private static DecimalFormat decimalFormat;
	private static DecimalFormat preciseFormat;
	private static DateFormat isoFormat;
	
	/**
	 * Captured at class load, so restoreLocale returns to the locale in force then, not to one set
	 * later by other code.
	 */
	private static Locale locale = Locale.getDefault();
	
	static {
		initFormats();
	}
	
	public static void useUsLocale() {
		// The default must change before initFormats runs, because the formats built there take
		// their symbols from it.
		Locale.setDefault(Locale.US);
		initFormats();
	}
	
	public static void restoreLocale() {
		Locale.setDefault(locale);
		initFormats();
	}
	
	private static void initFormats() {
		paddedFormat = new DecimalFormat("00");
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		decimalFormat = new DecimalFormat("#.##");
		preciseFormat = new DecimalFormat("#.#######");
		
		// The pattern writes Z as a literal, which is right only because the zone is set to UTC on
		// the next line.
		isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static String formatDecimal(double x) {
		return decimalFormat.format(x);
	}
	
	/**
	 * Two decimals with a '.' whatever the locale, so NumberViews.parseDouble reads it back.
	 */
	public static String formatAmount(Double amount) {
		return amount == null ? "" : String.format(Locale.US, "%.2f", amount);
	}

	public static CharSequence formatNumber(double x) {
		// NaN also ends up as "--", through formatDecimalOrDash.
		return x == Double.POSITIVE_INFINITY ? "--" : formatDecimalOrDash(x);
	}
	
	// Formats as hours:minutes
	public static String formatHoursMinutes(int seconds) {
		int min = seconds % 3600 / 60;
		int hours = seconds / 3600;
		
		if(min == 60 ) {
			min = 0;
			hours += 1;
		}
		
		String minText = paddedFormat.format(min);
		String hoursText = paddedFormat.format(hours);
		
		return hoursText + ":" + minText;
	}
	
	public static String formatPreciseOrZero(double x) {
		return x == Double.POSITIVE_INFINITY ? "0" : preciseFormat.format(x);
	}

	public static String formatPaddedOrDash(double x) {
		// The "00" pattern rounds to a whole number with at least two digits, so 7.6 prints "08"
		// and 123 prints "123".
		return x == Double.POSITIVE_INFINITY ? "--" : paddedFormat.format(x);
	}

	public static String formatDuration(double seconds) {
		String result = "--";
		
		if(seconds != Double.POSITIVE_INFINITY) {
			// The cast drops the fraction: 3725.9 seconds gives 5 seconds, 125 % 60... that is
			// 3725 % 3600 / 60 = 2 minutes and 1 hour, printed "01:02:05".
			int duration = (int)seconds;
			String sec = paddedFormat.format(duration % 60);
			int minutes = duration % 3600 / 60;
			int hoursCount = duration / 3600;
			
			if(minutes == 60) {
				minutes = 0;
				hoursCount += 1;
			}
			
			String min = paddedFormat.format(minutes);
			String hours = paddedFormat.format(hoursCount);
	
			result = hours + ":" + min + ":" + sec;
		}
		
		return result;
	}
	
	public static String formatDecimalOrDash(double x) {
		String result = "--";
		if(x != Double.POSITIVE_INFINITY && Double.isNaN(x) == false) {
			result = decimalFormat.format(x);
		} 
		return result;
	}

	public static String formatPace(double pace) {
		String result = "--";
		if(pace != Double.POSITIVE_INFINITY) {
			// e.g. 4.46
			int i = (int)pace;
			// For 4.46 the whole part is 4 and round(0.46 * 60) = round(27.6) = 28, giving
			// "04:28"; 4.999 rounds to 60, which carries into the whole part to give "05:00".
			int m = (int) Math.round( (pace - i) * 60.0);
			if(m >= 60) {
				i += 1;
				m = 0;
			}
			String ms = paddedFormat.format(m);
			String is = paddedFormat.format(i);
			result = is + ":" + ms;
		}		
		return result;
	}

	public static CharSequence formatRoundedOrDash(double x) {
		// Same output as formatPaddedOrDash, whose own infinity check already covers this one.
		return x == Double.POSITIVE_INFINITY ? "--" : formatPaddedOrDash(x);
	}

	public static CharSequence formatLooseOrDash(double x) {
		return x == Double.POSITIVE_INFINITY ? "--" : formatPaddedOrDash(x);
	}
	
	public static CharSequence formatCountOrDash(double x) {
		return x == Double.POSITIVE_INFINITY ? "--" : formatPaddedOrDash(x);
	}

	public static CharSequence formatIsoDate(Date date) {
		return isoFormat.format(date);
	}
	
	public static String formatTime(Date startDate) {
		return timeFormat.format(startDate);
	}

	public static String formatDate(Date startDate) {
		return dateFormat.format(startDate);
	}

	/**
	 * The time with its fraction of a second padded or cut to three digits, so that a
	 * millisecond pattern reads ".5" as 500 ms, not 5.
	 */
	public static String withMilliseconds(String time) {
		// "10:05:01.5Z" becomes "10:05:01.5000Z" after the first replacement and "10:05:01.500Z"
		// after the second; a time without a dot passes through unchanged.
		return time.replaceFirst("\\.(\\d*)", ".$1" + "000").replaceFirst("\\.(\\d{3})\\d*", ".$1");
	}

}
