import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.Graphics;

// A target that approaches the strike zone; it is hit when it reaches the zone near the
// player's position on the matching side.
// The round's state (hits, combos, timer, results tally) lives in static fields.

public final class WhackTarget implements Drawable {

    // Per-target instance fields
    public float xPos      = Gfx.randomRange(-2, 2) / 2.0f * 2.6f; // lane position
    /**
     * Outside phase 4 only negative-side targets can be hit and their misses reset the streak. In
     * MotionGame phase 4 only positive-side targets score.
     */
    public float direction = -1;           // side of the target: below 0 or above 0
    /**
     * Starts at 10. A target can be hit while lift is in [0.5, 1.5) and is removed below 0.5.
     */
    private float lift     = 10;           // distance to the strike zone; counts down to 0

    // Descent rate (lift lost per unit of MotionGame.pace)
    public static float fallSpeed;

    // Sprite flashed on a hold hit or a streak milestone
    public static int spriteId;    // sprite index to flash
    public static int spriteX;     // screen X of flash effect
    public static int spriteY;     // screen Y of flash effect
    public static int spriteStartTime; // frameCounter when effect started

    // Fades in as the target approaches the strike zone
    public final void draw(GL11 gl) {
        // Opacity is (10 - lift) / 3. Lift starts at 10, so a new target is invisible and becomes
        // fully opaque at lift 7. For example, lift 8.5 gives alpha 0.5. Below lift 7 the value
        // goes past 1.0.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f * ((10.0f - lift) / 3.0f));
        if (direction > 0) {
            GlRenderer.drawPositiveSide(gl, xPos, direction, lift);
            return;
        }
        GlRenderer.drawNegativeSide(gl, xPos, direction, lift);
    }

    /**
     * Returns the remaining distance lift, from which draw derives opacity.
     */
    public final float getAlpha() { return lift; }


    // Round state

    static int frameCounter;

    private static int streak;
    private static int totalHits;

    /**
     * Score, tally pools, the timer and fallSpeed are not reset here. lastEventTime at -1000 keeps
     * drawHint off at frameCounter 0, since 0 - (-1000) is not under 500.
     */
    public static void resetState() {
        frameCounter = 0;
        totalHits = 0;
        maxStreak = 0;
        hitCount = 0;
        comboStartTime = 0;
        comboLength = 0;
        WhackTarget.spriteStartTime = 0;
        spriteX = spriteY = 0;
        spriteId = 0;
        streak = 0;
        phase = 0;
        lastEventTime = -1000;
    }
    /**
     * Each call adds 30, so every timing threshold is in these units. 1000 is reached after 34
     * calls and 500 after 17.
     */
    public static void advanceTime() { frameCounter += 30; }

    // Overlay draw methods
    // Each method guards with its own state variable; safe to call every frame.

    // Flash sprite — jitters with decaying strength for a second, then slides off screen
    public static void drawFlash(Graphics g) {
        if (spriteId == 0) return;
        // Jitter radius is 5 - elapsed / 70. For example, elapsed 210 gives 2, and from 350 on it
        // stays 0.
        if (spriteId != 0 && frameCounter - spriteStartTime < 1000) {
            // Active: jitter with decay
            int by = Math.max(5 - (frameCounter - spriteStartTime) / 70, 0);
            Gfx.drawSprite(g, spriteX + Gfx.randomRange(-by, by),
                              spriteY + Gfx.randomRange(-by, by), spriteId);
        } else {
            // Slide off screen in the direction of the sprite's side
            int ox = 0, oy = 0;
            // t is 0 at elapsed 1000 and then falls one unit per unit of time; elapsed 1300 gives
            // -300. The left half moves by t (left), the right half by -t (right), and the exact
            // centre moves by t upward.
            int t = Math.min(0, 1000 - (frameCounter - spriteStartTime));
            if (spriteX < Gfx.screenWidth / 2)       ox = t;  // left half: slide left
            else if (spriteX > Gfx.screenWidth / 2)  ox = -t; // right half: slide right
            else                                     oy = t;  // dead-center: slide up
            // Drawing stops once the offset reaches a full screen width or height.
            if (Math.abs(ox) < Gfx.screenWidth && Math.abs(oy) < Gfx.screenHeight)
                Gfx.drawSprite(g, spriteX + ox, spriteY + oy, spriteId);
        }
    }

