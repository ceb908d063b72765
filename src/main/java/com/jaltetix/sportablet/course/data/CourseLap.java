/*
 * Packet of type 1062 for one course lap, held as a 32-byte payload. The course and lap index
 * shorts sit at offsets 0 and 2, total time at 4 and the distance float at 8. Four coordinate ints
 * fill offsets 12 to 27, and four single bytes sit at 28 to 31. One constructor decodes received
 * bytes into the fields. The other builds a lap from values and writes every field into the same
 * layout, so the fields and the payload agree.
 */
package com.jaltetix.sportablet.course.data;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.Packet;
import com.jaltetix.sportablet.metrics.Semicircles;

public final class CourseLap extends Packet
{
    public final short  courseIndex;
    public final short  lapIndex;
    public final int	totalTime;
    public final float	distance;
    public final int	startLat;
    public final int	startLon;
    public final int	endLat;
    public final int	endLon;
    public final byte	intensity;
    public final byte	averageHeartRate;
    public final byte	maxHeartRate;
    public final byte	cadence;

    public CourseLap(short type, byte[] data)
    {
        super(type, data);
        this.courseIndex        = ByteUtils.toShort(data[0], data[1]);
        this.lapIndex           = ByteUtils.toShort(data[2], data[3]);
        this.totalTime          = ByteUtils.toInt(data[4], data[5], data[6], data[7]);
        this.distance           = ByteUtils.toFloat(data[8], data[9], data[10], data[11]);
        this.startLat           = ByteUtils.toInt(data[12], data[13], data[14], data[15]);
        this.startLon           = ByteUtils.toInt(data[16], data[17], data[18], data[19]);
        this.endLat             = ByteUtils.toInt(data[20], data[21], data[22], data[23]);
        this.endLon             = ByteUtils.toInt(data[24], data[25], data[26], data[27]);
        this.intensity          = data[28];
        this.averageHeartRate   = data[29];
        this.maxHeartRate       = data[30];
        this.cadence  = data[31];
    }

    /**
     * Builds lap 0 of a course from its totals. totalTime is stored unchanged, and TcxTrack passes
     * hundredths of a second. Intensity and both heart rates are 0.
     */
    public CourseLap(short courseIndex, 
    				int totalTime, float distance, 
    				double startLat, double startLng, double endLat, double endLng)
    {
    	super((short)1062, new byte[32]);
    	this.courseIndex	= courseIndex;
    	this.lapIndex		= 0;
    	this.totalTime		= totalTime;
    	this.distance		= distance;
    	// Coordinates are stored as semicircles via Semicircles, not as degrees.
    	this.startLat		= Semicircles.fromMicrodegrees(startLat);
    	this.startLon		= Semicircles.fromMicrodegrees(startLng);
    	this.endLat			= Semicircles.fromMicrodegrees(endLat);
    	this.endLon			= Semicircles.fromMicrodegrees(endLng);
    	this.intensity		= 0;
    	this.averageHeartRate= 0;
    	this.maxHeartRate	= 0;
    	// As a Java byte, 0xff holds -1.
    	this.cadence 		= (byte) 0xff;
    	// The payload is written only after every field is set, because these writes read the
    	// fields. The offsets must match those the decoding constructor reads.
    	ByteUtils.writeShort(	this.data, 0, this.courseIndex);
    	ByteUtils.writeShort(	this.data, 2, this.lapIndex);
    	ByteUtils.writeInt(		this.data, 4, this.totalTime);
    	ByteUtils.writeFloat(	this.data, 8, this.distance);
    	ByteUtils.writeInt(		this.data, 12, this.startLat);
    	ByteUtils.writeInt(		this.data, 16, this.startLon);
    	ByteUtils.writeInt(		this.data, 20, this.endLat);
    	ByteUtils.writeInt(		this.data, 24, this.endLon);
    	this.data[28] = this.intensity;
    	this.data[29] = this.averageHeartRate;
    	this.data[30] = this.maxHeartRate;
    	this.data[31] = this.cadence;
    }
}
