// Stand-in for a JSR-256 sensor device behind MicroEmulator's Connector: Connector.open("sensor:...")
// loads org.microemu.cldc.sensor.Connection by name, makes one with its no-argument constructor
// and calls openConnection. Readings come from a feed: the file named by the system property
// sensor.feed, else System.in (read when the listener is set). Each line "x y [ms]" (ms default
// 30) is handed to the listener every 30 ms for ms milliseconds before the next line is read;
// after the last line the last reading stays. Blank or malformed lines are skipped.
package org.microemu.cldc.sensor;

import java.io.*;
import java.util.StringTokenizer;
import javax.microedition.sensor.*;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, SensorConnection, Runnable {
    private DataListener listener;
    private BufferedReader feed;
    private boolean fromFile;
    private volatile boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public void setDataListener(DataListener listener, int bufferSize) {
        this.listener = listener;
        if (feed != null) return;
        try {
            String file = System.getProperty("sensor.feed");
            fromFile = file != null;
            feed = new BufferedReader(file != null ? (Reader) new FileReader(file)
                                                   : new InputStreamReader(System.in));
        } catch (IOException e) {
            feed = new BufferedReader(new StringReader(""));
        }
        Thread thread = new Thread(this, "sensor feed");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        closed = true;
    }

    public void run() {
        try { feed(); } finally {
            if (fromFile) try { feed.close(); } catch (IOException e) {}
        }
    }

    private void feed() {
        int[] reading = null;
        int left = 0;
        boolean eof = false;
        while (!closed) {
            while (left <= 0 && !eof) {
                int[] next = readLine();
                if (next == null) eof = true;
                else { reading = next; left = next[2]; }
            }
            if (closed) return;
            if (reading != null) {
                listener.dataReceived(this, new Data[] { new Reading("immediate_x", reading[0]),
                                                         new Reading("immediate_y", reading[1]) }, false);
            }
            left -= 30;
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
        }
    }

    private int[] readLine() {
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