    // Combo counter
    private static int comboStartTime;
    private static int comboLength;

    public static void drawCombo(Graphics g) {
        if (comboLength > 1) {
            if (frameCounter - comboStartTime < 1000) {
                // Active: jitter with decay
                int by = Math.max(5 - (frameCounter - comboStartTime) / 70, 0);
                int ox = Gfx.randomRange(-by, by), oy = Gfx.randomRange(-by, by);
                Gfx.drawNumber(g, Gfx.screenWidth / 2 + ox, Gfx.screenHeight / 5 + oy, comboLength, 3, 52);
                Gfx.drawSprite(g, Gfx.screenWidth / 2 + ox, Gfx.screenHeight / 5 + oy, 57 + Gfx.spriteBase);
            } else {
                // Exit: slide up off screen
                int oy = Math.min(0, 1000 - (frameCounter - comboStartTime));
                // The counter rises one pixel per unit after elapsed 1000 and is hidden after 64,
                // at elapsed 1064.
                if (oy > -64) {
                    Gfx.drawNumber(g, Gfx.screenWidth / 2, Gfx.screenHeight / 5 + oy, comboLength, 3, 52);
                    Gfx.drawSprite(g, Gfx.screenWidth / 2, Gfx.screenHeight / 5 + oy, 57 + Gfx.spriteBase);
                }
            }
        }
    }

    // Animates sprite 51 at the left and right thirds for 500 ms after lastEventTime
    public static int lastEventTime;
    public static void drawHint(Graphics g) {
        if (frameCounter - lastEventTime < 500) {
            int frames = Gfx.frameCount(51, 2);
            // frameCounter / 30 counts advanceTime calls, so the animation steps once every 3
            // calls.
            int frame = (frameCounter / 30 / 3) % frames;
            Gfx.drawFrame(g, Gfx.screenWidth / 3,           Gfx.screenHeight / 2, 51, frame);
            Gfx.drawFrame(g, (Gfx.screenWidth << 1) / 3, Gfx.screenHeight / 2, 51, frame);
        }
    }

