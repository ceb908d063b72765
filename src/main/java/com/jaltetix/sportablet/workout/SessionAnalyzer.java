/*
 * Derives workout stats and geodesic distances from named sample series kept in one map. Series
 * are registered through addSeries; setSport then sets the sport's unit on each of them, adds a
 * pace series built from "speed" and runs computeStats, which reads the time, distance, speed,
 * heart rate, cadence and optional power series and writes the inherited Workout fields. summarize
 * reduces one series to min, time-weighted average and max, and cumulativeDistances uses
 * greatCircleDistance to fill in or repair a cumulative distance column.
 */
package com.jaltetix.sportablet.workout;

import com.jaltetix.sportablet.series.PaceSeries;
import com.jaltetix.sportablet.series.Series;
import com.jaltetix.sportablet.series.SpeedSeries;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GeodeticMeasurement;
import org.gavaghan.geodesy.GlobalPosition;

// Workout plus calculated series and stats (both from original and transformed series values)
public class SessionAnalyzer extends Workout {
	/**
	 * Keys are the names from getName, so a later series with the same name replaces the earlier
	 * one.
	 */
	@SuppressWarnings("unchecked")
	private HashMap seriesByName = new HashMap();
	
	// Scans values for stats: min, time-weighted avg, max. Infinity marks gaps between clusters of values
	private static double[] summarize(double[] values, double[] seconds) {
		int n = values.length;
		
		// Min starts at positive infinity, so it stays there only when no value was read; the final
		// check relies on that.
		double min = Double.POSITIVE_INFINITY;
		double sum = 0;
		double secondsSum = 0;
		double max = Double.NEGATIVE_INFINITY;
		
		int ix = 0;

		// Loop while there are clusters of values (maybe just one)
		while(ix < n) {
			// Skip gap markers if needed
			while(ix < n && values[ix] == Double.POSITIVE_INFINITY) {
				++ix;
			}
			
			// After skipping gap markers, should be at first value
			double prev = ix < n ? values[ix] : Double.POSITIVE_INFINITY;
			// The first value of each cluster counts for min and max and seeds the trapezoid.
			if(ix < n) {
				if(prev < min) min = prev;
				if(prev > max) max = prev;
			}
			++ix;
			
			// Process all values in the cluster
			while(ix < n && values[ix] != Double.POSITIVE_INFINITY) {
				double val = values[ix];
				if(val < min) min = val;
				if(val > max) max = val;
				
				// Update sum of points within cluster
				double s = seconds[ix] - seconds[ix - 1];
				secondsSum += s;
				// Example: values [10, 20, inf, 30] at seconds [0, 10, 20, 30] add (10 + 20) * 10
				// / 2 = 150 over 10 s here; 30 starts a new cluster with no pair, so min is 10,
				// avg 15 and max 30.
				sum += (prev + val) * s / 2.0;
				prev = val;
				++ix;
			}
		}
		
		double[] result = new double[3]; 
		if(min != Double.POSITIVE_INFINITY) {
			result[0] = min;
			// When every cluster holds a single value there is no timed pair, so the average is
			// infinity even though min and max are set.
			result[1] = secondsSum > 0.0 ? sum / secondsSum : Double.POSITIVE_INFINITY;
			result[2] = max;
		} else {
			result[0] = Double.POSITIVE_INFINITY;
			result[1] = Double.POSITIVE_INFINITY;
			result[2] = Double.POSITIVE_INFINITY;
		}
		
		return result;
	}
	
	// Ellipsoidal (Vincenty) distance between two positions given in microdegrees,
	// on an ellipsoid raised to the average elevation, including the elevation change
	private GeodeticCalculator calculator = new GeodeticCalculator();
	
