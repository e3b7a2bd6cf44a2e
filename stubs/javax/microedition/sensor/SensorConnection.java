// Stand-in for JSR-256 SensorConnection: only the members the game calls. Implemented by
// org.microemu.cldc.sensor.Connection, which Connector.open("sensor:...") returns.
package javax.microedition.sensor;

public interface SensorConnection extends javax.microedition.io.Connection {
    void setDataListener(DataListener listener, int bufferSize);
}
