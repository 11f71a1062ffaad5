// Stand-in for Simple Facebook 2.x (not served by any registry): the size of the picture a profile
// request asks for; it prints as the Graph field modifier, e.g. ".type(large)".
package com.sromku.simple.fb.utils;

import java.util.Locale;

public class PictureAttributes {

    public enum PictureType {
        LARGE
    }

    private PictureType type;

    public void setType(PictureType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type == null ? "" : ".type(" + type.name().toLowerCase(Locale.US) + ")";
    }
}
