/*
 * Manages one media Player per sound, keeping each sound's settings and state in the shared int
 * table Gfx.playerTable at a stride of 11. Slot 0 tracks playback (0 after a start, 1 once
 * released, 3 once queued), slot 1 holds flags, slot 2 a format code, slot 7 the setting that
 * supplies the volume, and slot 9 whether the sound should be loaded. createPlayer builds and
 * prefetches a player, startPlayer rewinds it, sets its volume and starts it, and releasePlayer
 * stops it and usually closes it. Every other member relies on the constructor having set players
 * and playerStates, and playerUpdate passes end-of-media events back to Gfx.finishPlayer.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Sound players; Gfx.playerTable holds 11 ints per sound.
public class SoundPool implements PlayerListener {
    /**
     * Refers to Gfx.playerTable itself rather than a copy, so writes made here and in Gfx are seen
     * by both.
     */
    private static int[] playerStates = null;
    private static Player[] players = null; // indexed by sound index

    /**
     * The player count is the table length divided by the record size; for example, a 33-int table
     * gives 3 players.
     */
    public SoundPool() { players = new Player[(playerStates = Gfx.playerTable).length / 11]; }

    public final void releasePlayer(int index) { try {
        int base = index * 11;
        Player player = players[index];
        // The record is marked released before anything else, so a sound whose player is kept open
        // still stops counting as playing.
        playerStates[base + 0] = 1;
        if (player != null && player.getState() != Player.CLOSED) {
            if (player.getState() == Player.STARTED) player.stop();
            // Flag bit 2 keeps the stopped player open for reuse. Otherwise the player steps down
            // from prefetched to realized to closed, and its slot is emptied so createPlayer can
            // build it again.
            if ((playerStates[base + 1] & 2) == 0) { try {
                player.removePlayerListener(this); // remove player listener
                if (player.getState() == Player.PREFETCHED) player.deallocate();
                if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) player.close();
                players[index] = null; // discard player
                return;
            } catch (Throwable e) { return; } }
        }
    } catch (Throwable whatever) { } }

    // Creates the player for a sound if it has none yet.
    public final void createPlayer(int index) { try {
        int base = index * 11;
        int flags = playerStates[base + 1];
        Player sourceAudio = players[index];
        // A flags value of -1 means the sound never gets a player.
        if (sourceAudio == null && flags != -1) {
            String contentSource = null; // source audio mimetype
            // A format code not listed here leaves the content type null.
            switch (playerStates[base + 2]) {
                case 1: contentSource = "audio/midi"; break;
                case 2: contentSource = "audio/amr"; break;
                case 4: contentSource = "audio/mmf"; break;
                case 6: contentSource = "audio/x-wav"; break;
                case 7: contentSource = "audio/mp3"; break;
            }
            sourceAudio = players[index] = Manager.createPlayer(Gfx.playerSource(index), contentSource);
            // Each setup step has its own catch, so a device that rejects one step still gets the
            // listener attached.
            try { sourceAudio.realize(); } catch (Throwable whatever) { }
            try { sourceAudio.prefetch(); } catch (Throwable whatever) { }
            try { sourceAudio.setLoopCount(1); } catch (Throwable whatever) { } // play once
            sourceAudio.addPlayerListener(this); // add player listener
        }
    } catch (Throwable whatever) { } }

    /**
     * Returns the volume control of the player at index 1, or null when that player is not loaded.
     */
    public static VolumeControl getVolumeControl() {
        if (players[1] == null) return null;
        else return (VolumeControl)players[1].getControl("VolumeControl");
    }

    public final void startPlayer(int index) { try {
        Player sourceAudio = players[index];
        int state = 0;
        if (sourceAudio != null) state = sourceAudio.getState();
        if (sourceAudio == null) return;
        try { if (state != Player.PREFETCHED && state != Player.CLOSED && state != Player.STARTED) createPlayer(index); } catch (Throwable whatever) { }
        // Rewinding both before and after the start makes a replayed sound begin from its start.
        try { sourceAudio.setMediaTime(0); } catch (Throwable whatever) { } // reset player time
        try { // apply volume settings
            int base = index * 11;
            if (playerStates[base + 7] != -1) {
                int volume_;
                // When both bits 0x10 and 0x20 are set, with settings 4 and 5 at 60 and 80, the
                // level becomes 80.
                if ((playerStates[base + 1] & 0x30) == 0x30) // follows the louder of settings 4 and 5
                    volume_ = Math.max(GameCanvas.getSetting(4), GameCanvas.getSetting(5));
                else
                    volume_ = GameCanvas.getSetting(playerStates[base + 7]);

                VolumeControl control = (VolumeControl)sourceAudio.getControl("VolumeControl");
                control.setLevel(volume_);
            }
        } catch (Throwable whatever) { }
        sourceAudio.start();
        try { sourceAudio.setMediaTime(0); } catch (Throwable whatever) { } // reset player time
        // Zero marks the sound as started, which queuePlayers and the music searches look for.
        playerStates[index * 11] = 0;
    } catch (Throwable whatever) { } }

    /**
     * Each started sound is handed to Gfx.queuePlayer and moved to state 3, so it is queued only
     * once per start.
     */
    public static void queuePlayers() {
        for (int i = 0; i < Gfx.playerCount; i++)
            if (playerStates[i * 11] == 0) {
                Gfx.queuePlayer(i);
                playerStates[i * 11] = 3;
            }
    }
    /**
     * Hands every queued sound to Gfx.loadPlayer without changing its state here.
     */
    public static void playQueued() {
        for (int i = 0; i < Gfx.playerCount; i++)
            if (playerStates[i * 11] == 3)
                Gfx.loadPlayer(i);
    }

    /**
     * Finds the player's index by identity; events from unknown players and any event other than
     * endOfMedia are ignored.
     */
    public void playerUpdate(Player player, String event, Object eventData) { try {
        int index = -1;
        for (int i = 0; i < Gfx.playerCount; i++)
            if (players[i] == player) {
                index = i;
                break;
            }
        if (index != -1)
            if (event.equals("endOfMedia")) {
                Gfx.finishPlayer(index);
            }
    } catch (Throwable whatever) { } }

    public final void refreshPlayers() { for (int index = 0; index < players.length; index++) {
        int base = index * 11;
        // Slot 9 drives loading: 0 closes and drops the player, 1 creates a missing one, and any
        // other value leaves it alone.
        if (playerStates[base + 9] == 0) { // unload
            if (players[index] != null)
                players[index].close();
            players[index] = null;
            playerStates[base + 0] = 1; // released, so that no one looks for it as playing
        } else if (playerStates[base + 9] == 1 && players[index] == null) // load
            createPlayer(index);
        // Progress runs from 15 to just under 30; with 10 players, index 5 reports 5*15/10+15 =
        // 22.
        GameCanvas.showProgress(index * 15 / players.length + 15);
    } }

    /**
     * When setting 4 is above 0, this reapplies the volume of the first started player flagged
     * 0x10 and then loads the track named by Gfx.nextIndex; otherwise it calls Gfx.silence.
     */
    public static void resumeMusic() {
        boolean isMusicEnabled = GameCanvas.getSetting(4) > 0;
        if (isMusicEnabled) {

            // find the first active player flagged 0x10
            int midi = -1;
            for (int index = 0; index < players.length; index++) {
                int base = index * 11;
                if (playerStates[base + 0] == 0 && (playerStates[base + 1] & 16) != 0) {
                    midi = index;
                    break;
                }
            }

            if (midi != -1) {
                int base = midi * 11;
                if (playerStates[base + 7] != -1) { // apply volume setting
                    VolumeControl control = (VolumeControl)players[midi].getControl("VolumeControl");
                    control.setLevel(GameCanvas.getSetting(playerStates[base + 7]));
                }
            }

            int nextTrack = Gfx.nextIndex();
            Gfx.loadPlayer(nextTrack);
        } else {
            Gfx.silence();
        }
    }

    /**
     * For setting 4, a started music player found by the search has its volume reapplied; if none
     * is found, sound is loaded and that player's volume is set instead.
     */
    public static void playSoundEffect(int setting, int sound) {
        int midi = -1;
        // Value 4 targets music and falls back to loading sound when no track is playing.
        if (setting == 4) {
            for (int index = 0; index < players.length; index++) {
                int base = index * 11;
                if (playerStates[base + 0] == 0 && (playerStates[base + 1] & 16) != 0) {
                    midi = index;
                    break;
                }
            }
            if (midi == -1) {
                midi = sound;
                Gfx.loadPlayer(midi);
            }
            if (midi != -1) {
                int base = midi * 11 + 0;
                if (playerStates[base + 7] != -1) { // if there's a volume setting
                    VolumeControl control = (VolumeControl)players[midi].getControl("VolumeControl");
                    control.setLevel(GameCanvas.getSetting(playerStates[base + 7]));
                }
            }
        } else
            Gfx.loadPlayer(sound);
    }
}
