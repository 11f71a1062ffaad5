package com.mivano.multiplayer.webservices;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads a date as the game server and JsonDateSerializer write it: milliseconds since the epoch,
 * as a JSON number or a numeric string.
 */
public class JsonDateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		try {
			return new Date(json.getAsLong());
		} catch (RuntimeException e) {
			throw new JsonParseException("Date is not a number of milliseconds: " + json, e);
		}
	}
}
