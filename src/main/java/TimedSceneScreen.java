/*
 * Plays a looping animated scene inside a menu, advancing one frame per draw call. All fields are
 * static, so instances share them and each constructor resets them. draw counts frames in
 * frameTick; once the count passes duration, stage advances and a switch maps stage to phase. A
 * second switch then draws that phase's sprites at positions interpolated from frameTick. After
 * stage 12 the cycle restarts and loops grows, which sends a command while the menu is in state 8.
 */
import javax.microedition.lcdui.Graphics;

public final class TimedSceneScreen extends MenuItem {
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
    private static int curX = Gfx.screenWidth / 2;
    private static int curY = 0;
    private static int startX = curX;
    private static int duration = 49;
    /**
     * Pixels the side sprites move per 200 frames; 150 gives 0.75 px per frame.
     */
    private static int travel = 150;
    private static double speed = 0.0;

    public TimedSceneScreen() {
        // Rests sprite 24 at half of sprite 12's height plus a fifth of sprite 24's height.
        this.curY = Gfx.spriteHeight(12) / 2 + Gfx.spriteHeight(24) / 5;
        this.duration = 49;
        // Moves a quarter of sprite 12's width over five sixths of a stage: (49 * 5) / 6 = 40
        // frames, so a width of 160 gives 1.0 px per frame.
        this.speed = Gfx.spriteWidth(12) / 4.0 / ((this.duration * 5) / 6);
        // Keeps curX within a quarter of sprite 12's width on either side of center; a width of
        // 160 on a 240-wide screen gives a range of 80 to 160.
        this.maxX = Gfx.screenWidth / 2 + Gfx.spriteWidth(12) / 2 - Gfx.spriteWidth(12) / 4;
        this.minX = Gfx.screenWidth / 2 - Gfx.spriteWidth(12) / 2 + Gfx.spriteWidth(12) / 4;
        this.centerX = Gfx.screenWidth / 2;
        this.centerY = Gfx.spriteHeight(12) + (Gfx.spriteHeight(18) * 3) / 5;
        this.frameTick = 0;
        this.phase = 0;
        this.stage = 0;
        loops = 0;
    }

    public final boolean activate() {
        // This is past any duration, so the first draw after activation advances at once from
        // stage 0 to stage 1.
        this.frameTick = 1000;
        return true;
    }

    public final void tick() {
        // Reports sprite 8's height through index, as TextLabel reports its text height.
        this.index = Gfx.spriteHeight(8);
    }

    private static void drawTitle(Graphics g) {
        String title = Gfx.text(48);
        if (title != null) {
            Gfx.drawText(g, Gfx.screenWidth / 2, Gfx.spriteHeight(0) + 20, title, 0, 3, 1, Gfx.colorOf(10), Gfx.colorOf(11));
        }
    }

