package com.linecorp.linesdk.auth;

import java.io.Serializable;

import linechannel.LineChannelConfig;

/**
 * Stand-in for the LINE login SDK's config (SDK not served): the channel to log in to.
 */
public final class LineAuthenticationConfig implements Serializable {
    public final LineChannelConfig channel;

    public LineAuthenticationConfig(LineChannelConfig channel) {
        this.channel = channel;
    }
}
