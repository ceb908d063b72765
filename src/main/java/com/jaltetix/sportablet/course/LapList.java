/*
 * Keeps lap Values in insertion order. findByIndex scans them and returns the first whose getCount
 * equals the number given, logging and returning null when none matches. get instead indexes by
 * list position.
 */
package com.jaltetix.sportablet.course;

import com.jaltetix.log.AppLog;
import com.jaltetix.packet.value.Values;

import java.util.ArrayList;
import java.util.Iterator;

public final class LapList
{
	private ArrayList	laps;
	
	public LapList()
	{
		this.laps = new ArrayList();
	}
	
	public final int size()
	{
		return this.laps.size();
	}
	
	public final Values findByIndex(int i)
	{
		Values currV;
		Iterator it = this.laps.iterator();
		while(it.hasNext())
		{
			currV = (Values)it.next();
			if(currV.getCount() == i)
				return currV;
		}
		AppLog.debug("lap " + i + " not found");
		return null;
	}
	
	public final void add(Values lap)
	{
		this.laps.add(lap);
	}
	
	public final Values get(int i)
	{
		return (Values) this.laps.get(i);
	}
}
