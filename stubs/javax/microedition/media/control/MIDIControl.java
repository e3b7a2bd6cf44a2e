// Stand-in for JSR-135 MIDIControl, which MicroEmulator lacks: only the members the game calls.
// StandInPlayer.Midi keeps what it is sent.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control {
    void setChannelVolume(int channel, int volume);
    void setProgram(int channel, int bank, int program);
    void shortMidiEvent(int type, int data1, int data2);
}