	/**
	 * Inputs are microdegrees, so 52,500,000 becomes 52.5 degrees; any infinite coordinate returns
	 * infinity, which cumulativeDistances treats as no step.
	 */
	protected final double greatCircleDistance(double lat0u, double lng0u, double lat1u, double lng1u) {
		if(lat0u == Double.POSITIVE_INFINITY || lng0u == Double.POSITIVE_INFINITY || lat1u == Double.POSITIVE_INFINITY || lng1u == Double.POSITIVE_INFINITY) {
			return Double.POSITIVE_INFINITY;
		}
		
		GlobalPosition source = new GlobalPosition(lat0u / 1.0e6, lng0u / 1.0e6, 0.0);
		GlobalPosition target = new GlobalPosition(lat1u / 1.0e6, lng1u / 1.0e6, 0.0);
	
		GeodeticCalculator calculator = this.calculator;
		Ellipsoid reference = Ellipsoid.WGS84;
		
		double sourceHeight = source.getElevation();
		double targetHeight = target.getElevation();
		double avgLat = (source.getLatitude() * 0.017453292519943295 + target.getLatitude() * 0.017453292519943295) / 2.0;
		double semiMajorAxis = reference.getSemiMajorAxis();
		double ell_flat = reference.getFlattening();
		// Both positions are built at elevation 0, so the height term here is 0 and reference2
		// keeps the WGS84 semi-major axis and flattening.
		Ellipsoid reference2 = Ellipsoid.fromAAndF((sourceHeight + targetHeight) / 2.0 * (Math.sin(avgLat) * ell_flat + 1.0) + semiMajorAxis, ell_flat);
		
		double mb_a = reference2.getSemiMajorAxis();
		double mb_b = reference2.getSemiMinorAxis();
		double mb_f = reference2.getFlattening();
	
		double phi1 = source.getLatitude() * 0.017453292519943295;
		double lambda1 = source.getLongitude() * 0.017453292519943295;
		double phi2 = target.getLatitude() * 0.017453292519943295;
		double lambda2 = target.getLongitude() * 0.017453292519943295;
	
		double bSquared = mb_b * mb_b;
		double ratio2 = (mb_a * mb_a - bSquared) / bSquared;
	
		double L = lambda2 - lambda1;
	
		double u1 = Math.atan(Math.tan(phi1) * (1.0 - mb_f));
		double sinU1 = Math.sin(u1);
		double cosU1 = Math.cos(u1);
	
		double u2 = Math.atan(Math.tan(phi2) * (1.0 - mb_f));
		double sinU2 = Math.sin(u2);
		double cosU2 = Math.cos(u2);
	
		double sinU1sinU2 = sinU1 * sinU2;
		double cosU1sinU2 = cosU1 * sinU2;
		double sinU1cosU2 = sinU1 * cosU2;
		double cosU1cosU2 = cosU1 * cosU2;
	
		int MAX_ITERATIONS = 20;
		double EPSILON = 1.0e-13;
		
		// Vincenty's inverse iteration: lambda, the longitude difference on the auxiliary sphere,
		// starts at the geodetic difference L and is refined until its relative change drops below
		// EPSILON, for at most MAX_ITERATIONS passes.
		double lambda = L; 
		double sigma = 0.0;
		double deltasigma = 0.0;
		double A = 0.0;
		
		boolean converged = false;
		int iterations = 0;
		while(iterations < MAX_ITERATIONS) {
			double it_sinlambda = Math.sin(lambda);
			double it_coslambda = Math.cos(lambda);
			
			double sinSq = cosU2 * it_sinlambda * cosU2 * it_sinlambda + (cosU1sinU2 - sinU1cosU2 * it_coslambda) * (cosU1sinU2 - sinU1cosU2 * it_coslambda);
			double it_sinsigma = Math.sqrt(sinSq);
			double it_cossigma = sinU1sinU2 + it_coslambda * cosU1cosU2;
			sigma = Math.atan2(it_sinsigma, it_cossigma);
			
			// alpha holds the sine of the azimuth at the equator; coincident points give sinSq 0,
			// and the guard avoids dividing by a zero it_sinsigma.
			double alpha = sinSq == 0.0 ? 0.0 : it_sinlambda * cosU1cosU2 / it_sinsigma;
			
			double it_cos2alpha = Math.cos(Math.asin(alpha));
			double cosSqAlpha = it_cos2alpha * it_cos2alpha;
			double cos2sigmaM = cosSqAlpha == 0.0 ? 0.0 : it_cossigma - 2.0 * sinU1sinU2 / cosSqAlpha;
			double uSq = cosSqAlpha * ratio2;
			double cos2sigmaMSq = cos2sigmaM * cos2sigmaM;
			// A and B are Vincenty's series in uSq for the arc length factor and the correction
			// deltasigma.
			A = 1.0 + uSq / 16384.0 * (4096.0 + (-768.0 + (320.0 - 175.0 * uSq) * uSq) * uSq);
			double B = (uSq * (-128.0 + (74.0 - 47.0 * uSq) * uSq) + 256.0) * (uSq / 1024.0);
			deltasigma = (((-1.0 + 2.0 * cos2sigmaMSq) * it_cossigma - (sinSq * 4.0 + -3.0) * (B / 6.0 * cos2sigmaM) * (-3.0 + 4.0 * cos2sigmaMSq)) * (B / 4.0) + cos2sigmaM) * (B * it_sinsigma);
			double cor_mult = ((4.0 - cosSqAlpha * 3.0) * mb_f + 4.0) * (mb_f / 16.0 * cosSqAlpha);
			double nextLambda = L + alpha * ((1.0 - cor_mult) * mb_f) * ((cos2sigmaM + it_cossigma * cor_mult * (-1.0 + 2.0 * cos2sigmaMSq)) * (it_sinsigma * cor_mult) + sigma);
			double change = Math.abs((nextLambda - lambda) / nextLambda);
			lambda = nextLambda;
			
			// The test applies only from the third pass on. For two points on the same meridian
			// nextLambda stays 0, change is 0/0 = NaN, the test never passes and the loop ends
			// unconverged.
			if(iterations > 1 && change < EPSILON) {
				converged = true;
				break;
			}
			
			++iterations;
		}

		double geo_len = (sigma - deltasigma) * (A * mb_b);
		
		double iniBearing;
		double finBearing;
		
		// Without convergence the bearings fall back to due north or south by latitude, and to NaN
		// for equal latitudes; the length above still uses the last iterate.
		if(!converged) {
			if(phi1 > phi2) {
				iniBearing = 180.0;
				finBearing = 0.0;
			} else if(phi1 < phi2){
				iniBearing = 0.0;
				finBearing = 180.0;
			} else {
				iniBearing = Double.NaN;
				finBearing = Double.NaN;
			}
		} else {
			double ini = Math.atan2(Math.sin(lambda)*cosU2, cosU1sinU2-Math.cos(lambda)*sinU1cosU2);
			iniBearing = (ini<0 ? ini+2.0*Math.PI : ini) / 0.017453292519943295;
			
			double fin = Math.atan2(Math.sin(lambda)*cosU1, -sinU1cosU2+Math.cos(lambda)*cosU1sinU2) + Math.PI;
			finBearing = (fin<0 ? fin+2.0*Math.PI : fin) / 0.017453292519943295;

			if(iniBearing >= 360.0) iniBearing -= 360.0;
			if(finBearing >= 360.0) finBearing -= 360.0;
		}

		GeodeticCurve polar = new GeodeticCurve(geo_len, iniBearing, finBearing);
		double d_height = targetHeight - sourceHeight;
		GeodeticMeasurement d_polar = new GeodeticMeasurement(polar, d_height);
			
		return d_polar.getPointToPointDistance();
	}