    // Moves the target each frame; scores it if it reaches the strike zone on the matching side.
    public final void update() {
        // For example, fallSpeed 0.5 with pace 1 takes 20 updates to drop from 10 below 0.5.
        lift -= WhackTarget.fallSpeed * MotionGame.pace;
        // Gone past the zone. A negative-side target that leaves unhit outside phase 4 breaks the
        // streak.
        if (lift < 0.5f) {
            MotionGame.removeActor(this);
            if (direction < 0 && MotionGame.phase != 4) {
                WhackTarget.streak = 0; // target went by without a hit
            }
        } else if (lift < 1.5f && Math.abs(xPos - MotionGame.position*2.6f) < MotionGame.gain
                && (MotionGame.phase == 4 && direction > 0 || MotionGame.phase != 4 && direction < 0)) {
            // Hit: lift is in [0.5, 1.5), the lane is within gain of position * 2.6 (the same 2.6
            // scale as xPos), and the side matches the phase.
            MotionGame.removeActor(this);
            if (MotionGame.phase == 4) {
                // Hold hit — splash sprite
                WhackTarget.spriteId = 129 + Gfx.spriteBase;
                WhackTarget.spriteStartTime = WhackTarget.frameCounter;
                int halfWidth = Gfx.spriteWidth(WhackTarget.spriteId) / 2;
                // Sprite centre follows the player at position * 80 from mid-screen, clamped so
                // the whole sprite stays on screen. For example, width 240 with half-width 20 and
                // position 2 gives 280, clamped to 220.
                WhackTarget.spriteX = Math.max(halfWidth,
                    Math.min(Gfx.screenWidth - halfWidth,
                        Gfx.screenWidth / 2 + (int)(MotionGame.position * 160 / 2f)));
                WhackTarget.spriteY = Gfx.screenHeight / 3;
                // Hold hits feed the phase 4 tally pool and also count in totalHits.
                WhackTarget.hitCount++;
                WhackTarget.totalHits++;
                // Status 0x92 is MIDI note-on on zero-based channel 2. 0xD2 is channel pressure on
                // that channel.
                MotionGame.sendMidiEvent(0x92, 0x21, 0x7F);
                MotionGame.sendMidiEvent(0x92, 0x39, 0x50);
                MotionGame.sendMidiEvent(0x92, 0x45, 0x50);
                MotionGame.sendMidiEvent(0xD2, 0x00, 0x7F);
            } else {
                WhackTarget.streak++;
                WhackTarget.totalHits++;
                if (WhackTarget.streak > WhackTarget.maxStreak) WhackTarget.maxStreak = WhackTarget.streak;
                // A single hit never shows a combo; drawCombo also needs at least 2.
                if (WhackTarget.streak > 1) {
                    WhackTarget.comboLength = WhackTarget.streak;
                    WhackTarget.comboStartTime = WhackTarget.frameCounter;
                }
                // Streak is at least 5 here, so comboStartTime was just set to frameCounter. For
                // 15, 25, 35 and any streak past 30, the start time is zeroed, spriteId keeps its
                // earlier value and no hit sound plays.
                if (WhackTarget.streak % 5 == 0) {
                    WhackTarget.spriteStartTime = comboStartTime;
                    switch (WhackTarget.streak) {
                        case 5:  WhackTarget.spriteId = 89  + Gfx.spriteBase; break;
                        case 10: WhackTarget.spriteId = 105 + Gfx.spriteBase; break;
                        case 20: WhackTarget.spriteId = 97  + Gfx.spriteBase; break;
                        case 30: WhackTarget.spriteId = 113 + Gfx.spriteBase; break;
                        default: WhackTarget.spriteStartTime = 0;
                    }
                    int halfWidth = Gfx.spriteWidth(WhackTarget.spriteId) / 2;
                    WhackTarget.spriteX = Math.max(halfWidth,
                        Math.min(Gfx.screenWidth - halfWidth,
                            Gfx.screenWidth / 2 + (int)(MotionGame.position * 160 / 2f)));
                    WhackTarget.spriteY = Gfx.screenHeight / 2;
                    if (WhackTarget.spriteStartTime != 0) {
                        playChord();
                    }
                }
            }
            // Every hit, hold or streak, ends with playDrums' notes.
            playDrums();
        }
    }

    // MIDI effects sent through MotionGame
    private static void playChord() {
        MotionGame.sendMidiEvent(0x92, 0x21, 0x7F);
        MotionGame.sendMidiEvent(0x92, 0x34, 0x50);
        MotionGame.sendMidiEvent(0x92, 0x39, 0x50);
        MotionGame.sendMidiEvent(0xD2, 0x00, 0x7F);
    }
    private static void playDrums() {
        MotionGame.sendMidiEvent(0x99, 0x50, 0x50); // note-on, percussion channel
        MotionGame.sendMidiEvent(0x99, 0x36, 0x3C);
    }

    // Stats
    private static long stopTime;    // System.currentTimeMillis() when the timer was stopped, 0 while running
    private static long startTime;      // System.currentTimeMillis() when the timer started
    private static int hitCount;        // hold hits this round
    private static int maxStreak;       // best streak this round
    public static void startTimer() { startTime = System.currentTimeMillis(); stopTime = 0; pauseMillis = 0; }
    public static void stopTimer()  { stopTime = System.currentTimeMillis(); }

