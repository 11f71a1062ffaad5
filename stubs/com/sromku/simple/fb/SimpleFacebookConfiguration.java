// Stand-in for Simple Facebook 2.x (not served by any registry): the app id, namespace and the
// permissions a login grants.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

    final String appId;
    final String namespace;
    final Permission[] permissions;

    private SimpleFacebookConfiguration(Builder builder) {
        // The app id and namespace are just stored; the library opens its Facebook session with
        // that id.
        appId = builder.appId;
        namespace = builder.namespace;
        permissions = builder.permissions;
    }

    public static class Builder {
        private String appId;
        private String namespace;
        private Permission[] permissions = new Permission[0];

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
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
