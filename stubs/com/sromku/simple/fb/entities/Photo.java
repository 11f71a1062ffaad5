// Stand-in for Simple Facebook 2.x (not served by any registry): a photo post (image and caption)
// built for SimpleFacebook.publish.
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

public class Photo {

    final Bitmap image;
    final String name;

    private Photo(Builder b) {
        image = b.image;
        name = b.name;
    }

    public static class Builder {
        private Bitmap image;
        private String name;

        public Builder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Photo build() {
            return new Photo(this);
        }
    }
}