    // Pause the timer at current elapsed time. Safe to call multiple times.
    private static long pauseMillis;
    public static void pauseTimer() {
        if (stopTime != 0) return; // already stopped by stopTimer(); don't override
        if (pauseMillis != 0) return; // already paused; don't record a new pause time
        pauseMillis = System.currentTimeMillis();
    }

    // Resume the timer by shifting startTime forward by the pause duration.
    // No-op if not paused, or if the game is still paused (unless force=true).
    public static void resumeTimer(boolean force) {
        if (stopTime != 0) return; // timing done; nothing to resume
        if (pauseMillis == 0) return; // not paused
        if (!force && GameCanvas.isPaused()) return;
        // Shift startTime forward so elapsed time excludes the paused gap
        startTime += System.currentTimeMillis() - pauseMillis;
        pauseMillis = 0;
    }

    // Resume unconditionally, ignoring the pause state.
    public static void resume() { resumeTimer(true); }

    public static void drawTimer(Graphics g) {
        // Live elapsed time while running; frozen at the stopTimer moment afterwards. For example,
        // 12345 ms shows 12 seconds and 3 tenths.
        int ms = stopTime == 0 ? (int)(System.currentTimeMillis() - startTime) : (int)(stopTime - startTime);
        int cs = (ms / 100) % 10;
        int s  = ms / 1000;
        int timerSprWidth = Gfx.spriteWidth(54);
        Gfx.drawSprite(g, Gfx.screenWidth - timerSprWidth - timerSprWidth / 4, 0, 53);
        Gfx.drawNumber(g, Gfx.screenWidth - timerSprWidth, 0, cs, 20, 54); // tenths of a second
        Gfx.drawFrame(g, Gfx.screenWidth - timerSprWidth - timerSprWidth / 4, 0, 54, 11); // separator
        Gfx.drawNumber(g, Gfx.screenWidth - timerSprWidth - timerSprWidth / 2, 0, s, 24, 54); // whole seconds
    }

    // Results phases — ticked via WhackTarget.tickState()
    static int phase; // 0=playing, 1..4=results tally, 10=leaderboard
    static int score; // counts up during the tally
    private static int speedBonusPool;   // phase 1 remaining
    private static int streakPool;       // phase 2 remaining
    private static int maxStreakPool;    // phase 3 remaining
    private static int hitPool;          // phase 4 remaining
    private static int scoreSnapshot;    // score after phase 2, multiplied by the best streak

