// Stand-in for JSR-135 Manager (shadows MicroEmulator's; stubs come first on the class path):
// only createPlayer(InputStream, String), which gives a StandInPlayer. No sound is played.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
    private Manager() {}

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new StandInPlayer(stream, type);
    }
}
