/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.models.User (not served): a Weibo user
 * read from its JSON ("name", "profile_image_url"); null when the text is not a JSON object.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String name;
    public String profile_image_url;

    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.name = object.optString("name", "");
            user.profile_image_url = object.optString("profile_image_url", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