    /**
     * Results state machine. Each phase waits a delay, drains its pool in steps on every 4th
     * advanceTime call, then resets frameCounter and moves on.
     */
    public static void tickState() {
        int elapsedMs = stopTime == 0 ? (int)(System.currentTimeMillis() - startTime) : (int)(stopTime - startTime);
        switch (phase) {
            case 0:
                score = 0;
                // Waits 17 advanceTime calls before capturing the pools and starting the tally.
                if (frameCounter > 500) {
                    // Faster rounds give a bigger bonus. For example, 40 s gives 250 and 20 s
                    // gives 500.
                    speedBonusPool   = 10000000 / elapsedMs;
                    streakPool    = WhackTarget.totalHits;
                    WhackTarget.maxStreakPool    = WhackTarget.maxStreak;
                    hitPool         = WhackTarget.hitCount;
                    playChord();
                    phase = 1;
                    frameCounter = 0;
                    return;
                }
                break;
            case 1:
                // Drains 50 to 100 per step after a 2000 delay. A 250 pool takes 3 to 5 steps.
                if (frameCounter < 2000) return;
                if (speedBonusPool != 0) {
                    if (frameCounter / 30 % 4 == 0) {
                        int step = Math.min(speedBonusPool, Gfx.randomRange(50, 100));
                        speedBonusPool -= step; score += step;
                        playDrums();
                    }
                } else { phase = 2; frameCounter = 0; }
                break;
            case 2:
                if (frameCounter < 500) return;
                if (streakPool != 0) {
                    if (frameCounter / 30 % 4 == 0) {
                        int step = Math.min(streakPool, 2);
                        // Each hit is worth 100, drained two hits at a time.
                        streakPool -= step; score += step * 100;
                        playDrums();
                    }
                } else { phase = 3; scoreSnapshot = score; frameCounter = 0; }
                break;
            case 3:
                if (frameCounter < 500) return;
                if (WhackTarget.maxStreakPool != 0) {
                    if (frameCounter / 30 % 4 == 0) {
                        int step = Math.min(WhackTarget.maxStreakPool, 1);
                        // Each unit of best streak adds the snapshot again, so the final score
                        // here is snapshot * (1 + maxStreak). For example, 1000 with a streak of 4
                        // gives 5000.
                        WhackTarget.maxStreakPool -= step; score += step * scoreSnapshot;
                        playDrums();
                    }
                } else { phase = 4; frameCounter = 0; }
                break;
            case 4:
                if (frameCounter < 500) return;
                if (hitPool != 0) {
                    if (frameCounter / 30 % 4 == 0) {
                        int step = Math.min(hitPool, 1);
                        // Each hold hit is worth 2000.
                        hitPool -= step; score += step * 2000;
                        playDrums();
                    }
                } else if (frameCounter > 1000) {
                    playChord(); phase = 10; frameCounter = 0;
                    // Find insertion position in the descending leaderboard
                    int pos = 0;
                    while (pos < MotionGame.leaderboard.size && MotionGame.leaderboard.get(pos) > score) pos++;
                    // pos is the first index whose record is not above score. A new score goes
                    // ahead of equal ones and descending order is kept.
                    IntList records = MotionGame.leaderboard;
                    int newSize = records.size + 1;
                    if (pos >= newSize) {
                        throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(pos).append(" > ")
                                .append(records.size).toString());
                    }
                    // Grows the backing array before the shift so pos + 1 .. size fits.
                    if (newSize > records.data.length) {
                        records.ensureCapacity(newSize);
                    }
                    // Shifts the tail one place right to free data[pos].
                    System.arraycopy(records.data, pos, records.data, pos + 1, records.size - pos);
                    records.data[pos] = score;
                    records.size++;

                    // Save new record for this difficulty unless the stored one is higher
                    switch (MotionGame.difficulty) {
                        // Difficulty N maps to savedSlotN. A tie also
                        // overwrites and saves, and 0 counts as an empty slot.
                        case 0: if (MotionGame.savedSlot0 <= score || MotionGame.savedSlot0 == 0) { MotionGame.savedSlot0 = score; MotionGame.saveRecords(); } break;
                        case 1: if (MotionGame.savedSlot1 <= score || MotionGame.savedSlot1 == 0) { MotionGame.savedSlot1 = score; MotionGame.saveRecords(); } break;
                        case 2: if (MotionGame.savedSlot2 <= score || MotionGame.savedSlot2 == 0) { MotionGame.savedSlot2 = score; MotionGame.saveRecords(); } break;
                    }
                }
                break;
        }
    }

    // Draws the results tally during phases 1..4 and the leaderboard in phase 10.
    public static void drawResults(Graphics g) {
        switch (phase) {
            case 0:
                return;
            case 10:
                // Leaderboard: 4 entries sliding in one after another
                if (MotionGame.phase == 0) {
                    // At most 4 rows. Missing ranks are drawn empty below.
                    int rows = Math.min(4, MotionGame.leaderboard.size);
                    for (int i = 0; i < rows; i++) {
                        int delay = i;
                        int xOff  = i % 2 == 0 ? -1 : 1;
                        // Rows start 200 apart. Even rows come from the left and odd rows from the
                        // right, starting 1.5 screen widths out.
                        int eox   = Gfx.interpolate(1, xOff * Gfx.screenWidth * 3/2, Gfx.screenWidth / 4, frameCounter - delay * 200, 1000);
                        int eoy   = Gfx.spriteHeight(137) + 8 + (Gfx.spriteHeight(137) + 8) * i + Gfx.spriteHeight(36);
                        // Any row equal to this score blinks, including an older equal record.
                        boolean highlight = MotionGame.leaderboard.get(i) == score;
                        if (highlight) {
                            // Blink this round's score and mark it on both screen edges
                            if (frameCounter / 30 / 4 % 2 == 0)
                                Gfx.drawCounter(g, eox, eoy, MotionGame.leaderboard.get(i), 6, 20, 137);
                            // Edge markers appear once this row's 1000-long ease has finished.
                            if (frameCounter - delay * 200 > 1000) {
                                Gfx.drawSprite(g, 0, eoy, 41);
                                Gfx.drawSprite(g, Gfx.screenWidth, eoy, 42);
                            }
                        } else {
                            Gfx.drawCounter(g, eox, eoy, MotionGame.leaderboard.get(i), 6, 20, 137);
                        }
                        Gfx.drawFrame(g, eox - 10, eoy, 137, i + 1, 24); // rank number
                        Gfx.drawFrame(g, eox, eoy, 137, 10, 24);
                    }
                    for (int i = MotionGame.leaderboard.size; i < 4; i++) {
                        int xOff = i % 2 == 0 ? -1 : 1;
                        int eox  = Gfx.interpolate(1, xOff * Gfx.screenWidth * 3/2, Gfx.screenWidth / 4, frameCounter - i * 200, 1000);
                        int eoy  = Gfx.spriteHeight(137) + 8 + (Gfx.spriteHeight(137) + 8) * i + Gfx.spriteHeight(36);
                        Gfx.drawFrame(g, eox, eoy, 137, 11, 20); // empty entry
                        Gfx.drawFrame(g, eox - 10, eoy, 137, i + 1, 24); // rank number
                        Gfx.drawFrame(g, eox, eoy, 137, 10, 24);
                    }
                    return;
                }
                break;
            default: {
                // Results breakdown, rows sliding in from alternating sides
                int ox = Gfx.interpolate(1, -1 * Gfx.screenWidth << 1, Gfx.screenWidth / 2, MotionGame.elapsedTicks, 500);
                int oy = 10 + Gfx.spriteHeight(137) + Gfx.spriteHeight(36) + 16;
                Gfx.drawSprite(g, ox, oy, 39);
                Gfx.drawNumber(g, ox, oy, speedBonusPool, 20, 137);
                int sx = Gfx.interpolate(1, 1 * Gfx.screenWidth << 1, Gfx.screenWidth / 2, MotionGame.elapsedTicks - 200, 500);
                int sy = oy + (Gfx.spriteHeight(137) + 16);
                Gfx.drawSprite(g, sx, sy, 37);
                Gfx.drawNumber(g, sx, sy, streakPool, 20, 137);
                int mx = Gfx.interpolate(1, -1 * Gfx.screenWidth << 1, Gfx.screenWidth / 2, MotionGame.elapsedTicks - 400, 500);
                int my = sy + (Gfx.spriteHeight(137) + 16);
                Gfx.drawSprite(g, mx, my, 38);
                Gfx.drawNumber(g, mx, my, WhackTarget.maxStreakPool, 20, 137);
                int hx = Gfx.interpolate(1, 1 * Gfx.screenWidth << 1, Gfx.screenWidth / 2, MotionGame.elapsedTicks - 600, 500);
                int hy = my + (Gfx.spriteHeight(137) + 16);
                Gfx.drawSprite(g, hx, hy, 40);
                Gfx.drawNumber(g, hx, hy, hitPool, 20, 137);
                // The total appears only once the tally has added something.
                if (score > 0) {
                    Gfx.drawCounter(g, Gfx.screenWidth / 2, 10, score, 6, 17, 137);
                    Gfx.drawSprite(g, Gfx.screenWidth / 2, Gfx.spriteHeight(137) + 10, 36);
                }
                break;
            }
        }
    }
}
