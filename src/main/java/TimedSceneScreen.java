import javax.microedition.lcdui.Graphics;

/**
 * Plays a fixed sequence of thirteen stages, each mapped to one of eight animated phases, and
 * counts how many times the sequence wraps round. All state is static, so every instance shares
 * one animation.
 */
public final class TimedSceneScreen extends Widget2 {
    private static int loops = 0;
    private static int frameTick = 0;
    private static int phase = 0;
    private static int stage = 0;
    private static int leftX = 0;
    private static int baseY = 0;
    private static int rightX = 0;
    private static int topY = 0;
    private static int ballX = 0;
    private static int ballY = 0;
    private static int centerX = 0;
    private static int centerY = 0;
    private static int swayA = 0;
    private static int swayB = 0;
    private static int maxX = 0;
    private static int minX = 0;
    private static int curX = MotionGame.SCREEN_WIDTH / 2;
    private static int curY = 0;
    private static int startX = curX;
    /**
     * Frames per stage. Stage 2 raises it to 73 and stage 3 sets it back to 49.
     */
    private static int duration = 49;
    /**
     * Horizontal drift is frameTick * travel / 200, so 150 gives 3/4 pixel a frame, or 36 pixels
     * by frame 49.
     */
    private static int travel = 150;
    private static double speed = 0.0;

    public TimedSceneScreen() {
        // Because the fields are static, constructing any instance restarts the shared animation.
        this.curY = MotionGame.scaledHeight(12) / 2 + MotionGame.scaledHeight(24) / 5;
        // With duration 49, (49 * 5) / 6 = 40 frames, and speed * 40 equals scaledWidth(12) / 4,
        // the distance from the centre to maxX or minX.
        this.speed = MotionGame.scaledWidth(12) / 4.0 / ((this.duration * 5) / 6);
        this.maxX = MotionGame.SCREEN_WIDTH / 2 + MotionGame.scaledWidth(12) / 2 - MotionGame.scaledWidth(12) / 4;
        this.minX = MotionGame.SCREEN_WIDTH / 2 - MotionGame.scaledWidth(12) / 2 + MotionGame.scaledWidth(12) / 4;
        this.centerX = MotionGame.SCREEN_WIDTH / 2;
        this.centerY = MotionGame.scaledHeight(12) + (MotionGame.scaledHeight(18) * 3) / 5;
        this.frameTick = 0;
        this.phase = 0;
        this.stage = 0;
        loops = 0;
    }

    public final boolean activate() {
        // Any value above duration makes the next draw advance the stage at once, instead of
        // waiting out the current one.
        this.frameTick = 1000;
        return true;
    }

    public final void tick() {
        // A fixed value here, whereas TextLabel derives index from its wrapped line count.
        this.index = MotionGame.scaledHeight(8);
    }

    private static void drawTitle(Graphics g) {
        String title = MotionGame.getString(48);
        // The string may be absent, in which case no title is drawn.
        if (title != null) {
            MotionGame.drawText(g, MotionGame.SCREEN_WIDTH / 2, MotionGame.scaledHeight(0) + 20, title, 0, 3, 1, MotionGame.getMetric(10), MotionGame.getMetric(11));
        }
    }

