package com.jaltetix.sportablet.ant.fs;

import com.jaltetix.log.AppLog;

import java.util.ArrayList;

// TODO fix buffer allocation (check size, check success) and inherit
// TODO this could be in FileDownload :)
public final class DirectoryParser extends FileDownload
{
	protected byte[] data;
	private int offset;
	private int entryLength;
	private ArrayList files;
	private boolean keepFlagged;

	/**
	 * Downloads the file at index 0/0. Both writeChunk and finishFile are overridden, so nothing
	 * is written to disk and no context is needed.
	 */
	public DirectoryParser(boolean keepFlagged)
	{
		super((byte) 0, (byte) 0);
		this.keepFlagged = keepFlagged;
	}

	private void filterEntries()
	{
		ArrayList newList = new ArrayList();

		for (Object e : files)
		{
			FitFile fe = (FitFile) e;
			// Keeps only entries with dataType -128 and either subType 4, or general flag 0x80
			// when keepFlagged.
			if (fe.dataType == -128)
			{
				if ((fe.subType == 4) || (keepFlagged && (fe.generalFlags & 0x80) > 0))
				{
					newList.add(fe);
				}
			}
		}

		files = newList;
	}

	public final ArrayList getFiles()
	{
		return files;
	}

	@Override
	protected final void finishFile()
	{
		offset = 0;

		AppLog.debug("dir version: " + (data[offset++] & 0xFF));
		// Signed byte. Zero or a negative length skips the entry loop and leaves the list empty.
		entryLength = data[offset++];
		AppLog.debug("time format: " + (data[offset++] & 0xFF));

		// TODO check - field for ANT+... (manufacturer)
		offset += 5; // sysTime

		// TODO convert when moving from Garmin timestamp to Joda time
		offset += 4; // lastModify

		// The header is 3 + 5 + 4 + 4 = 16 bytes, so entries start at offset 16.
		offset += 4; // count

		this.files = new ArrayList();

		// Entries are read up to fileSize, so the last entry must fit inside data.
		while ((entryLength > 0) && (offset < fileSize))
		{
			FitFile e = new FitFile(data, offset, keepFlagged);
			files.add(e);
			offset += entryLength;
		}

		AppLog.debug("found: " + files.size() + " files");

		filterEntries();
	}

	@Override
	protected final void writeChunk()
	{
		// Sized from the first chunk's fileSize. Later chunks must not extend past it.
		if (data == null)
		{
			// TODO log error, discardFile
			data = new byte[fileSize];
		}

		// copy to in-memory structure
		for (int i = 0; i < chunkLen; i++)
		{
			// offsetPos is the same for this type... so we use it as an extra
			// index
			data[offsetPos + i] = response[i + 16];
		}
	}
}
