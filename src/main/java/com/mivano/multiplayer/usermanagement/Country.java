/*
 * Read-only record for one country entry: a code, a display name and an image file name set once
 * in the constructor, with toString giving all three for log output.
 */
package com.mivano.multiplayer.usermanagement;

public class Country {
	private String ISO_CODE;
	private String name;
	private String imageURL;
	
	public Country(String iSO_CODE, String name, String imageURL) {
		ISO_CODE = iSO_CODE;
		this.name = name;
		this.imageURL = imageURL;
	} 
	
	public String getISO_CODE() {
		return ISO_CODE;
	}
	public String getName() {
		return name;
	}
	public String getImageURL() {
		return imageURL;
	}
	@Override
	public String toString() {
		return "Country:[ISO_CODE:"+ISO_CODE+",name:"+name+",imageurl:"+imageURL+"]";
	}
}
