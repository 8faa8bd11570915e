package com.google.firebase.messaging;

import java.util.List;

/**
 * LINE login params builder: b the scopes.
 */
public final class t_2 {
    public final Object source;
    public List b;

    public t_2(Object source) {
        this.source = source;
    }
}
