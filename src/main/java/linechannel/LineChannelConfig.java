/*
 * Immutable, serializable holder for one channel id.
 */
package linechannel;

import java.io.Serializable;

public final class LineChannelConfig implements Serializable {
    public final String channelId;

    public LineChannelConfig(String channelId) {
        this.channelId = channelId;
    }
}