    public final void draw(Graphics g) {
        // Reacts once per completed sequence while the menu is in state 8. Clearing loops keeps
        // the command from repeating every frame.
        if (menu.state == 8 && loops > 0) {
            HG.sendCommand(2, 0);
            loops = 0;
        }
        // Reset the clip to the whole screen so that earlier drawing cannot crop this frame.
        g.setClip(0, 0, MotionGame.SCREEN_WIDTH, MotionGame.SCREEN_HEIGHT);
        this.frameTick++;
        // Each stage lasts "duration" frames and selects the animation phase to draw
        if (this.frameTick > this.duration) {
            // frameTick runs from 0 up to and including duration, so the linear moves below reach
            // their end point on the last frame.
            this.frameTick = 0;
            // Each stage moves on from where the previous one left curX, not from a fixed point.
            this.startX = this.curX;
            // Sway offsets are cleared so that a new stage never starts with the previous stage's
            // lift.
            swayB = 0;
            swayA = 0;
            // stage is incremented before the switch, so after a wrap to 0 the next stage played
            // is 1.
            this.stage++;
            switch (this.stage) {
                case 0:
                    this.phase = 0;
                    break;
                case 1:
                    this.phase = 1;
                    break;
                case 2:
                    this.phase = 2;
                    // 49 * 3 / 2 = 73 frames for the six-frame sequence of phase 2.
                    this.duration = (this.duration * 3) / 2;
                    break;
                case 3:
                    this.phase = 3;
                    this.duration = 49;
                    break;
                case 4:
                    this.phase = 4;
                    break;
                case 5:
                    this.phase = 5;
                    break;
                case 6:
                    this.phase = 4;
                    break;
                case 7:
                    this.phase = 3;
                    break;
                case 8:
                    this.phase = 5;
                    break;
                case 9:
                    this.phase = 6;
                    break;
                case 10:
                    this.phase = 7;
                    break;
                case 11:
                    this.phase = 6;
                    break;
                case 12:
                    this.phase = 7;
                    break;
                default:
                    this.phase = 0;
                    this.stage = 0;
                    // Past stage 12 the sequence restarts centred and counts one more loop.
                    this.startX = MotionGame.SCREEN_WIDTH / 2;
                    this.curX = this.startX;
                    loops++;
                    break;
            }
        }
        // The backdrop goes first so every phase draws on top of it.
        MotionGame.drawSprite(g, 0, 0, 8);
        switch (this.phase) {
            case 0:
                MotionGame.drawSprite(g, MotionGame.SCREEN_WIDTH / 2, 0, 0);
                drawTitle(g);
                leftX = MotionGame.SCREEN_WIDTH / 2 - MotionGame.scaledWidth(11);
                baseY = MotionGame.SCREEN_HEIGHT - MotionGame.scaledHeight(10) * 2;
                rightX = (MotionGame.SCREEN_WIDTH / 2 - (MotionGame.scaledWidth(11) * 3) / 2) + MotionGame.scaledWidth(10);
                topY = baseY + MotionGame.scaledHeight(10) / 2;
                // Linear interpolation from (leftX, baseY) to (rightX, topY). Multiplying before
                // dividing keeps integer precision.
                ballX = leftX + ((rightX - leftX) * this.frameTick) / this.duration;
                ballY = baseY + ((topY - baseY) * this.frameTick) / this.duration;
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH / 2) - MotionGame.scaledWidth(11) / 2, MotionGame.SCREEN_HEIGHT - (MotionGame.scaledHeight(10) * 5) / 3, 10);
                MotionGame.drawFrame(g, ballX, ballY, 11, 0);
                break;
            case 1:
                MotionGame.drawSprite(g, MotionGame.SCREEN_WIDTH / 2, 0, 0);
                drawTitle(g);
                leftX = MotionGame.SCREEN_WIDTH / 2 - MotionGame.scaledWidth(11);
                baseY = MotionGame.SCREEN_HEIGHT - MotionGame.scaledHeight(10) * 2;
                rightX = (MotionGame.SCREEN_WIDTH / 2 - (MotionGame.scaledWidth(11) * 3) / 2) + MotionGame.scaledWidth(10);
                topY = baseY + MotionGame.scaledHeight(10) / 2;
                // Same path as phase 0, run backwards from (rightX, topY) to (leftX, baseY).
                ballX = rightX - ((rightX - leftX) * this.frameTick) / this.duration;
                ballY = topY - ((topY - baseY) * this.frameTick) / this.duration;
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH / 2) - MotionGame.scaledWidth(11) / 2, MotionGame.SCREEN_HEIGHT - (MotionGame.scaledHeight(10) * 5) / 3, 10);
                MotionGame.drawFrame(g, ballX, ballY, 11, 1);
                MotionGame.drawSprite(g, ((MotionGame.SCREEN_WIDTH / 2) - MotionGame.scaledWidth(11) / 2) + MotionGame.scaledWidth(10) - (MotionGame.scaledWidth(9) * 6) / 5, topY - 1, 9);
                break;
            case 2:
                MotionGame.drawSprite(g, MotionGame.SCREEN_WIDTH / 2, 0, 0);
                drawTitle(g);
                int index = 0;
                // With duration 73 the cut-offs are frames 6, 8, 12, 16 and 20. Index 5 holds for
                // the rest of the stage.
                if (this.frameTick < this.duration / 12) {
                    index = 0;
                } else if (this.frameTick < (this.duration * 2) / 18) {
                    index = 1;
                } else if (this.frameTick < (this.duration * 3) / 18) {
                    index = 2;
                } else if (this.frameTick < (this.duration * 4) / 18) {
                    index = 3;
                } else if (this.frameTick < (this.duration * 5) / 18) {
                    index = 4;
                } else {
                    index = 5;
                }
                MotionGame.drawFrame(g, MotionGame.SCREEN_WIDTH / 2, MotionGame.SCREEN_HEIGHT - MotionGame.scaledWidth(14) / 2, 14, index);
                break;
            case 3:
                // The first duration / 6 frames (8 of 49) hold still before moving.
                if (this.frameTick < this.duration / 6) {
                    this.curX = this.startX;
                } else {
                    // Moves left by speed per frame after the hold, clamped at minX.
                    this.curX = this.startX - ((int)(this.speed * (this.frameTick - (this.duration / 6))));
                }
                if (this.curX < this.minX) {
                    this.curX = this.minX;
                }
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH - MotionGame.scaledWidth(12)) / 2, 0, 12);
                MotionGame.drawSprite(g, this.curX, this.curY, 24);
                MotionGame.drawSprite(g, this.centerX, this.centerY, 18);
                MotionGame.drawSprite(g, (((MotionGame.SCREEN_WIDTH / 2 - MotionGame.scaledWidth(18) / 2) - MotionGame.scaledWidth(23) / 2) - ((this.frameTick * this.travel) / 200)), MotionGame.scaledHeight(12) + MotionGame.scaledHeight(18) / 2, 23);
                break;
            case 4:
                if (this.frameTick < this.duration / 6) {
                    this.curX = this.startX;
                } else {
                    // Moves right by speed per frame after the hold, clamped at maxX.
                    this.curX = this.startX + ((int)(this.speed * (this.frameTick - (this.duration / 6))));
                }
                if (this.curX > this.maxX) {
                    this.curX = this.maxX;
                }
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH - MotionGame.scaledWidth(12)) / 2, 0, 12);
                MotionGame.drawSprite(g, this.curX, this.curY, 24);
                MotionGame.drawSprite(g, this.centerX, this.centerY, 17);
                MotionGame.drawSprite(g, (((MotionGame.SCREEN_WIDTH / 2 + MotionGame.scaledWidth(17) / 2) + MotionGame.scaledWidth(21) / 2) + ((this.frameTick * this.travel) / 200)), MotionGame.scaledHeight(12) + MotionGame.scaledHeight(17) / 2, 21);
                break;
            case 5:
                // Ends the stage after duration / 6 frames (9 of 49) by forcing the next draw past
                // duration.
                if (this.frameTick > this.duration / 6) {
                    this.frameTick = 1000;
                }
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH - MotionGame.scaledWidth(12)) / 2, 0, 12);
                MotionGame.drawSprite(g, this.curX, this.curY, 24);
                MotionGame.drawSprite(g, this.centerX, this.centerY, 15);
                break;
            case 6:
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH - MotionGame.scaledWidth(12)) / 2, 0, 12);
                if (this.frameTick < this.duration / 6) {
                    MotionGame.drawSprite(g, this.curX, MotionGame.scaledHeight(12) / 2 + MotionGame.scaledHeight(24) / 5, 24);
                } else {
                    MotionGame.drawSprite(g, this.curX, MotionGame.scaledHeight(12) / 2 + MotionGame.scaledHeight(24) / 5 + (MotionGame.scaledHeight(24) - MotionGame.scaledHeight(26)) / 2, 26);
                }
                // The drift is taken modulo 20, so the sprite bobs within 20 pixels instead of
                // drifting away.
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH / 2 + MotionGame.scaledWidth(16) / 2) + MotionGame.scaledWidth(21) / 2, (MotionGame.scaledHeight(12) + MotionGame.scaledHeight(16) / 2) + ((this.frameTick * this.travel) / 200) % 20, 22);
                MotionGame.drawSprite(g, this.centerX, this.centerY, 16);
                break;
            case 7:
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH - MotionGame.scaledWidth(12)) / 2, 0, 12);
                int finalX = this.curX;
                int finalY = MotionGame.scaledHeight(12) / 2 + MotionGame.scaledHeight(24) / 5 + (MotionGame.scaledHeight(24) - MotionGame.scaledHeight(26)) / 2;
                int finalColor = 25;
                int finalHighlight = 15;
                // Sine table values are fixed point with 65536 as one
                if (this.frameTick < this.duration / 6) {
                    // For duration 49 the windows are frames 0 to 7, 8 to 15, 16 to 23, 24 to 31
                    // and 32 onwards. Each divides by duration / 6, which must not be zero, so
                    // duration must stay at least 6.
                    finalColor = 26;
                    finalHighlight = 19;
                    // amount is the table value as a percentage. Its argument runs from 120 down
                    // to 0 over the first window.
                    int amount = MotionGame.sinTable(120 - this.frameTick * 100 / (this.duration / 6) * 120 / 100) * 100 / 65536;
                    swayB = MotionGame.scaledHeight(15) * amount / 3 / 100;
                } else if (this.frameTick < this.duration / 3) {
                    // progress is the percentage of the second window elapsed. swayA falls while
                    // swayB rises.
                    int progress = ((this.frameTick - (this.duration / 6)) * 100) / (this.duration / 6);
                    int amount1 = MotionGame.sinTable(120 - progress * 120 / 100) * 100 / 65536;
                    swayA = ((MotionGame.scaledHeight(24) / 3) * 2) * amount1 / 100;
                    int amount2 = MotionGame.sinTable(progress * 120 / 100) * 100 / 65536;
                    swayB = MotionGame.scaledHeight(15) * amount2 / 3 / 100;
                } else if (this.frameTick < this.duration / 2) {
                    swayB = 0;
                    // Holds the full lift of two thirds of scaledHeight(24).
                    swayA = (((MotionGame.scaledHeight(24) / 3) * 2) * 100) / 100;
                } else if (this.frameTick < (this.duration * 4) / 6) {
                    int amount = MotionGame.sinTable((this.frameTick - this.duration / 2) * 100 / (this.duration / 6) * 120 / 100) * 100 / 65536;
                    swayA = ((MotionGame.scaledHeight(24) / 3) * 2) * amount / 100;
                    swayB = 0;
                } else if (this.frameTick >= (this.duration * 4) / 6) {
                    swayA = 0;
                    // Returns to the resting height with no offset. swayB keeps its last value, 0
                    // from the previous window.
                    finalY = MotionGame.scaledHeight(12) / 2 + MotionGame.scaledHeight(24) / 5;
                    finalColor = 24;
                }
                // Both sprites are raised, not lowered, by their sway.
                MotionGame.drawSprite(g, finalX, finalY - swayA, finalColor);
                MotionGame.drawSprite(g, this.centerX, this.centerY - swayB, finalHighlight);
                MotionGame.drawSprite(g, (MotionGame.SCREEN_WIDTH / 2 + MotionGame.scaledWidth(16) / 2) + MotionGame.scaledWidth(21) / 2, (MotionGame.scaledHeight(12) + MotionGame.scaledHeight(16) / 2) - ((this.frameTick * this.travel) / 200) % 20, 20);
                break;
            default:
                break;
        }
    }
}