    public final Series getSeries(String seriesName) {
    	return (Series)seriesByName.get(seriesName);
    }

    /**
     * Undersamples every series in place, including the pace series once setSport has added it.
     */
    public final void undersampleSeries() {
    	// Undersample all series
		Iterator<Map.Entry<String,Series>> it = seriesByName.entrySet().iterator();
		while(it.hasNext()) {
			it.next().getValue().undersample();
		}
	}

    /**
     * Units go on the existing series before the pace series is added; PaceSeries instead gets the
     * sport through its constructor.
     */
    @Override public final void setSport(int sport) { 
    	super.setSport(sport);
    	
		// Set series units
		Iterator it = seriesByName.values().iterator();
		while(it.hasNext()) {
			((Series)it.next()).setUnit(sport);
		}
		
		// Once series exist, add a pace series and set up stats
		if(seriesByName.isEmpty() == false) {
	    	// Once any series exists, the map must hold "speed" as a SpeedSeries, or this cast
	    	// throws ClassCastException.
	    	SpeedSeries speedSeries = (SpeedSeries) getSeries("speed");
	    	
	    	// Add pace series
	    	PaceSeries paceSeries = new PaceSeries(speedSeries, sport);
	    	addSeries(paceSeries);
	    	
	    	// Compute stats
	    	computeStats();
		}
    }
    
