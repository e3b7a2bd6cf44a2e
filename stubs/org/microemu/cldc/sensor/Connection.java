// Stand-in for a JSR-256 sensor device behind MicroEmulator's Connector: Connector.open("sensor:...")
// loads org.microemu.cldc.sensor.Connection by name, makes one with its no-argument constructor
// and calls openConnection. The device has one feed for the whole run: the file named by the
// system property sensor.feed, else System.in, opened when the first connection sets its listener
// and read by one thread. Each line "x y [ms]" (ms default 30) is a reading handed every 30 ms for
// ms milliseconds, before the next line is read, to the connection open at that moment; a closed
// connection gets nothing. After the last line the last reading stays. Blank or malformed lines
// are skipped.
package org.microemu.cldc.sensor;

import java.io.*;
import java.util.StringTokenizer;
import javax.microedition.sensor.*;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, SensorConnection, Runnable {
    private static volatile Connection open;
    private static BufferedReader feed;
    private DataListener listener;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public void setDataListener(DataListener listener, int bufferSize) {
        this.listener = listener;
        synchronized (Connection.class) {
            open = this;
            if (feed != null) return;
            try {
                String file = System.getProperty("sensor.feed");
                feed = new BufferedReader(file != null ? (Reader) new FileReader(file)
                                                       : new InputStreamReader(System.in));
            } catch (IOException e) {
                feed = new BufferedReader(new StringReader(""));
            }
        }
        Thread thread = new Thread(this, "sensor feed");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        synchronized (Connection.class) {
            if (open == this) open = null;
        }
    }

    public void run() {
        int[] reading = null;
        int left = 0;
        boolean eof = false;
        while (true) {
            while (left <= 0 && !eof) {
                int[] next = readLine();
                if (next == null) eof = true;
                else { reading = next; left = next[2]; }
            }
            Connection to = open;
            if (to != null && reading != null) {
                to.listener.dataReceived(to, new Data[] { new Reading("immediate_x", reading[0]),
                                                          new Reading("immediate_y", reading[1]) }, false);
            }
            left -= 30;
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
        }
    }

    private static int[] readLine() {
        try {
            String line;
            while ((line = feed.readLine()) != null) {
                StringTokenizer words = new StringTokenizer(line);
                int count = words.countTokens();
                if (count < 2 || count > 3) continue;
                try {
                    int x = Integer.parseInt(words.nextToken());
                    int y = Integer.parseInt(words.nextToken());
                    int ms = count == 3 ? Integer.parseInt(words.nextToken()) : 30;
                    return new int[] { x, y, ms };
                } catch (NumberFormatException e) {}
            }
        } catch (IOException e) {}
        return null;
    }

    static class Reading implements Data, ChannelInfo {
        private final String name;
        private final int value;
        Reading(String name, int value) { this.name = name; this.value = value; }
        public ChannelInfo getChannelInfo() { return this; }
        public int[] getIntValues() { return new int[] { value }; }
        public String getName() { return name; }
    }
}
