/*
 * Checks that FileHelper.copyFile moves every byte from an input stream to an output stream and
 * closes both, using streams that record their close call.
 */
package com.mivano.quizengine.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class FileHelperTest {

	/**
	 * ClosingIn and ClosingOut note that close was called, then close as usual, so the test can
	 * see copyFile closed them.
	 */
	static class ClosingIn extends ByteArrayInputStream {
		boolean closed;
		ClosingIn(byte[] data) { super(data); }
		@Override public void close() throws IOException { closed = true; super.close(); }
	}

	static class ClosingOut extends ByteArrayOutputStream {
		boolean closed;
		@Override public void close() throws IOException { closed = true; super.close(); }
	}

	@Test
	public void copiesEverythingAndClosesBothStreams() throws IOException {
		// More than one buffer's worth, so the copy loops.
		byte[] data = new byte[5000];
		// (byte) i wraps every 256 values, so bytes written out of order would fail the array
		// comparison.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		ClosingIn in = new ClosingIn(data);
		ClosingOut out = new ClosingOut();

		FileHelper.copyFile(in, out);

		assertArrayEquals(data, out.toByteArray());
		assertTrue(in.closed);
		assertTrue(out.closed);
	}
}