    protected final void addSeries(Series newSeries) {
		seriesByName.put(newSeries.getName(), newSeries);
    }

	// Convert (potentially) cumulative distances into corrected cumulative distances
	public final double[] cumulativeDistances(double[] lats, double[] lons, double[] distances) { 
		// lats, lons and distances must share length n of at least 1, since d[0] is written before
		// any check.
		int n = distances.length;
		double[] d = new double[n];
		
		// Calc distance between points
		d[0] = 0.0;
		for(int i = 1; i < n; ++i) {
			double currDelta = greatCircleDistance(lats[i-1], lons[i-1], lats[i], lons[i]);
			d[i] = currDelta;
		}
		
		double[] corrected = new double[n];
		
		// Missing distances are rebuilt by adding the geodesic step; a recorded distance that goes
		// backwards is replaced too, so the result never decreases. Without a step the total
		// carries over.
		for(int i = 0; i < n; ++i) {
			if(distances[i] == Double.POSITIVE_INFINITY) {
				if(i == 0) {
					corrected[i] = 0.0;
				} else if(d[i] != Double.POSITIVE_INFINITY) {
					corrected[i] = corrected[i - 1] + d[i];
				} else {
					corrected[i] = corrected[i - 1];
				}
			} else if(i > 0 && distances[i] < corrected[i - 1]) {
				corrected[i] = d[i] != Double.POSITIVE_INFINITY ? corrected[i - 1] + d[i] : corrected[i - 1];
			} else {
				corrected[i] = distances[i];
			}
		}
		
		return corrected;
	}

	protected final void computeStats() {
		// The time, distance, speed, heart rate and cadence series must all exist; only power is
		// checked for null.
		double[] time = ((Series)seriesByName.get("time")).getDisplayValues();
		
		int n = time.length;
		
		// No samples, so no track
		if(n == 0) {
			// An empty time series returns before touching duration, distance or the other stats,
			// which keep their earlier values.
			hasTrack = false;
			return;
		}

		this.duration = time[n - 1];

		double[] d = ((Series)seriesByName.get("distance")).getTransformedValues();
		this.distance = d[d.length - 1];
		
		// Speed
		Series speed = (Series)seriesByName.get("speed");
		if(speed.hasValues()) {
			double[] s = speed.getTransformedValues();
			// Only min and max speed are kept; average speed is worked out on demand as distance
			// over duration.
			double stats[] = summarize(s, time);
			this.minSpeed = stats[0];
			this.maxSpeed = stats[2];
		}
		
		// Heart
		Series heartRate = (Series)seriesByName.get("heart rate");
		if(heartRate.hasValues()) {
			double[] h = heartRate.getTransformedValues();
			double stats[] = summarize(h, time);
			this.minHeartRate = stats[0];
			this.avgHeartRate = stats[1];
			this.maxHeartRate = stats[2];
		}

		// Cadence
		Series cadence = (Series)seriesByName.get("cadence");
		if(cadence.hasValues()) {
			double[] c = cadence.getTransformedValues();
			double stats[] = summarize(c, time);
			this.minCadence = stats[0];
			this.avgCadence = stats[1];
			this.maxCadence = stats[2];
		}

		// Power
		Series power = (Series)seriesByName.get("power");
		if(power != null && power.hasValues()) {
			double[] p = power.getTransformedValues();
			double[] stats = summarize(p, time);
			this.minPower = stats[0];
			this.avgPower = stats[1];
			this.maxPower = stats[2];
		}
	}

	public final boolean hasSeries(String seriesName) {
		Series series = getSeries(seriesName);
		// False both for an unknown name and for a series without values.
		return series != null ? series.hasValues() : false;
	}
}
