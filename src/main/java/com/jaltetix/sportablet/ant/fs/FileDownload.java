/*
 * Downloads one file over ANT-FS in rounds of request and response. buildHeader encodes the next
 * 16-byte request from the current offset, and sendHeader passes it to a MessageSender.
 * readResponse checks each returned burst, stores its data through writeChunk, advances the
 * offset, and then either builds the next request or calls finishFile. The base class streams
 * chunks into a temporary file in the app's external files directory and renames it when done;
 * DirectoryParser overrides both hooks to keep the data in memory.
 */
package com.jaltetix.sportablet.ant.fs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;
import com.jaltetix.log.AppLog;
import com.jaltetix.packet.ByteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDownload
{
	/**
	 * Total size carried by each response; the download is complete when offsetPos reaches exactly
	 * this value.
	 */
	protected int fileSize;
	protected byte[] response;

	// number of data bytes carried by the last response
	protected int chunkLen;
	private boolean complete;
	private byte[] header;
	private byte tailA;
	private byte tailB;
	private OutputStream output;
	private byte indexLow;
	private byte indexHigh;
	/**
	 * Byte offset of the next data to request; each response resets it from its own offset field
	 * and then adds chunkLen.
	 */
	protected int offsetPos;
	/**
	 * 1 in the first request, 0 in every request after a chunk has arrived.
	 */
	private byte status;
	private FitFile file;
	private Context context;

	/**
	 * 0 when the preference is unlimited or unrecognised; it is sent as the requested chunk size.
	 */
	private int chunkSize;

	private byte sizeLo;
	private byte sizeMid1;
	private byte sizeMid2;
	private byte sizeHi;

	/**
	 * Leaves file and context null, so only subclasses that override writeChunk and finishFile can
	 * use this constructor.
	 */
	protected FileDownload(byte indexLow, byte indexHigh)
	{
		this.indexLow = indexLow;
		this.indexHigh = indexHigh;
		offsetPos = 0;
		status = 1;

		buildHeader();
	}

	public FileDownload(FitFile file, Context c)
	{
		this(file.indexLow, file.indexHigh);
		this.file = file;
		this.context = c;

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		String chunk = p.getString("chunkSize", "unlimited");

		// For example "default" gives 0x8000, which is split low byte first into sizeLo 0x00,
		// sizeMid1 0x80, and 0x00 for the two higher bytes.
		if (chunk.equalsIgnoreCase("default"))
		{
			chunkSize = 0x8000;
		}
		else if (chunk.equalsIgnoreCase("small"))
		{
			chunkSize = 0x2000;
		}
		else
		{
			chunkSize = 0;
		}

		AppLog.debug("chunk size: " + chunkSize);

		// The chained constructor already built a header with zero size bytes, so it has to be
		// rebuilt after these are set.
		sizeLo = ((byte) (chunkSize & 0xFF));
		sizeMid1 = ((byte) ((chunkSize >> 8) & 0xFF));
		sizeMid2 = ((byte) ((chunkSize >> 16) & 0xFF));
		sizeHi = ((byte) ((chunkSize >> 24) & 0xFF));
		// the first request asks for the chunk size too
		buildHeader();
	}

	private void buildHeader()
	{
		// Offset and size are both written low byte first; byte 8 stays zero.
		final byte offLo = (byte) (offsetPos & 0xFF);
		final byte offMid1 = (byte) ((offsetPos >> 8) & 0xFF);
		final byte offMid2 = (byte) ((offsetPos >> 16) & 0xFF);
		final byte offHi = (byte) ((offsetPos >> 24) & 0xFF);

		byte[] msg = new byte[16];

		msg[0] = 'D';
		msg[1] = 0x09;
		msg[2] = this.indexLow;
		msg[3] = this.indexHigh;

		msg[4] = offLo;
		msg[5] = offMid1;
		msg[6] = offMid2;
		msg[7] = offHi;

		msg[9] = this.status;

		// Last two bytes of the previous response, echoed back; both are zero in the first
		// request.
		msg[10] = this.tailA;
		msg[11] = this.tailB;

		msg[12] = sizeLo;
		msg[13] = sizeMid1;
		msg[14] = sizeMid2;
		msg[15] = sizeHi;

		header = msg;
	}

	public final void sendHeader(MessageSender link) throws AntRemoteException, AntServiceNotConnectedException
	{
		link.send(header);
	}

	/**
	 * @throws IOException
	 */
	public final boolean readResponse(BurstAssembler burst) throws IOException
	{
		boolean parsed = false;

		response = burst.toByteArray();

		// A response is accepted only with this four-byte prefix; otherwise nothing is stored and
		// false is returned.
		boolean responseHeaderOK = (response[0] == 'D') && (response[1] == (byte) 0x89) && (response[2] == 0) && (response[3] == 0);

		if (!responseHeaderOK)
		{
			AppLog.error("wrong antfs file response" + AppLog.bytesToHexUpTo(response, 8));
		}

		// the first DownloadResponse will contain the file's total size.
		if (responseHeaderOK)
		{
			// Data starts at byte 16, so a burst shorter than 16 plus this length is rejected with
			// false and no state changes.
			chunkLen = ByteUtils.toInt(response[4], response[5], response[6], response[7]);

			// TODO extract constants
			if (response.length - 16 < chunkLen)
			{
				AppLog.warn("data size mismatch");
			}
			else
			{
				this.offsetPos = ByteUtils.toInt(response[8], response[9], response[10], response[11]);
				this.fileSize = ByteUtils.toInt(response[12], response[13], response[14], response[15]);

				writeChunk();

				// advance our read pointer
				this.offsetPos += chunkLen;
				// Example: fileSize 1000 and a first chunk of 600 at offset 0 leave offsetPos at
				// 600 and request again from 600; a 400-byte chunk then reaches 1000 and the file
				// is finished.
				complete = this.offsetPos == fileSize;

				if (!complete)
				{
					this.status = 0;

					// save last two bytes
					int l = response.length;
					this.tailA = response[l - 2];
					this.tailB = response[l - 1];

					buildHeader();
				}
				else
				{
					finishFile();
				}

				parsed = true;
			}
		}

		return parsed;
	}

	protected void finishFile() throws IOException
	{
		output.flush();
		output.close();

		// prepareFile changes outputFile, so the temporary path is read before the call and the
		// final path after it.
		File from = file.outputFile;
		file.prepareFile();
		File to = file.outputFile;

		// rename on same filesystem
		from.renameTo(to);
	}

	protected void writeChunk() throws IOException
	{
		// Opened on the first chunk, so no file exists until data arrives.
		if (this.output == null)
		{
			File sdCard = context.getExternalFilesDir(null);
			File outputDir = new File(sdCard, "");
			if (!outputDir.exists())
			{
				outputDir.mkdirs();
			}

			file.setDirectory(outputDir);
			this.output = new FileOutputStream(file.outputFile);
			// Marks the file as temporary until finishFile renames it.
			file.isTemp = true;
		}

		// copy to file, no magic here
		output.write(response, 16, chunkLen);
	}

	public final boolean isComplete()
	{
		return this.complete;
	}

	/**
	 * Closes and deletes the partially written temporary file.
	 */
	public final void discardFile()
	{
		// Does nothing if no chunk was written; if close throws, the partial file is not deleted.
		if (output != null)
		{
			try
			{
				output.close();
				file.outputFile.delete();

			}
			catch (IOException e)
			{
				AppLog.error("can't close / delete temporary file " + e.toString());
			}
		}
	}
}
