// Stand-in for JSR-256 SensorInfo: only the members the game calls.
package javax.microedition.sensor;

public interface SensorInfo {
    boolean isAvailable();
    String getUrl();
}
