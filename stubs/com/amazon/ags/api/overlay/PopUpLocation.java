// Stand-in for Amazon GameCircle: where pop-ups show.
package com.amazon.ags.api.overlay;

public enum PopUpLocation {
	TOP_CENTER
}
