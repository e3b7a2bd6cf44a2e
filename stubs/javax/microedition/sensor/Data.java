// Stand-in for JSR-256 Data: only the members the game calls.
package javax.microedition.sensor;

public interface Data {
    ChannelInfo getChannelInfo();
    int[] getIntValues();
}
