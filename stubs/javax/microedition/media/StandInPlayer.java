// Stand-in for a JSR-135 Player. No sound is played: there is no sound device here. It keeps the
// MIDP states, listeners, loop count and media time, and sends "endOfMedia" once the clip's length
// (from javax.sound.midi or javax.sound.sampled) has passed since start. Controls: a VolumeControl
// and, for audio/midi, a MIDIControl; both keep what they are sent in public fields.
package javax.microedition.media;

import java.io.*;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class StandInPlayer implements Player {
    private static final Timer CLOCK = new Timer(true);

    public final byte[] data;
    public final Volume volume = new Volume();
    public final Midi midi;                // null unless audio/midi
    private final String type;
    private final long length;              // microseconds, TIME_UNKNOWN if not known
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int loopCount = 1, loopsLeft = 1;
    private long mediaTime;                 // microseconds, at startedAt while STARTED
    private long startedAt;                 // milliseconds
    private TimerTask end;

    public static class Volume implements VolumeControl {
        public int level = 100;
        public boolean muted;
        public void setMute(boolean mute) { muted = mute; }
        public boolean isMuted() { return muted; }
        public int setLevel(int l) { return level = l < 0 ? 0 : l > 100 ? 100 : l; }
        public int getLevel() { return level; }
    }

    public static class Midi implements MIDIControl {
        public int[] volumes = new int[16];     // -1 until set
        public int[] programs = new int[16];    // -1 until set
        public int shortEvents;
        Midi() { for (int i = 0; i < 16; i++) volumes[i] = programs[i] = -1; }
        public void setChannelVolume(int channel, int v) { volumes[channel] = v; }
        /**
         * Keeps only the program; the bank, which a JSR-135 MIDIControl also selects, is dropped.
         */
        public void setProgram(int channel, int bank, int program) { programs[channel] = program; }
        public void shortMidiEvent(int type, int data1, int data2) { shortEvents++; }
    }

    StandInPlayer(InputStream stream, String type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
        data = out.toByteArray();
        this.type = type;
        midi = "audio/midi".equals(type) ? new Midi() : null;
        long len;
        try {
            if (midi != null) {
                len = MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
            } else {
                AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
                len = (long) (in.getFrameLength() * 1000000.0 / in.getFormat().getFrameRate());
            }
        } catch (Throwable e) {
            len = 0;
        }
        length = len > 0 ? len : TIME_UNKNOWN;
    }

    private void open() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    private void fire(String event, Object eventData) {
        Object[] all;
        synchronized (this) { all = listeners.toArray(); }
        for (int i = 0; i < all.length; i++) ((PlayerListener) all[i]).playerUpdate(this, event, eventData);
    }

    private void schedule(long ms) {
        if (end != null) end.cancel();
        end = null;
        if (length == TIME_UNKNOWN || state != STARTED) return;
        final TimerTask task = end = new TimerTask() {
            public void run() { try { endReached(this); } catch (RuntimeException e) {} }
        };
        CLOCK.schedule(task, Math.max(1, ms));
    }

    private void endReached(TimerTask task) {
        synchronized (this) {
            if (task != end) return;
            if (loopsLeft > 0 && --loopsLeft == 0) {
                end = null;
                state = PREFETCHED;
                mediaTime = length;
                loopsLeft = loopCount;
            } else {
                mediaTime = 0;
                startedAt = System.currentTimeMillis();
                schedule(length / 1000);
            }
        }
        fire(PlayerListener.END_OF_MEDIA, Long.valueOf(length));
    }

    public synchronized void realize() { open(); if (state == UNREALIZED) state = REALIZED; }

    public synchronized void prefetch() { realize(); if (state == REALIZED) state = PREFETCHED; }

    public void start() {
        long time;
        synchronized (this) {
            prefetch();
            if (state == STARTED) return;
            if (length != TIME_UNKNOWN && mediaTime >= length) mediaTime = 0;
            time = mediaTime;
            state = STARTED;
            startedAt = System.currentTimeMillis();
            schedule((length - mediaTime) / 1000);
        }
        fire(PlayerListener.STARTED, Long.valueOf(time));
    }

    public void stop() {
        long time;
        synchronized (this) {
            open();
            if (state != STARTED) return;
            time = mediaTime = getMediaTime();
            state = PREFETCHED;
            schedule(0);
        }
        fire(PlayerListener.STOPPED, Long.valueOf(time));
    }

    public void deallocate() {
        stop();
        synchronized (this) { if (state == PREFETCHED) state = REALIZED; }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) return;
            state = CLOSED;
            schedule(0);
        }
        fire(PlayerListener.CLOSED, null);
        listeners.removeAllElements();
    }

    public synchronized long setMediaTime(long now) {
        open();
        if (state == UNREALIZED) throw new IllegalStateException("unrealized");
        if (now < 0) now = 0;
        if (length != TIME_UNKNOWN && now > length) now = length;
        mediaTime = now;
        startedAt = System.currentTimeMillis();
        if (state == STARTED) schedule((length - now) / 1000);
        return now;
    }

    public synchronized long getMediaTime() {
        open();
        if (state != STARTED) return mediaTime;
        long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
        return length != TIME_UNKNOWN && now > length ? length : now;
    }

    public synchronized int getState() { return state; }

    public synchronized long getDuration() { open(); return length; }

    public synchronized String getContentType() { open(); return type; }

    public synchronized void setLoopCount(int count) {
        open();
        // Unlike JSR-135, which throws IllegalStateException while the player is STARTED, this
        // accepts a new count in any open state.
        if (count == 0) throw new IllegalArgumentException("0");
        loopCount = loopsLeft = count;
    }

    public synchronized void addPlayerListener(PlayerListener l) { open(); if (l != null) listeners.addElement(l); }

    public synchronized void removePlayerListener(PlayerListener l) { open(); listeners.removeElement(l); }

    public synchronized Control[] getControls() {
        open();
        return midi == null ? new Control[] { volume } : new Control[] { volume, midi };
    }

    /**
     * JSR-135 throws IllegalStateException here when the player is UNREALIZED and
     * IllegalArgumentException for a null name. This stub checks only CLOSED, and a null name
     * fails at indexOf with NullPointerException.
     */
    public synchronized Control getControl(String name) {
        open();
        if (name.indexOf('.') < 0) name = "javax.microedition.media.control." + name;
        if (name.equals(VolumeControl.class.getName())) return volume;
        if (name.equals(MIDIControl.class.getName())) return midi;
        return null;
    }
}
