// Stand-in for Simple Facebook 2.x (not served by any registry): the Facebook permissions the app
// asks for, each with its Graph name.
package com.sromku.simple.fb;

public enum Permission {
    PUBLISH_ACTION("publish_actions"),
    USER_FRIENDS("user_friends"),
    USER_ABOUT_ME("user_about_me"),
    EMAIL("email");

    public enum Type {
        READ, PUBLISH
    }

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
