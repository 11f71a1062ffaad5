// Stand-in for Simple Facebook 2.x (not served by any registry): makes the attribute objects that
// profile requests take.
package com.sromku.simple.fb.utils;

public class Attributes {

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
