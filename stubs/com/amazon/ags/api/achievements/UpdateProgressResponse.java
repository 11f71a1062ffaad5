// Stand-in for Amazon GameCircle: the answer to an achievement update (never an error here).
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {

	public boolean isError() {
		return false;
	}
}
