// Stand-in for Simple Facebook 2.x (not served by any registry): a Facebook user as the app reads
// it (id, names, picture URL, whether the user has the app), and the names of the fields a request
// asks for (Properties).
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    private final String id;
    private final String name;
    private final String firstName;
    private final String picture;
    private final boolean installed;

    public Profile(String id, String name, String firstName, String picture, boolean installed) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.picture = picture;
        this.installed = installed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    /** The URL of the profile picture. */
    public String getPicture() {
        return picture;
    }

    /** No cover photo is kept here. */
    public String getCover() {
        return null;
    }

    public Boolean getInstalled() {
        return installed;
    }

    public static class Properties {
        public static final String ID = "id";
        public static final String FIRST_NAME = "first_name";
        public static final String COVER = "cover";
        public static final String PICTURE = "picture";

        final List<String> fields;

        private Properties(List<String> fields) {
            this.fields = fields;
        }

        public static class Builder {
            private final List<String> fields = new ArrayList<String>();

            public Builder add(String field) {
                fields.add(field);
                return this;
            }

            public Builder add(String field, PictureAttributes attributes) {
                fields.add(field + attributes);
                return this;
            }

            public Properties build() {
                return new Properties(fields);
            }
        }
    }
}
