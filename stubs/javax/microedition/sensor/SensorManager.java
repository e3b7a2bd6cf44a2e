// Stand-in for JSR-256 SensorManager: the stand-in device has one motion sensor (channels
// immediate_x and immediate_y), opened through org.microemu.cldc.sensor.Connection.
package javax.microedition.sensor;

public final class SensorManager {
    private static final String MOTION = "com.sonyericsson.io.sensor.motion_detection";

    private SensorManager() {}

    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (!MOTION.equals(quantity)) return new SensorInfo[0];
        return new SensorInfo[] { new SensorInfo() {
            public boolean isAvailable() { return true; }
            public String getUrl() { return "sensor:" + MOTION; }
        } };
    }
}
