/*
 * Stand-in for the simple-fb library's com.sromku.simple.fb.entities.Feed (not served): the post
 * that the share buttons build.
 */
package com.sromku.simple.fb.entities;

public class Feed {

    private final String name;
    private final String caption;
    private final String description;
    private final String picture;
    private final String link;

    private Feed(Builder builder) {
        this.name = builder.name;
        this.caption = builder.caption;
        this.description = builder.description;
        this.picture = builder.picture;
        this.link = builder.link;
    }

    public static class Builder {
        private String name;
        private String caption;
        private String description;
        private String picture;
        private String link;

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
