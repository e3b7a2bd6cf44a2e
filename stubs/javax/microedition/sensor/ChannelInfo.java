// Stand-in for JSR-256 ChannelInfo: only the member the game calls.
package javax.microedition.sensor;

public interface ChannelInfo {
    String getName();
}
