/*
 * Stand-in for the simple-fb library's com.sromku.simple.fb.Permission (not served).
 * Only the permissions that TalvaRoApplication asks for.
 */
package com.sromku.simple.fb;

public enum Permission {
    EMAIL,
    PUBLISH_ACTION,
    USER_ABOUT_ME
}
