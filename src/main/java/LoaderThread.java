final class LoaderThread extends Thread {
    protected int mode;
    protected int arg;
    protected int result;
    protected int progress = 0;

    protected LoaderThread(int mode, int arg) {
        this.mode = mode;
        this.arg = arg;
        // Stays -1 unless initPhase returns something else. Any error resets it to -1.
        result = -1;
    }

    public final void run() {
        try {
            switch (mode) {
                case 0:
                    // Only mode 0 loads assets. Other modes go straight to the shared finishing
                    // steps.
                    MotionGame.initAssets();
                    MotionGame.loadResource("/gt");
                    MotionGame.loadResource("/c");
                    MotionGame.loadResource("/f");
                    // Set after the three resources load but before tables and sprites are loaded.
                    HG.loaded = true;
                    MotionGame.loadTables();
                    MotionGame.loadSprites();
                    break;
                default:
                    break;
            }
            int transition;
            if ((transition = GLView.initPhase(mode)) != -1) {
                result = transition;
            }
            MotionGame.flushCaches();
            MotionGame.setReady(true);
            Menu.refresh();
            // Reached only on success. A failure leaves progress at its previous value.
            progress = 100;
            HG.pause(200L);
            GLView.onResume(mode);
            System.gc();
        } catch (Throwable t) {
            result = -1;
            t.getMessage();
        }
    }
}
