package com.mivano.multiplayer.webservices;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Registered for int and Integer in every Gson the multiplayer code builds. The server may send a
 * number either as a JSON number or as a string ("24"), so both are read; null and "" read as 0.
 * Written values are plain JSON numbers.
 */
public class IntTypeAdapter extends TypeAdapter<Integer> {

	@Override
	public void write(JsonWriter out, Integer value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value);
		}
	}

	@Override
	public Integer read(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		if (token == JsonToken.NULL) {
			in.nextNull();
			return 0;
		}
		if (token == JsonToken.STRING) {
			String text = in.nextString().trim();
			if (text.length() == 0) {
				return 0;
			}
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}
		return in.nextInt();
	}
}
