// Stand-in for Simple Facebook 2.x (not served by any registry): a wall post (message and link
// card) built for SimpleFacebook.publish.
package com.sromku.simple.fb.entities;

public class Feed {

    final String message;
    final String name;
    final String caption;
    final String description;
    final String picture;
    final String link;

    /**
     * Values are only copied here; publish just stores the Feed, while the library sends them to
     * Facebook as the post's fields.
     */
    private Feed(Builder b) {
        message = b.message;
        name = b.name;
        caption = b.caption;
        description = b.description;
        picture = b.picture;
        link = b.link;
    }

    public static class Builder {
        private String message;
        private String name;
        private String caption;
        private String description;
        private String picture;
        private String link;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
