/*
 * Fetches raw bytes, such as an image, by running the inherited request and returning the body
 * unchanged.
 */
package com.mivano.quizengine.io;

import android.content.Context;

public class ImageClient extends HTTPQueryClient{
	
	
	public ImageClient(String _url, int _method, Context _context) {
		super(_url, _method, _context);
	}

	public byte[] processRequest() throws HTTPQueryException 
	{
		super.executeRequest();
        return responseContent;
	}
}
