/*
 * Writes a TCX document as plain strings through a UTF-8 writer over a buffered wrapper of the
 * caller's stream. Elements stay open across calls. writeHeader opens the root and writeActivity
 * opens Activities and Activity. Each writeLap opens Lap and Track for its writeTrackpoint calls,
 * and endLap closes them. writeCreator closes the activity and close ends the root. Coordinates
 * arrive in microdegrees and are written in degrees.
 */
package com.jaltetix.sportablet.upload;

import com.jaltetix.packet.value.TrackPointValues;
import com.jaltetix.packet.value.Values;
import com.jaltetix.sportablet.workout.DeviceInfo;
import com.jaltetix.sportablet.workout.Formats;
import com.jaltetix.sportablet.workout.Sport;
import com.jaltetix.sportablet.workout.Workout;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * Writes TCX text straight to a stream; callers must call the methods in document order: header,
 * activity, laps (each with its track points, then endLap), creator, author, close.
 */
public final class TcxWriter {

    /**
     * Kept so close can flush and close the buffer after the writer.
     */
    private OutputStream os;
    /**
     * All text goes through this writer in UTF-8, the encoding the header declares.
     */
    private OutputStreamWriter osw;

    public TcxWriter(OutputStream os) {
        this.os = new BufferedOutputStream(os);
        this.osw = new OutputStreamWriter(this.os, Charset.forName("UTF-8"));
    }

    /**
     * Writes the value verbatim between an opening and a closing tag of that name.
     */
    private void writeElement(String name, CharSequence value) throws IOException {
        osw.write("<" + name + ">");
        osw.append(value);
        osw.write("</" + name + ">");
    }

    /**
     * Closing also closes the caller's stream.
     */
    public final void close() throws IOException {
        // Ends the root element that writeHeader left open.
        osw.write("</TrainingCenterDatabase>");
        // Flushes the writer first so its encoded bytes reach the buffer, then the buffer flushes
        // to the caller's stream.
        osw.flush();
        os.flush();
        osw.close();
        os.close();
    }

    public final void writeHeader() throws IOException {
        osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The root stays open until close.
        osw.write("<TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"");
        // Declares the xsi prefix that the Creator and Author xsi:type attributes use.
        osw.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
    }

    /**
     * Leaves the Activity element open; writeCreator closes it.
     */
    public final void writeActivity(Workout workout) throws IOException {
        // Running is checked first; any sport that is neither running nor biking is written as
        // Other.
        String sport = workout.isRunning() ? "Running" : Sport.isBiking(workout.getSport()) ? "Biking" : "Other";
        osw.write("<Activities><Activity Sport=\"" + sport + "\">");
        // The activity Id is its start time in milliseconds, formatted as an ISO date.
        writeElement("Id", Formats.formatIsoDate(new Date(workout.startTime)));
    }

    /**
     * A lap's duration, distance and calories stand in its distance, speed and heart rate values,
     * as ActivityDatabase reads them. Leaves the lap's Track open; endLap closes both.
     */
    public final void writeLap(Values lap) throws IOException {
        // getTicks is taken as epoch milliseconds for the lap start time.
        osw.write("<Lap StartTime=\"" + Formats.formatIsoDate(new Date(lap.getTicks())) + "\">");
        writeElement("TotalTimeSeconds", Formats.formatPreciseOrZero(lap.getDistance()));
        writeElement("DistanceMeters", Formats.formatPreciseOrZero(lap.getSpeed()));
        // Rounded to a whole number; for example, 312.6 gives 313.
        writeElement("Calories", String.valueOf(Math.round(lap.getHeartRate())));
        // Every lap is written as active and manually triggered.
        writeElement("Intensity", "Active");
        writeElement("TriggerMethod", "Manual");
        // The Track stays open so the lap's track points nest inside it until endLap.
        osw.write("<Track>");
    }

    public final void writeTrackpoint(TrackPointValues point) throws IOException {
        osw.write("<Trackpoint>");
        writeElement("Time", Formats.formatIsoDate(new Date(point.getTime().getMillis())));
        // Each optional field is written only when the point has it, in the order Position,
        // AltitudeMeters, DistanceMeters, Cadence, Extensions.
        if (point.hasPosition()) {
            osw.write("<Position>");
            // Converts microdegrees to degrees; for example, 48123456 becomes 48.123456.
            writeElement("LatitudeDegrees", Formats.formatPreciseOrZero(point.getLatitude() / 1e6));
            writeElement("LongitudeDegrees", Formats.formatPreciseOrZero(point.getLongitude() / 1e6));
            osw.write("</Position>");
        }
        if (point.hasAltitude()) {
            writeElement("AltitudeMeters", Formats.formatPreciseOrZero(point.getAltitude()));
        }
        if (point.hasDistance()) {
            writeElement("DistanceMeters", Formats.formatPreciseOrZero(point.getDistance()));
        }
        if (point.hasCadence()) {
            // Rounded to a whole number; for example, 87.5 gives 88.
            writeElement("Cadence", String.valueOf(Math.round(point.getCadence())));
        }
        if (point.hasSpeed()) {
            // Speed goes in a TPX block under Extensions, in the ActivityExtension namespace.
            osw.write("<Extensions><TPX xmlns=\"http://www.garmin.com/xmlschemas/ActivityExtension/v2\">");
            writeElement("Speed", Formats.formatPreciseOrZero(point.getSpeed()));
            osw.write("</TPX></Extensions>");
        }
        osw.write("</Trackpoint>");
    }

    public final void endLap() throws IOException {
        // Closes the Track and Lap that writeLap opened, so it needs one call per writeLap.
        osw.write("</Track></Lap>");
    }

    /**
     * The device that recorded the workout, when known; closes the Activity.
     */
    public final void writeCreator(Workout workout) throws IOException {
        DeviceInfo device = workout.device;
        // Without a device the Creator is left out, but the Activity and Activities are still
        // closed below.
        if (device != null) {
            osw.write("<Creator xsi:type=\"Device_t\">");
            // The name is the first description line, or empty when there is none.
            writeElement("Name", device.lines == null || device.lines.isEmpty() ? "" : (String) device.lines.get(0));
            writeElement("UnitId", String.valueOf(device.unitId));
            writeElement("ProductID", String.valueOf(device.productId));
            // Splits the number as major * 100 + minor; for example, 310 gives major 3 and minor
            // 10.
            writeVersion(device.softwareVersion / 100, device.softwareVersion % 100);
            osw.write("</Creator>");
        }
        osw.write("</Activity></Activities>");
    }

    /**
     * Writes a Version block whose build numbers are always zero.
     */
    private void writeVersion(int major, int minor) throws IOException {
        osw.write("<Version>");
        writeElement("VersionMajor", String.valueOf(major));
        writeElement("VersionMinor", String.valueOf(minor));
        writeElement("BuildMajor", "0");
        writeElement("BuildMinor", "0");
        osw.write("</Version>");
    }

    /**
     * This app, with its version name such as "1.2".
     */
    public final void writeAuthor(String version) throws IOException {
        // Appending ".0" guarantees a second part: "2" becomes "2.0", giving 2 and 0, and "1.2"
        // becomes "1.2.0", giving 1 and 2. A part that is not a plain integer makes parseInt throw
        // NumberFormatException.
        String[] parts = (version + ".0").split("\\.");
        osw.write("<Author xsi:type=\"Application_t\">");
        writeElement("Name", "Sportablet");
        // The Version block sits inside Build.
        osw.write("<Build>");
        writeVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        osw.write("</Build>");
        writeElement("LangID", "en");
        writeElement("PartNumber", "000-00000-00");
        osw.write("</Author>");
    }
}