    public final void draw(Graphics g) {
        // Sends the command once while the menu is in state 8 after at least one full cycle, then
        // clears loops.
        if (menu.state == 8 && loops > 0) {
            GameCanvas.sendCommand(2, 0);
            loops = 0;
        }
        g.setClip(0, 0, Gfx.screenWidth, Gfx.screenHeight);
        this.frameTick++;
        // Each stage lasts "duration" frames and selects the animation phase to draw
        if (this.frameTick > this.duration) {
            // Each stage starts from the current position, so the slides of phases 3 and 4 chain:
            // left to minX, right to about center, right to maxX, then left to about center.
            this.frameTick = 0;
            this.startX = this.curX;
            swayB = 0;
            swayA = 0;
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
                    // Phase 2 runs for (49 * 3) / 2 = 73 frames with integer division; stage 3
                    // sets the duration back to 49.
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
                // After stage 12 the scene returns to phase 0 at center, and the next advance
                // starts again at stage 1.
                default:
                    this.phase = 0;
                    this.stage = 0;
                    this.startX = Gfx.screenWidth / 2;
                    this.curX = this.startX;
                    loops++;
                    break;
            }
        }
        // Background sprite 8 is repainted every frame, so each phase draws over a fresh screen.
        Gfx.drawSprite(g, 0, 0, 8);
        switch (this.phase) {
            case 0:
                Gfx.drawSprite(g, Gfx.screenWidth / 2, 0, 0);
                drawTitle(g);
                leftX = Gfx.screenWidth / 2 - Gfx.spriteWidth(11);
                baseY = Gfx.screenHeight - Gfx.spriteHeight(10) * 2;
                rightX = (Gfx.screenWidth / 2 - (Gfx.spriteWidth(11) * 3) / 2) + Gfx.spriteWidth(10);
                topY = baseY + Gfx.spriteHeight(10) / 2;
                // A linear move from (leftX, baseY) to (rightX, topY) over the stage; at frameTick
                // = duration / 2 it is about halfway, truncated by integer division.
                ballX = leftX + ((rightX - leftX) * this.frameTick) / this.duration;
                ballY = baseY + ((topY - baseY) * this.frameTick) / this.duration;
                Gfx.drawSprite(g, (Gfx.screenWidth / 2) - Gfx.spriteWidth(11) / 2, Gfx.screenHeight - (Gfx.spriteHeight(10) * 5) / 3, 10);
                Gfx.drawFrame(g, ballX, ballY, 11, 0);
                break;
            case 1:
                Gfx.drawSprite(g, Gfx.screenWidth / 2, 0, 0);
                drawTitle(g);
                leftX = Gfx.screenWidth / 2 - Gfx.spriteWidth(11);
                baseY = Gfx.screenHeight - Gfx.spriteHeight(10) * 2;
                rightX = (Gfx.screenWidth / 2 - (Gfx.spriteWidth(11) * 3) / 2) + Gfx.spriteWidth(10);
                topY = baseY + Gfx.spriteHeight(10) / 2;
                // The same path in reverse, from (rightX, topY) back to (leftX, baseY), using
                // frame 1 of sprite 11.
                ballX = rightX - ((rightX - leftX) * this.frameTick) / this.duration;
                ballY = topY - ((topY - baseY) * this.frameTick) / this.duration;
                Gfx.drawSprite(g, (Gfx.screenWidth / 2) - Gfx.spriteWidth(11) / 2, Gfx.screenHeight - (Gfx.spriteHeight(10) * 5) / 3, 10);
                Gfx.drawFrame(g, ballX, ballY, 11, 1);
                Gfx.drawSprite(g, ((Gfx.screenWidth / 2) - Gfx.spriteWidth(11) / 2) + Gfx.spriteWidth(10) - (Gfx.spriteWidth(9) * 6) / 5, topY - 1, 9);
                break;
            case 2:
                Gfx.drawSprite(g, Gfx.screenWidth / 2, 0, 0);
                drawTitle(g);
                int index = 0;
                // With duration 73, the frame index steps up at ticks 6, 8, 12, 16 and 20, then
                // stays at 5 for the rest of the stage.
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
                Gfx.drawFrame(g, Gfx.screenWidth / 2, Gfx.screenHeight - Gfx.spriteWidth(14) / 2, 14, index);
                break;
            case 3:
                // Holds still for the first sixth (8 of 49 frames), then slides left at speed and
                // stops at minX.
                if (this.frameTick < this.duration / 6) {
                    this.curX = this.startX;
                } else {
                    this.curX = this.startX - ((int)(this.speed * (this.frameTick - (this.duration / 6))));
                }
                if (this.curX < this.minX) {
                    this.curX = this.minX;
                }
                Gfx.drawSprite(g, (Gfx.screenWidth - Gfx.spriteWidth(12)) / 2, 0, 12);
                Gfx.drawSprite(g, this.curX, this.curY, 24);
                Gfx.drawSprite(g, this.centerX, this.centerY, 18);
                // Sprite 23 drifts left by frameTick * travel / 200, which is 36 px by frame 49.
                Gfx.drawSprite(g, (((Gfx.screenWidth / 2 - Gfx.spriteWidth(18) / 2) - Gfx.spriteWidth(23) / 2) - ((this.frameTick * this.travel) / 200)), Gfx.spriteHeight(12) + Gfx.spriteHeight(18) / 2, 23);
                break;
            case 4:
                // Mirrors phase 3: slides right after the first sixth and stops at maxX, while
                // sprite 21 drifts right.
                if (this.frameTick < this.duration / 6) {
                    this.curX = this.startX;
                } else {
                    this.curX = this.startX + ((int)(this.speed * (this.frameTick - (this.duration / 6))));
                }
                if (this.curX > this.maxX) {
                    this.curX = this.maxX;
                }
                Gfx.drawSprite(g, (Gfx.screenWidth - Gfx.spriteWidth(12)) / 2, 0, 12);
                Gfx.drawSprite(g, this.curX, this.curY, 24);
                Gfx.drawSprite(g, this.centerX, this.centerY, 17);
                Gfx.drawSprite(g, (((Gfx.screenWidth / 2 + Gfx.spriteWidth(17) / 2) + Gfx.spriteWidth(21) / 2) + ((this.frameTick * this.travel) / 200)), Gfx.spriteHeight(12) + Gfx.spriteHeight(17) / 2, 21);
                break;
            case 5:
                // Cuts the stage short: once frameTick passes duration / 6 it jumps to 1000, so
                // the next draw advances the stage after about ten frames.
                if (this.frameTick > this.duration / 6) {
                    this.frameTick = 1000;
                }
                Gfx.drawSprite(g, (Gfx.screenWidth - Gfx.spriteWidth(12)) / 2, 0, 12);
                Gfx.drawSprite(g, this.curX, this.curY, 24);
                Gfx.drawSprite(g, this.centerX, this.centerY, 15);
                break;
            case 6:
                Gfx.drawSprite(g, (Gfx.screenWidth - Gfx.spriteWidth(12)) / 2, 0, 12);
                // After the first sixth, sprite 26 replaces sprite 24, shifted by half their
                // height difference to stay centered on the same spot.
                if (this.frameTick < this.duration / 6) {
                    Gfx.drawSprite(g, this.curX, Gfx.spriteHeight(12) / 2 + Gfx.spriteHeight(24) / 5, 24);
                } else {
                    Gfx.drawSprite(g, this.curX, Gfx.spriteHeight(12) / 2 + Gfx.spriteHeight(24) / 5 + (Gfx.spriteHeight(24) - Gfx.spriteHeight(26)) / 2, 26);
                }
                // Sprite 22 bobs downward in a repeating cycle of 0 to 19 px; frameTick 30 gives
                // 22 % 20 = 2.
                Gfx.drawSprite(g, (Gfx.screenWidth / 2 + Gfx.spriteWidth(16) / 2) + Gfx.spriteWidth(21) / 2, (Gfx.spriteHeight(12) + Gfx.spriteHeight(16) / 2) + ((this.frameTick * this.travel) / 200) % 20, 22);
                Gfx.drawSprite(g, this.centerX, this.centerY, 16);
                break;
            case 7:
                Gfx.drawSprite(g, (Gfx.screenWidth - Gfx.spriteWidth(12)) / 2, 0, 12);
                int finalX = this.curX;
                int finalY = Gfx.spriteHeight(12) / 2 + Gfx.spriteHeight(24) / 5 + (Gfx.spriteHeight(24) - Gfx.spriteHeight(26)) / 2;
                int finalColor = 25;
                int finalHighlight = 15;
                // Sine table values are fixed point with 65536 as one
                if (this.frameTick < this.duration / 6) {
                    finalColor = 26;
                    finalHighlight = 19;
                    // amount is a percentage. The sine argument falls from 120 to 0 over the first
                    // sixth (frameTick 4 gives sine(60)), and swayB scales a third of sprite 15's
                    // height by it. This relies on duration being at least 6 so that duration / 6
                    // is not zero; duration is 49 in these stages.
                    int amount = Gfx.sine(120 - this.frameTick * 100 / (this.duration / 6) * 120 / 100) * 100 / 65536;
                    swayB = Gfx.spriteHeight(15) * amount / 3 / 100;
                } else if (this.frameTick < this.duration / 3) {
                    // progress is the percentage through the second sixth; swayA follows the
                    // falling argument, up to two thirds of sprite 24's height, while swayB
                    // follows the rising one.
                    int progress = ((this.frameTick - (this.duration / 6)) * 100) / (this.duration / 6);
                    int amount1 = Gfx.sine(120 - progress * 120 / 100) * 100 / 65536;
                    swayA = ((Gfx.spriteHeight(24) / 3) * 2) * amount1 / 100;
                    int amount2 = Gfx.sine(progress * 120 / 100) * 100 / 65536;
                    swayB = Gfx.spriteHeight(15) * amount2 / 3 / 100;
                } else if (this.frameTick < this.duration / 2) {
                    swayB = 0;
                    // Holds the full lift of two thirds of sprite 24's height; multiplying by 100
                    // and dividing by 100 leaves it unchanged.
                    swayA = (((Gfx.spriteHeight(24) / 3) * 2) * 100) / 100;
                } else if (this.frameTick < (this.duration * 4) / 6) {
                    // The argument rises from 0 to 120 over the fourth sixth, while swayB stays
                    // zero.
                    int amount = Gfx.sine((this.frameTick - this.duration / 2) * 100 / (this.duration / 6) * 120 / 100) * 100 / 65536;
                    swayA = ((Gfx.spriteHeight(24) / 3) * 2) * amount / 100;
                    swayB = 0;
                } else if (this.frameTick >= (this.duration * 4) / 6) {
                    swayA = 0;
                    finalY = Gfx.spriteHeight(12) / 2 + Gfx.spriteHeight(24) / 5;
                    finalColor = 24;
                }
                // Subtracting the sway raises both sprites, since screen y grows downward.
                Gfx.drawSprite(g, finalX, finalY - swayA, finalColor);
                Gfx.drawSprite(g, this.centerX, this.centerY - swayB, finalHighlight);
                // Sprite 20 bobs upward by the same 0 to 19 px cycle that moves sprite 22 down in
                // phase 6.
                Gfx.drawSprite(g, (Gfx.screenWidth / 2 + Gfx.spriteWidth(16) / 2) + Gfx.spriteWidth(21) / 2, (Gfx.spriteHeight(12) + Gfx.spriteHeight(16) / 2) - ((this.frameTick * this.travel) / 200) % 20, 20);
                break;
            default:
                break;
        }
    }
}
