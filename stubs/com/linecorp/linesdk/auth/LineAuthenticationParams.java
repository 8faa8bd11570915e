package com.linecorp.linesdk.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LINE login SDK's params (SDK not served): the scopes asked for.
 */
public final class LineAuthenticationParams implements Serializable {
    public final ArrayList scopes;

    private LineAuthenticationParams(Builder builder) {
        this.scopes = new ArrayList(builder.scopes);
    }

    public static final class Builder {
        private List scopes;

        public Builder scopes(List scopes) {
            this.scopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
