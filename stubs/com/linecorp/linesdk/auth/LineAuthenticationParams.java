package com.linecorp.linesdk.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LINE login SDK's params (SDK not served): the scopes asked for.
 */
public final class LineAuthenticationParams implements Serializable {
    public final ArrayList scopes;

    public LineAuthenticationParams(com.google.firebase.messaging.t_2 builder) {
        this.scopes = new ArrayList((List) builder.b);
    }
}
