/*
 * Holds a result made of a success flag, error text, numeric error code and data string, and maps
 * the numeric code to ErrorCodeType. A static table, built once from the enum values, backs the
 * lookup, and codes missing from it fall back to ERROR_UNKNOWN.
 */
package com.mivano.multiplayer.webservices.objects;

import java.util.HashMap;
import java.util.Map;

public class Respuesta 
{
	private boolean exito;
	private String  explicacion_error;
	private int 	error_code;
	private String  data;
	
	private static final Map<Integer, ErrorCodeType> intToTypeMap = new HashMap<Integer, ErrorCodeType>();
	/**
	 * The enum numbers are all distinct, so each put adds a new key. A repeated number would keep
	 * only the later constant.
	 */
	static
	{
		for (ErrorCodeType type : ErrorCodeType.values())
		{
			intToTypeMap.put(type.value, type);
		}
	}

	public enum ErrorCodeType
	{
		ERROR_UNKNOWN(-1000),
		ERROR_CODE_BD_CONNECTION(0), 
		ERROR_CODE_USER_PREVIOUSLY_REGISTERED(1), 
		ERROR_CODE_USERFB_HAS_OTHER_USER_NAME(12),
		ERROR_CODE_USER_NOT_EXISTS(2),
		ERROR_CODE_PROBLEM_FINDING_OPPONENT(3), 
		ERROR_CODE_REQUIRED_FIELDS_MISSING(4), 
		ERROR_CODE_PROBLEM_CREATING_RANDOM_MATCH(5), 
		ERROR_CODE_SENDING_EMAIL(6), 
		ERROR_CODE_EMAIL_IN_USE(7), 
		ERROR_CODE_USER_PREVIOUSLY_REGISTERED_RECOVERABLE(8), 
		ERROR_CODE_USER_WITHOUT_DEVICE(9),
		ERROR_CODE_FRIEND_NOT_EXISTS(10), 
		ERROR_CODE_USER_NOT_CONNECTED_LONGTIMEAGO(11);
		
		
		
		ErrorCodeType(int aValue)
		{
			this.value = aValue;
		}
		int value;
	};
	
	public boolean getExito() 
	{
		return exito;
	}
	
	public  String getExplicacionError() 
	{
		return explicacion_error;
	}
	
	public  ErrorCodeType ErrorCodeTypefromInt(int value) 
	{
		// Example: 12 gives ERROR_CODE_USERFB_HAS_OTHER_USER_NAME, while 13 is not in the table
		// and yields ERROR_UNKNOWN.
		ErrorCodeType error = intToTypeMap.get(value);
		if (error == null)
			error = ErrorCodeType.ERROR_UNKNOWN;
		return error;
	}
	
	public ErrorCodeType getErrorCode() 
	{
		return ErrorCodeTypefromInt(error_code);
	}

	public String getData() 
	{
		return data;
	}

	@Override
	public String toString() 
	{
		return "Respuesta: [exito=" + exito + ", explicacion_error="
				+ explicacion_error + ", error_code=" + error_code
				+ ", data=" + data + "]";
	}

}
