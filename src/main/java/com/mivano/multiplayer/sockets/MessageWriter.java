/*
 * Builds a message as one growing byte array. Ints are written as four big-endian bytes, booleans
 * as 0 or 1, and strings as a length prefix followed by NUL-terminated UTF-8 bytes. getData
 * returns the whole buffer.
 */
package com.mivano.multiplayer.sockets;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class MessageWriter {

	
	private byte[] data;
	private static String TAG = "MessageWriter";
	/**
	 * This counter is static, so it counts the bytes of every writer in the process, not just this
	 * one.
	 */
	public static int bytesEscritos = 0;
	
	public MessageWriter()
	{
		
	}
	
	public void writeBytes(byte[] aBytesAConcatenar)
	{

		bytesEscritos += aBytesAConcatenar.length;
		
		if (data==null)
		{
			// The first chunk is kept by reference, not copied.
			data = aBytesAConcatenar;
		}
		else
		{
			// Each append allocates a new array and copies everything written so far into it.
			byte[] combined = new byte[data.length + aBytesAConcatenar.length];

			System.arraycopy(data,0,combined,0         ,data.length);
			System.arraycopy(aBytesAConcatenar,0,combined,data.length,aBytesAConcatenar.length);
			data = combined;
		}
		Log.i("Bytes escritos","bytes escritos "+bytesEscritos);
	}
	
	public void writeByte(int aByte)
	{
		byte[] bytemessage = new byte[1];
		bytemessage[0] = (byte)aByte;
		this.writeBytes(bytemessage);
	}

	public void writeByte(boolean aByte)
	{
		byte[] bytemessage = new byte[1];
		if (aByte)
		{
			bytemessage[0] =1;
		}
		else
		{
			bytemessage[0] =0;
		}
		this.writeBytes(bytemessage);
	}
	public void writeInt(int aInt)
	{
    	byte[] intbyte = ByteBuffer.allocate(4).putInt(aInt).array();
		this.writeBytes(intbyte);
	}
	
	public void writeString(String aString){
		// The terminator is counted in the length, so "ab" is written as the int 3 followed by
		// 'a', 'b' and 0, seven bytes in all.
		aString+='\0';
		try {
			byte[] bytemessage= aString.getBytes("utf-8");
			
			int longitud= bytemessage.length;
			this.writeInt(longitud);
			this.writeBytes(bytemessage);			
		} catch (UnsupportedEncodingException e) {
			Log.i(TAG,"writeString "+ e.getMessage());
			
		}

	}

	/**
	 * Returns null until the first write.
	 */
	public byte[] getData() {		
		return data;
	}
	
}
