package com.mivano.multiplayer.sockets;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class MessageReader {

	int mOffset = 0;
	byte[] mData;
	private static String TAG = "MessageReader";
	
	public MessageReader(byte[] aData)
	{
		mData  = aData;
		mOffset = 0;
	}

	public byte readByte() {
		byte[] devolver = Arrays.copyOfRange(mData, mOffset, mOffset+1);
		mOffset+=1;
		return devolver[0];
	}

	public int readInt() {
		byte[] intbytes = Arrays.copyOfRange(mData, mOffset, mOffset+4);
		int devolver = ByteBuffer.wrap(intbytes).getInt();		
		mOffset+=4;
		return devolver;
	}
	
	// Leer un string de la forma 
	// int lenght, n bytes
	public String readString()
	{
		String devolver = "Error";
		try {
			int stringlength = this.readInt();	
			
			int end = (int) Math.min((long) mOffset + stringlength, mData.length);
			byte[] stringbytes = Arrays.copyOfRange(mData, mOffset, end);
			devolver = new String(stringbytes, "UTF-8");		
			mOffset+=stringlength;
			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG,e.getMessage()+e.getStackTrace().toString());
		}
		catch (Exception e2)
		{
			Log.e(TAG,e2.getMessage()+e2.getStackTrace().toString());
		}
		return devolver.replace("\u0000", "");
	}
	

	
}
