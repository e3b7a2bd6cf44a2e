/**
 * Runs one loading pass on its own thread, chosen by mode. Mode 0 loads assets and three
 * resources, sets GameCanvas.loaded, then loads tables and sprites. Every mode then runs
 * MotionGame.initPhase, flushes caches, marks graphics ready, refreshes the menu, sets progress to
 * 100, waits 200 ms and resumes.
 */
final class LoaderThread extends Thread {
    protected int mode;
    protected int arg;
    /**
     * Stays -1 unless initPhase returns another value; any Throwable sets it back to -1.
     */
    protected int result;
    protected int progress = 0;

    protected LoaderThread(int mode, int arg) {
        this.mode = mode;
        this.arg = arg;
        result = -1;
    }

    public final void run() {
        try {
            switch (mode) {
                case 0:
                    Gfx.initAssets();
                    Gfx.loadResource("/gt");
                    Gfx.loadResource("/c");
                    Gfx.loadResource("/f");
                    GameCanvas.loaded = true;
                    Gfx.loadTables();
                    Gfx.loadSprites();
                    break;
                default:
                    break;
            }
            int transition;
            if ((transition = MotionGame.initPhase(mode)) != -1) {
                result = transition;
            }
            Gfx.flushCaches();
            Gfx.setReady(true);
            Menu.refresh();
            progress = 100;
            GameCanvas.pause(200L);
            MotionGame.onResume(mode);
            System.gc();
        } catch (Throwable t) {
            result = -1;
            t.printStackTrace();
        }
    }
}
