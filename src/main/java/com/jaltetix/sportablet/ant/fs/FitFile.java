/*
 * Describes one file entry read from a 16-byte record at an offset in a payload, and names its
 * output file after the entry's timestamp. The .tmp name is used from setDirectory until
 * prepareFile switches outputFile to the final .fit name and marks the file ready.
 */
package com.jaltetix.sportablet.ant.fs;

import com.jaltetix.packet.ByteUtils;
import com.jaltetix.packet.value.Timestamp;
import com.jaltetix.sportablet.workout.Formats;
import java.io.File;
import java.util.Date;

public final class FitFile {
    /**
     * Shared by all instances and never reset, so temporary names get an increasing prefix for the
     * life of the process.
     */
    private static int fileCounter = 0;
    private String baseName;
    private File directory;
    public String fileName;
    public byte indexHigh;
    public short fileNumber;
    public byte indexLow;
    public byte flags;
    public boolean isTemp;
    public boolean isReady;
    public byte dataType;
    public byte subType;
    public byte generalFlags;
    public int size;
    public Timestamp timeSource;
    public File outputFile;

    public FitFile(byte[] payload, int offset, boolean isTemp) {
        this.indexLow = payload[offset];
        this.indexHigh = payload[offset + 1];
        this.dataType = payload[offset + 2];
        this.subType = payload[offset + 3];
        // ByteUtils decodes the multi-byte fields from consecutive bytes: the file number from
        // bytes 4 and 5, the size from 8 to 11, and the timestamp seconds from 12 to 15.
        this.fileNumber = ByteUtils.toShort(payload[offset + 4], payload[offset + 5]);
        this.flags = payload[offset + 6];
        this.generalFlags = payload[offset + 7];
        this.size = ByteUtils.toInt(payload[offset + 8], payload[offset + 9], payload[offset + 10], payload[offset + 11]);
        int seconds = ByteUtils.toInt(payload[offset + 12], payload[offset + 13], payload[offset + 14], payload[offset + 15]);
        this.timeSource = new Timestamp(seconds);
        // Colons are replaced so the date can be used as a file name; for example, a time of
        // 12:30:00 becomes 12-30-00.
        this.baseName = Formats.formatIsoDate(new Date(this.timeSource.getMillis())).toString().replace(':', '-') + ".tmp";
        if (isTemp) {
            // Temporary entries get a counter prefix, so the first becomes 0_ followed by the date
            // and the next 1_, and equal timestamps do not clash.
            this.baseName = fileCounter + "_" + this.baseName;
            fileCounter++;
        }
        this.fileName = this.baseName.replace(".tmp", ".fit");
    }

    /**
     * Needs setDirectory first. With a null directory, the File resolves against the working
     * directory.
     */
    public final void prepareFile() {
        this.outputFile = new File(this.directory, this.fileName);
        this.isReady = true;
    }

    /**
     * Points outputFile at the temporary name until prepareFile switches it.
     */
    public final void setDirectory(File directory) {
        this.directory = directory;
        this.outputFile = new File(directory, this.baseName);
    }
}
