/*
 * Writes log lines to a file on external storage, one line per write call. Each line passes
 * through a buffer, then an XorWriter, then a UTF-8 stream writer. close flushes and closes that
 * chain, hands the file to the media scanner and shows its path to the user. Setup and close
 * failures only show a toast, so a logger can exist without working writers.
 */
package com.jaltetix.sportablet.database;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.jaltetix.log.XorWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public final class FileLogger {

    private final Context context;
    private File logFile;
    private FileOutputStream fileOutput;
    private OutputStreamWriter charWriter;
    private XorWriter logWriter;
    private BufferedWriter bufferedWriter;

    public FileLogger(Context context) {
        this.context = context;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            logFile = new File(dir, "log.txt.bin");
            // createNewFile leaves an existing file alone, but the FileOutputStream then truncates
            // it, so each logger starts with an empty file.
            logFile.createNewFile();
            fileOutput = new FileOutputStream(logFile);
            charWriter = new OutputStreamWriter(fileOutput, "UTF8");
            logWriter = new XorWriter(charWriter);
            bufferedWriter = new BufferedWriter(logWriter);

        } catch (Exception e) {
            Toast.makeText(context, "can't create log file", Toast.LENGTH_LONG).show();
        }
    }

    public final void close() {
        try {
            bufferedWriter.flush();
            if (bufferedWriter != null)
                bufferedWriter.close();
            if (logWriter != null)
                logWriter.close();
            if (charWriter != null)
                charWriter.close();
            if (fileOutput != null)
                fileOutput.close();
            // Hands the closed file to the media scanner so it can be indexed and shown to other
            // apps.
            MediaScannerConnection.scanFile(context,
                    new String[]{logFile.getAbsolutePath()},
                    null, null);
            Toast.makeText(context, "log file saved: " + logFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Toast.makeText(context, "can't close log file", Toast.LENGTH_LONG).show();
        }
    }

    public final void write(String s) {
        try {
            // Each string gets a CRLF ending. Every exception is swallowed, so lines written after
            // a failed setup are silently lost.
            bufferedWriter.write(s);
            bufferedWriter.write("\r\n");
        } catch (Exception e) {
        }
    }
}
