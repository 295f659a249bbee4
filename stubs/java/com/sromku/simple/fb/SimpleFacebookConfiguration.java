/*
 * Stand-in for the simple-fb library's com.sromku.simple.fb.SimpleFacebookConfiguration (not served):
 * holds the app id and permissions that TalvaRoApplication sets.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

    private final String appId;
    private final Permission[] permissions;

    private SimpleFacebookConfiguration(Builder builder) {
        this.appId = builder.appId;
        this.permissions = builder.permissions;
    }

    public static class Builder {
        private String appId;
        private Permission[] permissions;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
