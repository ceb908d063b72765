/*
 * Holds a lap's start time, duration and distance and converts it to and from Java serialization
 * bytes. toBytes writes the whole object through an ObjectOutputStream into memory. fromBytes
 * reads it back through a stream that resolves only the LapData class and refuses every proxy
 * class, so a stream naming any other class throws InvalidClassException before that class is
 * loaded.
 */
package com.jaltetix.packet.record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public final class LapData implements Serializable {
	public long startTime;
	public int duration;
	public float distance;
	
	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(this);
		// Closing the object stream flushes its buffered block data into bo, so the bytes must be
		// taken after this call, not before.
		oo.close();
		byte[] res = bo.toByteArray().clone();
		bo.close();
		return res;
	}
	
	public static LapData fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
		ObjectInputStream oi = new ObjectInputStream(bi) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// The check compares the class name as written in the stream, before any class is
				// loaded.
				if(!LapData.class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "unexpected class in lap data");
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy", "unexpected class in lap data");
			}
		};
		LapData lap = (LapData) oi.readObject();
		oi.close();
		return lap;
	}
}
