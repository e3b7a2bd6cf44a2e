/*
 * Runs a tilt-steered ride game. Sensor callbacks smooth raw tilt into tiltX and tiltY. Each
 * update() call reads them to move position, speed and jumps through an eight-step phase machine,
 * advances the integer tick from an eased pace and spawns obstacles into activeItems.
 * renderScene() draws the backdrop, the rider frames and the GL actors from the same static
 * fields, and the volume of MIDI channel 1 follows how far position lags targetPosition.
 * onEnter(0) must run before play: it opens the sensor, creates the texture batch and headItem,
 * and calls resetGame. Per-difficulty records persist in store 1.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * Keeps all game state in static fields; the single instance exists so it can be registered as the
 * sensor's DataListener.
 */
public final class MotionGame implements DataListener
{
	/**
	 * Chooses the spawn tuning and the saved slot: 0, 1 or 2, set by commands 11 to 13. For any
	 * other value, resetGame keeps the tuning from the previous run.
	 */
	public static int		  difficulty   = 0;
	/**
	 * Saved value for difficulty 0. Slots 0 to 2 are read and written by loadRecords and
	 * saveRecords as three ints in this order, and command 10 clears them.
	 */
	public static int		  savedSlot0=0;
	public static int		  savedSlot1=0;
	public static int		  savedSlot2=0;
	/**
	 * Rebuilt in onEnter(0) so it holds at most the saved value for the current difficulty.
	 */
	public static IntList	  leaderboard   = new IntList();
	private static MotionGame instance     = new MotionGame();
	public static GL11			 glContext;
    /**
     * Filled once in onEnter(0) with a single TextureBatch; spawnObstacle looks up a random index
     * in it.
     */
    private static Vector   tracks = new Vector();
    /**
     * Drawables alive in the current run. New obstacles are inserted at index 0 and headItem is
     * appended at the end, so renderScene draws the newest obstacles first.
     */
    private static Vector activeItems = new Vector();
    
    /**
     * Set by the first drawIntroText call, so the background and title frames are painted once
     * while the text is redrawn on every call.
     */
    public static boolean   titleDrawn=false;
    
    /**
     * Grows by 30 on each update on screen 0. Phases 0, 1, 6 and 7 time their steps against it,
     * and it is zeroed by resetGame and at several phase changes.
     */
    public static int       elapsedTicks;
    /**
     * Created once by startMusic and released by stopMusic.
     */
    private static Player     player       = null;
    /**
     * Null when the player or its MIDI control couldn't be created; every MIDI call in this class
     * checks it first.
     */
    private static MIDIControl    midiControl;
    /**
     * Last level pushed to the player's VolumeControl from setting 5. startMusic sets it to -1,
     * which forces the next update to push the setting again.
     */
    private static int        volume;
    /**
     * Channel 1 volume wanted by the current phase. It is 1 after startMusic sets up the channels
     * and -1 when there is no MIDI control; the phase code keeps it within 0..127.
     */
    private static int        intensity;
    /**
     * Frame ids for the rider's trail. currentSprite is the frame picked in this render and
     * previousSprite is the one from the render before, drawn as sprite 49; -1 means there is no
     * trail frame, as right after a jump.
     */
    private static int        currentSprite      = 0x4003;
    private static int        previousSprite     = 0x4003;
    /**
     * Created once in onEnter(0) and appended to activeItems when the run's tick reaches duration.
     */
    private static FadingSprite      headItem;
    /**
     * Ride state from 0 to 7. Phases 0 and 1 lead in, 2 and 3 steer while obstacles spawn, 4 is a
     * jump, 5 waits for activeItems to empty, 6 slows to a stop and 7 shows results until the game
     * restarts at 0.
     */
    static int        phase;
    /**
     * Makes phase 0's overlay show results instead of the start title; set when a run ends and
     * cleared in onEnter(0).
     */
    private static boolean       gameOver     = false;
    /**
     * Low-pass filtered tilt, written in dataReceived and read by update(). tiltX steers
     * targetPosition and tiltY drives speed.
     */
    private static float      tiltX;
    private static float      tiltY;
    /**
     * Lateral position. It starts at 1 and eases toward a target that is clamped to 0..1, so it
     * stays in that range. renderScene shifts the rider, the backdrop and the GL actors by it.
     */
    static float      position;
    private static float      targetPosition;
    /**
     * Smoothed copy of speed, updated each step as 70 percent old plus 30 percent speed. Its
     * thresholds trigger phase changes, and during a jump it is the rider's height in pixels.
     */
    private static float      velocity;
    /**
     * Tilt-driven drive value; each phase clamps it to its own range.
     */
    private static float      speed;
    /**
     * Boost added to speed on each jump update, shrinking by 1 per update to make an arc.
     */
    private static float      jumpVelocity;
    /**
     * Vertical translation of the whole scene in phases 0, 1, 6 and 7. It is 140 at reset, brought
     * to 0 as the ride starts and pushed down again at the end.
     */
    private static int        offsetY            = 0;
    /**
     * Length of a run in ticks, 1333 after resetGame. It bounds spawning through maxTick, and
     * phase 5 begins once tick reaches it with no actors left.
     */
    private static int        duration;
    /**
     * Integer part of accumulatedPace. It is the run's progress, used for spawning, animation
     * frames and the horizon.
     */
    private static int        tick;
    /**
     * Tick of the last spawn. A tick can last several updates when pace is below 1, so this stops
     * a second spawn on the same tick.
     */
    private static int        lastObstacleTick;
    /**
     * Added to accumulatedPace on each update while it eases toward targetPace. renderScene also
     * uses it to tell whether the rider has stopped in phases 6 and 7.
     */
    public static float        pace;
    private static float      targetPace;
    private static float      accumulatedPace;
    /**
     * Previous normal obstacle in the current chain; the next normal one copies its xPos. A missed
     * roll or a bonus spawn clears it.
     */
    private static WhackTarget lastObstacle;
    /**
     * Ticks between spawn chances.
     */
    private static int        spawnInterval;
    /**
     * Chance out of 100 that starts a chain of obstacles.
     */
    private static int        baseChance;
    /**
     * Chance out of 100 that continues a chain after a hit.
     */
    private static int        altChance;
    /**
     * Chance out of 100 that a hit becomes a bonus target; it is also the chance for the slot
     * right after a bonus.
     */
    private static int        bonusChance;
    private static int        spawnChance;
    /**
     * Spawning happens only strictly between these two ticks: 13 and 1333 when duration is 1333.
     */
    private static int        minTick;
    private static int        maxTick;
    /**
     * Smoothed x of the loading meter; onResume(1) resets it.
     */
    private static int        meterPosition      = 0;
    public static float        gain               = 0.7f;

    /**
     * Open sensor connection, or null; openSensor returns early when it is set and closeSensor
     * returns early when it is null.
     */
    private static SensorConnection sensorConnection = null;
    /**
     * Latest raw readings: index 0 from immediate_x, index 1 from immediate_y. They persist across
     * callbacks, so a batch that lacks one channel reuses that channel's last value.
     */
    private static int[]            tiltValues       = new int[2];

    /**
     * Opens the first available sensor found by the query and registers the shared instance as its
     * listener. Does nothing if a connection is already open; if no sensor opens, tiltX and tiltY
     * keep the zeros resetGame gives them.
     */
    public static void openSensor()
    {
        if (sensorConnection != null)
        {
            return;
        }

        SensorInfo[] tiltSensors = SensorManager.findSensors("com.sonyericsson.io.sensor.motion_detection", "user");

        // A sensor whose open throws is skipped and the next one is tried; the break stops the
        // loop at the first success.
        for (int pass = 0; pass < tiltSensors.length; ++pass)
        {
            if (tiltSensors[pass].isAvailable())
            {
                try
                {
                    sensorConnection = (SensorConnection)Connector.open(tiltSensors[pass].getUrl());
                    break;
                }
                catch (Throwable e) {}
            }
        }

        if (sensorConnection != null)
        {
            // A buffer size of 1 makes dataReceived run for every new sample.
            sensorConnection.setDataListener(instance, 1);
        }
    }

    /**
     * Copies the first value of each x or y channel in the batch, then blends both into the
     * smoothed tilt fields.
     */
    public final void dataReceived(SensorConnection sensor, Data[] data, boolean complete)
    {
        for (int index = 0; index < data.length; index++)
        {
            String name;

            if ((name = data[index].getChannelInfo().getName()).equals("immediate_x"))
            {
                tiltValues[0] = data[index].getIntValues()[0];
            }
            else if (name.equals("immediate_y"))
            {
                tiltValues[1] = data[index].getIntValues()[0];
            }
        }

        // smooth the raw readings with a low-pass filter
        tiltX = tiltX * 0.8F + -tiltValues[0] / 256.0F * 0.1F * 0.2F;
        // Each reading is negated and scaled by 1/256, then x by 0.1 and y by 120/90 and 0.15; 20
        // percent of that is blended in while 80 percent of the old value is kept. A steady raw x
        // of 256 settles tiltX at -0.1, and a steady raw y of 256 settles tiltY at -0.2.
        tiltY = tiltY * 0.8F + -tiltValues[1] / 256.0F * 120.0F / 90.0F * 0.15F * 0.2F;
        // Yields after each callback so other threads get to run between samples.
        Thread.yield();
    }

    /**
     * Closes and forgets the connection. The field is nulled in finally even when close throws, so
     * a later openSensor starts fresh.
     */
    public static void closeSensor()
    {
        if (sensorConnection == null)
        {
            return;
        }

        try
        {
            sensorConnection.close();
        }
        catch (Throwable e) {}
        finally
        {
            sensorConnection = null;
        }
    }

    /**
     * Puts the ride fields back to the start of a run, takes the spawn tuning from difficulty,
     * reruns the music setup and resets WhackTarget and the texture buffers. Callers are
     * onEnter(0), onExit(0) and the end of phase 7.
     */
    private static void resetGame()
    {
        elapsedTicks      = 0;
        jumpVelocity = 0.0F;
        speed       = 0.0F;
        velocity    = 0.0F;
        targetPosition = 0.0F;
        position    = 0.0F;
        tiltY       = 0.0F;
        tiltX       = 0.0F;
        phase       = 0;
        offsetY     = 140;
        // Position and target end at 1, overriding the zeros above; initPhase(1) and onExit(0) use
        // the same start values.
        position    = 1.0F;
        targetPosition = 1.0F;
        activeItems.removeAllElements();
        accumulatedPace = 0.0F;
        targetPace      = 0.0F;
        pace            = 0.0F;
        tick            = 0;
        duration        = 1333;
        lastObstacle = null;

        // Higher difficulty gives more frequent spawn slots, a likelier first hit, more bonus
        // targets and a higher WhackTarget.fallSpeed.
        switch (difficulty)
        {
            case 0:
                spawnInterval = 11;
                baseChance    = 20;
                altChance     = 50;
                bonusChance   = 0;
                WhackTarget.fallSpeed = 0.15F;
                break;

            case 1:
                spawnInterval = 9;
                baseChance    = 30;
                altChance     = 50;
                bonusChance   = 5;
                WhackTarget.fallSpeed = 0.2F;
                break;

            case 2:
                spawnInterval = 7;
                baseChance    = 50;
                altChance     = 50;
                bonusChance   = 20;
                WhackTarget.fallSpeed = 0.25F;
        }

        spawnChance = baseChance;
        minTick     = duration / 100;
        maxTick     = duration;
        // startMusic sets volume to -1, so update() pushes setting 5 again on its next pass.
        startMusic();
        WhackTarget.resetState();
        // Uses glContext, so that field must be set before the first call.
        TextureBatch.bindBuffers(glContext);
    }

    /**
     * Removes the first occurrence of actor from activeItems; an actor not in the list is ignored.
     */
    public static void removeActor(Drawable actor)
    {
        activeItems.removeElement(actor);
    }

    /**
     * Called on each update in phases 2 and 3. Each eligible slot rolls against spawnChance. A
     * miss resets the chance to baseChance and breaks the chain. A hit then rolls bonusChance for
     * a special target; otherwise it adds a normal target in the previous target's lane.
     */
    private static void spawnObstacle()
    {
        // At difficulty 0 the interval is 11, so ticks 22, 33 and so on up to 1331 qualify; tick
        // 11 fails because it isn't above minTick 13. A missed roll doesn't set lastObstacleTick,
        // so a tick that lasts several updates can roll again.
        if (tick % spawnInterval != 0 || tick == lastObstacleTick || tick <= minTick || tick >= maxTick)
        {
            return;
        }

        if (Gfx.random(100) < spawnChance)
        {
            if (Gfx.random(100) < bonusChance)
            {
                WhackTarget.lastEventTime = WhackTarget.frameCounter;
                tracks.elementAt(Gfx.random(tracks.size()));
                WhackTarget target;
                (target = new WhackTarget()).xPos = 0.0F;
                target.direction = 3.0F;
                // With lastObstacle cleared, the next normal target keeps its own xPos instead of
                // copying this one's.
                lastObstacle                    = null;
                lastObstacleTick                = tick;
                activeItems.insertElementAt(target, 0);
                // The slot after a bonus target rolls against bonusChance instead of altChance.
                spawnChance = bonusChance;
                return;
            }

            // After a hit, the next slot rolls against altChance, which is 50 at every difficulty.
            spawnChance = altChance;
            tracks.elementAt(Gfx.random(tracks.size()));
            WhackTarget target = new WhackTarget();

            // follow the lane of the previous obstacle
            if (lastObstacle != null)
            {
                target.xPos = lastObstacle.xPos;
            }

            lastObstacle     = target;
            lastObstacleTick = tick;
            activeItems.insertElementAt(target, 0);
            return;
        }

        // A miss ends the chain; the next slot starts again at baseChance.
        spawnChance = baseChance;
        lastObstacle = null;
    }

    /**
     * Lowers the SoundPool volume by one level per call and stops at 0; does nothing without a
     * volume control. Phases 5 and 6 call it on every update, so the sound fades out over the
     * ending.
     */
    private static void lowerVolume()
    {
        VolumeControl control;

        if ((control = SoundPool.getVolumeControl()) != null)
        {
            control.setLevel(Math.max(control.getLevel() - 1, 0));
        }
    }

    /**
     * Advances the game by one step, only while GameCanvas.currentScreen() is 0. The order is:
     * clock, volume, pace and tick, the transitions that depend on the actor list, each actor's
     * update, and last the phase's motion rules. Most phase blocks return when they finish.
     */
    public static void update()
    {
        switch (GameCanvas.currentScreen())
        {
            case 0:
                // At 30 per update, phase 1's limit of 1500 takes 50 updates counted from the last
                // time elapsedTicks was zeroed.
                elapsedTicks += 30;
                WhackTarget.advanceTime();

                // startMusic sets volume to -1, so the first update after a reset always pushes
                // setting 5 to the player, when startMusic got one with its MIDI control.
                if (midiControl != null && volume != GameCanvas.getSetting(5))
                {
                    VolumeControl ctrl = (VolumeControl)player.getControl("VolumeControl");
                    ctrl.setLevel(volume = GameCanvas.getSetting(5));
                }

                // Fixed steps of 0.01 up and 0.005 down per update. For example, phase 2 starts at
                // 0.2 with a target of 1.0, so pace reaches full speed after about 80 updates.
                if (pace < targetPace)
                {
                    pace += 0.01F;
                }
                else if (pace > targetPace)
                {
                    pace -= 0.005F;
                }

                // tick is the truncated running sum of pace. At pace 1.0 it gains 1 per update, at
                // 1.5 it gains 3 every 2 updates, and at 0.2 it stays the same for about 5
                // updates.
                tick = (int)(accumulatedPace += pace);

                // First pass: the transitions that depend on activeItems. Phases 4 and 7 have
                // none.
                switch (phase)
                {
                    case 4:
                    case 7:
                        break;

                    case 5:
                        lowerVolume();

                        // Phase 5 lasts until activeItems is empty, including the headItem that
                        // was appended when the phase began.
                        if (activeItems.size() == 0)
                        {
                            // Starts the slow-down: the timer stops, pace heads to 0, channel 1
                            // goes to full volume and elapsedTicks restarts for phase 6's limit of
                            // 1000.
                            WhackTarget.stopTimer();
                            phase          = 6;
                            setMusicVolume(127);
                            targetPosition    = -0.5F;
                            targetPace      = 0.0F;
                            intensity = 0;
                            elapsedTicks    = 0;
                        }

                        break;

                    case 6:
                        lowerVolume();

                        // pace can reach exactly 0 because phase 6's motion block clamps it with
                        // Math.max. From then on, every update sends note-offs for notes 55 and 80
                        // on MIDI channel index 1.
                        if (pace == 0.0F)
                        {
                            intensity = 127;
                            setMusicVolume(127);

                            sendMidiEvent(0x81, 55, 127);
                            sendMidiEvent(0x81, 80, 127);
                        }

                        break;

                    // Phases 0 to 3. The run ends only when tick has reached duration and every
                    // obstacle has left activeItems; headItem is then appended with alpha 10 and
                    // phase 5 starts.
                    default:
                        if (tick >= duration && activeItems.size() == 0)
                        {
                            phase          = 5;
                            targetPosition    = 0.0F;
                            speed       = 0.0F;
                            activeItems.addElement(headItem);
                            headItem.alpha = 10.0F;
                            Gfx.loadPlayer(2);
                        }
                }

                // Walks backwards so that an actor removed during its own update doesn't shift any
                // index still to be visited.
                for (int idx = activeItems.size() - 1; idx >= 0; --idx)
                {
                    ((Drawable)activeItems.elementAt(idx)).update();
                }

                // Second pass: the motion rules of the current phase. Phases 0 to 4 also change
                // phase here, based on velocity or time.
                switch (phase)
                {
                    case 0:
                        offsetY                                  = Gfx.interpolate(1, 140, 0, elapsedTicks, 2000);
                        position                                 = 1.0F;
                        targetPosition                             = 0.0F;
                        // Phase 0 waits for a sustained tilt: speed gains -0.3 times tiltY per
                        // update, clamped to -1..1, and velocity smooths it. With speed held at -1
                        // and velocity starting at 0, velocity becomes -0.3 and then -0.51, so
                        // phase 1 starts on the second update.
                        speed                              += tiltY * -0.3F;
                        speed                              = Gfx.clamp(speed, -1.0F, 1.0F);
                        velocity                           = velocity * 0.7F + 0.3F * speed;

                        if (velocity < -0.5F)
                        {
                            // Both restart from 0 because phase 1 clamps speed to 0..1.
                            phase          = 1;
                            speed       = 0.0F;
                            velocity    = 0.0F;
                            return;
                        }

                        return;

                    case 1:
                        offsetY = Gfx.interpolate(1, 140, 0, elapsedTicks, 1000);
                        position = 1.0F;
                        targetPosition = 0.0F;
                        speed += tiltY * -0.3F;
                        speed = Gfx.clamp(speed, 0.0F, 1.0F);
                        velocity = velocity * 0.7F + 0.3F * speed;

                        // elapsedTicks isn't reset on entering phase 1, so this limit counts from
                        // the last reset and may already be passed if phase 0 lasted long.
                        if (elapsedTicks > 1500)
                        {
                            VolumeControl control;

                            if ((control = SoundPool.getVolumeControl()) != null)
                            {
                                // Applies setting 4 to the SoundPool volume, then readies Gfx and
                                // WhackTarget's start sprite before the ride begins.
                                control.setLevel(GameCanvas.getSetting(4));
                            }

                            Gfx.reset();
                            Gfx.setPaused(1);
                            Thread.yield();

                            offsetY = 0;
                            elapsedTicks = 0;
                            WhackTarget.spriteX = Gfx.screenWidth / 2;
                            WhackTarget.spriteY = Gfx.screenHeight / 3;
                            WhackTarget.spriteId = 65 + Gfx.spriteBase;
                            WhackTarget.spriteStartTime = WhackTarget.frameCounter;
                            phase = 2;
                            pace = 0.2F;
                            targetPace = 1.0F;
                            // A note-off followed by a note-on restarts notes 55 and 80 on MIDI
                            // channel index 1, and that channel then goes to full volume.
                            sendMidiEvent(0x81, 55, 127);
                            sendMidiEvent(0x81, 80, 127);
                            sendMidiEvent(0x91, 55, 127);
                            sendMidiEvent(0x91, 80, 127);
                            setMusicVolume(127);
                            intensity = 127;
                            WhackTarget.startTimer();
                            return;
                        }

                        return;

                    case 2:
                        spawnObstacle();
                        // Steering: tiltX pushes targetPosition, the 0.99 factor pulls it back
                        // toward 0 on each update, and it is clamped to 0..1. Here speed may only
                        // be negative (-1..0) and loses 5 percent per update.
                        targetPosition += tiltX * 0.35F;
                        targetPosition = targetPosition * 0.99F;
                        speed += tiltY * -0.3F;
                        speed = speed * 0.95F;
                        targetPosition = Gfx.clamp01(targetPosition);
                        speed = Gfx.clamp(speed, -1.0F, 0.0F);

                        int wanted;

                        // The volume jumps up to the wanted level at once but falls by only 5 per
                        // update. A lag of 0.25 between position and targetPosition wants 63; a
                        // lag of 0.5 or more wants 127.
                        if ((wanted = Math.min((int)(127.0F * Math.abs(position - targetPosition) * 2.0F), 127)) > intensity)
                        {
                            intensity = wanted;
                        }
                        else if (wanted < intensity)
                        {
                            intensity = Math.max(0, intensity - 5);
                        }

                        setMusicVolume(intensity);
                        position = position * 0.7F + 0.3F * targetPosition;

                        // Once velocity drops below -0.7, phase 3 starts and targetPace rises to
                        // 1.5.
                        if ((velocity = velocity * 0.7F + 0.3F * speed) < -0.7F)
                        {
                            phase = 3;
                            targetPace = 1.5F;
                            return;
                        }

                        return;

                    case 3:
                        spawnObstacle();
                        // Phase 3 steers harder (0.55) and clamps speed to 0..1, so the tilt must
                        // reverse to lift velocity from below -0.7 to above 0.4 and trigger a
                        // jump.
                        targetPosition += tiltX * 0.55F;
                        targetPosition = targetPosition * 0.99F;
                        speed += tiltY * -0.5F;
                        targetPosition = Gfx.clamp01(targetPosition);
                        speed = Gfx.clamp(speed, 0.0F, 1.0F);

                        // The lag counts four times here and the level has a floor of 40. A lag of
                        // 0.1 wants 50 + 40 = 90, and a lag of 0.2 reaches the cap of 127.
                        if ((wanted = Math.min((int)(127.0F * Math.abs(position - targetPosition) * 4.0F) + 40, 127)) > intensity)
                        {
                            intensity = wanted;
                        }
                        else if (wanted < intensity)
                        {
                            intensity = Math.max(0, intensity - 5);
                        }

                        setMusicVolume(intensity);
                        position = position * 0.7F + 0.3F * targetPosition;

                        if ((velocity = velocity * 0.7F + 0.3F * speed) > 0.4D)
                        {
                            intensity = 127;
                            phase      = 4;
                            velocity  = 0.0F;
                            // The jump's strength comes from speed at take-off; for example, speed
                            // 0.5 gives jumpVelocity 6.
                            jumpVelocity = 12.0F * speed;
                            return;
                        }

                        return;

                    case 4:
                        // The volume is applied before the 10-per-update drop, so intensity goes
                        // from 127 to 0 in 13 updates.
                        setMusicVolume(intensity);
                        intensity -= 10;
                        intensity = Math.max(0, intensity);
                        targetPosition += tiltX * 0.055F;
                        targetPosition = targetPosition * 0.95F;
                        // Vertical tilt is discarded during the jump.
                        tiltY          = 0.0F;
                        // Speed gains jumpVelocity, which shrinks by 1 on each update, and
                        // velocity trails speed. From speed 0.5 with jumpVelocity 6, speed goes
                        // 6.5, 11.5, 15.5, 18.5, 20.5, 21.5, 21.5, 20.5 and so on, turning
                        // negative on the 14th update.
                        speed          += jumpVelocity;
                        jumpVelocity   -= 1.0F;
                        targetPosition    = Gfx.clamp01(targetPosition);
                        position       = position * 0.7F + 0.3F * targetPosition;

                        // The rider lands when velocity drops below 0. Motion is zeroed, play
                        // returns to phase 2 with targetPace 1.0, and a note-on for note 42 plus a
                        // channel-pressure message go to MIDI channel index 3.
                        if ((velocity = velocity * 0.7F + 0.3F * speed) < 0.0F)
                        {
                            jumpVelocity = 0.0F;
                            speed        = 0.0F;
                            velocity     = 0.0F;
                            phase        = 2;
                            targetPace   = 1.0F;
                            sendMidiEvent(0x93, 42, 100);
                            sendMidiEvent(0xD3, 127, 127);
                            intensity = 127;
                            return;
                        }

                        return;

                    case 5:
                        // Phase 5 coasts without tilt input: position eases 15 percent per update
                        // toward 0 and velocity decays toward 0.
                        speed = 0.0F;
                        targetPosition = 0.0F;
                        intensity = 0;
                        position = position * 0.85F + 0.14999998F * targetPosition;
                        velocity = velocity * 0.7F + 0.3F * speed;
                        return;

                    case 6:
                        targetPosition = 1.0F;
                        // Together with the first pass's 0.005 step, pace drops 0.055 per update,
                        // and the clamp stops it at exactly 0.
                        pace           = Math.max(0.0F, pace - 0.05F);
                        position    = position * 0.85F + 0.14999998F * targetPosition;
                        offsetY                              = Gfx.interpolate(1, 0, 260, elapsedTicks - 1000, 1500);

                        // After 1000 of elapsedTicks, phase 7 starts with WhackTarget's phase and
                        // score zeroed and elapsedTicks restarted.
                        if (elapsedTicks > 1000)
                        {
                            gameOver  = true;
                            phase      = 7;
                            WhackTarget.phase = 0;
                            WhackTarget.score = 0;
                            elapsedTicks     = 0;
                            return;
                        }

                        return;

                    case 7:
                        targetPosition = 1.0F;
                        pace           = Math.max(0.0F, pace - 0.05F);
                        position    = position * 0.85F + 0.14999998F * targetPosition;
                        offsetY                              = Gfx.interpolate(1, 0, 260, elapsedTicks, 1500);
                        WhackTarget.tickState();

                        // Returns to phase 0 once 5000 of elapsedTicks have passed and
                        // WhackTarget.phase has reached 10. gameOver stays true, so phase 0 shows
                        // results. WhackTarget.phase is set back to 10 after resetGame, which
                        // calls WhackTarget.resetState.
                        if (elapsedTicks > 5000 && WhackTarget.phase == 10)
                        {
                            gameOver = true;
                            resetGame();
                            WhackTarget.phase = 10;
                            phase = 0;
                            Gfx.finishPlayer(1);
                            return;
                        }

                        // While waiting, speed and velocity are held at zero on every update.
                        velocity = 0.0F;
                        speed = 0.0F;
                }

                return;
        }
    }

    /**
     * Shows the next menu; a null from Gfx.languages() also leads to Menu(5).
     */
    public static void openNextScreen()
    {
        // Menu(4) opens only when setting 8 is -1 and languages holds at least two entries.
        if (GameCanvas.getSetting(8) != -1 || Gfx.languages()==null || Gfx.languages().size()<=1)
        {
            GameCanvas.show(new Menu(5));
            return;
        }

        GameCanvas.show(new Menu(4));
    }

    /**
     * Sets phase-specific Gfx flags. Phase 0 also clears slots 0 to 2 and returns -1. Phase 1 also
     * puts offsetY, position and targetPosition at their start values and returns 12288. Other
     * phases do nothing and return -1.
     */
    public static int initPhase(int phase) {
        switch (phase) {
            case 0:
                Gfx.setFlag(1, true);
                Gfx.setFlag(2, true);
                Gfx.clearSlot(0);
                Gfx.clearSlot(1);
                Gfx.clearSlot(2);
                break;
            case 1:
                Gfx.setFlag(4, true);
                Gfx.setFlag(8, true);
                Gfx.setFlag(16, true);
                offsetY = 140;
                position = 1.0F;
                targetPosition = 1.0F;            
                return 12288;
        }

        return -1;
    }

    /**
     * For phase 1, clears flag 2 and restarts the loading meter at x 0; other phases are ignored.
     */
    public static void onResume(int phase)
    {
        switch (phase)
        {
            case 1:
                Gfx.setFlag(2, false);
                meterPosition = 0;
        }
    }

    /**
     * Entering phase 0 prepares a run: it opens the sensor, rebuilds leaderboard from the saved
     * slots, creates the texture batch and headItem only on first use, clears gameOver and calls
     * resetGame.
     */
    public static void onEnter(int phase)
    {
        switch (phase)
        {
            case 0:
                openSensor();
         		IntList records =leaderboard;
        		    // Empties leaderboard, then adds at most the one saved value for the current
        		    // difficulty, skipping zero.
        		    for(int i = 0; i < records.size; ++i) {
        		        records.data[i] = 0;
        		    }
        		records.size = 0;
        		// Refreshes the slots from store 1 before the difficulty's slot is read; a missing
        		// store is first created from the current values.
        		loadRecords();
        		switch(difficulty) {
        		case 0:
        		  if(savedSlot0!=0) {
 	    	       records.add((savedSlot0));
        		  }
	        	  break;
        		case 1:
          		  if(savedSlot1!=0) {
 	    	       records.add(savedSlot1);
        		  }
        		  break;
        		case 2:
            		  if(savedSlot2!=0) {
 	    	       records.add(savedSlot2);
            		  }
	            	  break;
        		}
                
                // Starts a renderer frame before the GL objects below are created.
                Engine.renderer.beginFrame();
                
                TextureBatch nextBatch;

                // tracks and headItem are created only when absent, so entering phase 0 again
                // reuses them instead of adding duplicates.
                if (tracks.size() == 0)
                {
                    nextBatch   = new TextureBatch(32,glContext);
                    TextureBatch.drawSprites(glContext);
                    tracks.addElement(nextBatch);
                }

                if (headItem == null)
                {
                    headItem = new FadingSprite();
                    FadingSprite.drawFlat(glContext);
                }

                gameOver         = false;
                resetGame();
        }
    }

    /**
     * Leaving phase 0 resets the ride, which also reruns the music setup, then releases the sensor
     * and clears Gfx state. offsetY, position and targetPosition are left at their start values.
     */
    public static void onExit(int phase)
    {
        switch (phase)
        {
            case 0:
                resetGame();
                closeSensor();
                Gfx.clearState();
                offsetY = 140;
                position = 1.0F;
                targetPosition = 1.0F;
        }
    }

    /**
     * Maps command ids to actions, and unlisted ids do nothing. Ids 11 to 13 set difficulty and
     * switch to screen 8, 14 and 15 turn the volume settings on or off, 10 clears and saves the
     * slots, and 9 selects a language.
     */
    public static void onCommand(int id, int value)
    {
        switch (id)
        {
            case 2:
                GameCanvas.goBack();
                return;

            // Empties the screen stack so Menu(3) becomes its only entry.
            case 8:
                GameCanvas.resetStack();
                GameCanvas.show(new Menu(3));
                return;

            case 4:
            case 5:
                GameCanvas.setMode(-1);
                GameCanvas.resetStack();
                GameCanvas.switchTo(0);
                return;

            case 7:
                GameCanvas.inputState().setKeyState(6, true);
                return;

            case 11:
                difficulty = 0;
                GameCanvas.switchTo(8);
                return;

            case 12:
                difficulty = 1;
                GameCanvas.switchTo(8);
                return;

            case 13:
                difficulty = 2;
                GameCanvas.switchTo(8);
                break;

            case 14:
                GameCanvas.setSetting(0, 0);

                // If both volume settings are zero, as command 15 leaves them, they are restored
                // to 60 and 100.
                if (GameCanvas.getSetting(4) == 0 && GameCanvas.getSetting(5) == 0)
                {
                    GameCanvas.setSetting(4, 60);
                    GameCanvas.setSetting(5, 100);
                }

                GameCanvas.inputState().setKeyState(0, false);
                Thread.yield();
                Gfx.setPaused(0);
                return;

            case 15:
                GameCanvas.setSetting(4, 0);
                GameCanvas.setSetting(5, 0);
                GameCanvas.inputState().setKeyState(0, false);
                return;

			case 10:
				// Zeroes all three saved values and writes them to store 1 before latching input.
				savedSlot0=0;
				savedSlot1=0;
				savedSlot2=0;
				saveRecords();
	            GameCanvas.inputState().latchInput();
	            return;
	        case 9:
	        	// value is passed on as the language choice; the canvas is then flushed and key
	        	// state 5 is set.
	        	Gfx.selectLanguage(value);
	            GameCanvas.flush();
	            GameCanvas.inputState().setKeyState(5, true);
	            return;
        }
    }

    /**
     * Returns true only when command 8 arrives on screen 0, after showing Menu(2); it returns
     * false for any other command so the caller can handle it.
     */
    public static boolean onKeyPressed(int command)
    {
        switch (GameCanvas.currentScreen())
        {
            case 0:
                switch (command)
                {
                    case 8:
                    	GameCanvas.show(new Menu(2));
                    	return true;
                    
                    default:
                        return false;
                }

            default:
                return false;
        }
    }


	public static int textIndex(int index) {
	    return 66;
	}

    /**
     * Builds two text lines and the key description, wraps them to screenWidth - 10 with font 1,
     * and centres the block vertically below the header sprite.
     */
    public static void drawIntroText(Graphics targetGraphics) {
        String[] lines;
        String text;

        text = new StringBuffer().append(Gfx.text(66))
        		.append('\n')
        		.append(Gfx.text(67))
        		.append('\n')
        		.append(InputState.describeKeys(1, -1))
        		.append('\n')
        		.append('\n').toString();

        lines = Gfx.wrapText(text, Gfx.font(1), Gfx.screenWidth - 10);

        int headerHeight = Gfx.spriteHeight(0);
        int availableHeight = Gfx.screenHeight - headerHeight;
		int lineHeightFont1 = Gfx.lineSpacing(1);

		// labelY is the y of the last line, and the lines are drawn upward from it. With
		// screenHeight 320, header 20, line spacing 16 and 5 lines, labelY = 20 + (300 + 64) / 2 =
		// 202.
		int labelY = headerHeight + (availableHeight + lineHeightFont1 * (lines.length - 1)) / 2;
		// The title's top sits one line spacing plus half a sprite 7 height above the first line's
		// y.
		int titleY =  labelY-lines.length*lineHeightFont1 -Gfx.spriteHeight(7)/2;



		if (!MotionGame.titleDrawn) {
            targetGraphics.setColor(Gfx.colorOf(9));
			Gfx.fillArea(targetGraphics, 0, 0, Gfx.screenWidth, Gfx.screenHeight);
            targetGraphics.setColor(0);

            // Four copies of sprite 7, centred horizontally, are stacked downward one sprite
            // height apart.
            Gfx.drawFrame(targetGraphics, (Gfx.screenWidth - Gfx.spriteWidth(7)) / 2, titleY, 7, 0);
            Gfx.drawFrame(targetGraphics, (Gfx.screenWidth - Gfx.spriteWidth(7)) / 2, titleY+Gfx.spriteHeight(7), 7, 16);
            Gfx.drawFrame(targetGraphics, (Gfx.screenWidth - Gfx.spriteWidth(7)) / 2, titleY+(Gfx.spriteHeight(7) << 1), 7, 16);
            Gfx.drawFrame(targetGraphics, (Gfx.screenWidth - Gfx.spriteWidth(7)) / 2, titleY+(Gfx.spriteHeight(7)*3), 7, 32);
		}

		// Counts down so each line lands one line spacing above the one drawn before it, ending at
		// the first line.
		for (int index = lines.length; --index >= 0;) {
			Gfx.drawText(targetGraphics, Gfx.screenWidth / 2,
					labelY, lines[index], 1, 3, 1,
					Gfx.colorOf(18), Gfx.colorOf(19));
			labelY -= lineHeightFont1;
		}
		MotionGame.titleDrawn = true;
    }

    /**
     * Stage 0 draws the logo with a progress bar below it. Stage 1 draws a track scene whose meter
     * sprite glides toward the progress. Stage 2 draws nothing.
     */
    public static void drawLoading(Graphics graphics, int stage, int percent)
    {
        // On a 240-wide screen the bar is 160 wide and starts at x 40; at 50 percent it is filled
        // 80 wide.
        int barWidth = Gfx.screenWidth * 2 / 3;
        int startX   = (Gfx.screenWidth - barWidth) / 2;
        int fillWidth   = barWidth * percent / 100;
        int centerY = 0;

        switch (stage)
        {
            case 0:
                Image logo       = GameCanvas.logo();
                Gfx.drawBackground(graphics, 16777215);
                graphics.drawImage(logo, Gfx.screenWidth / 2, Gfx.screenHeight / 2, 3);
                centerY  = (Gfx.screenHeight + logo.getHeight()) / 2 + 10;
                graphics.setColor(6916527);
                graphics.drawRect(startX - 2, centerY - 2, barWidth + 3, 8);
                graphics.fillRect(startX, centerY, fillWidth, 5);

                if (GameCanvas.getSetting(8) != -1)
                {
                    return;
                }

                break;

            case 1:
                // Stage 1 draws nothing until Gfx reports resource 2 as loaded.
                if (!Gfx.isLoaded(2))
                {
                    return;
                }

                int meterTarget    = (percent * Gfx.screenWidth) / 100;
                // The meter moves 10 percent of the way to its target on each call, in integer
                // math. At screenWidth 240 and 50 percent the target is 120, so from 0 the meter
                // goes to 12 and then to 22.
                meterPosition = (meterTarget * 10) / 100 + (meterPosition * 90) / 100;

                int rightX   = Gfx.screenWidth - 10 - Gfx.spriteWidth(30);
                int leftX    = rightX - Gfx.spriteWidth(29);
                int startY = Gfx.screenHeight / 2 + Gfx.spriteHeight(27);
                int iconSize  = Gfx.spriteWidth(31) << 1;
                graphics.setColor(2976718);
                graphics.fillRect(0, 0, Gfx.screenWidth, Gfx.screenHeight / 2);
                graphics.setColor(12832995);
                graphics.fillRect(0, Gfx.screenHeight / 2, Gfx.screenWidth, Gfx.screenHeight / 2);
                graphics.setColor(0);
                Gfx.drawSprite(graphics, Gfx.screenWidth / 2, 0, 0);
                Gfx.drawSprite(graphics, Gfx.screenWidth / 2, Gfx.screenHeight / 2, 28);

                // track markers not yet reached by the meter
                for (int x = iconSize; x < leftX && percent < 100; x += Gfx.spriteWidth(31) << 1)
                {
                    // Markers are spaced two sprite 31 widths apart, from that spacing up to
                    // leftX. At 100 percent the loop draws none.
                    if (x > meterPosition)
                    {
                        Gfx.drawSprite(graphics, x, startY, 31);
                    }
                }

                int meterFrame = 0;

                if (percent < 100)
                {
                    // The meter frame alternates every 400 ms while loading and holds at 0 when
                    // the load is complete.
                    meterFrame = (int)((System.currentTimeMillis() / 400L) % 2L);
                }

                Gfx.drawSprite(graphics, leftX, startY, 29);
                Gfx.drawFrame(graphics, meterPosition, Gfx.screenHeight / 2, 27, meterFrame);
                Gfx.drawSprite(graphics, rightX, startY, 30);
                String caption        = Gfx.text(62);
                Gfx.drawText(graphics, Gfx.screenWidth / 2, startY + Gfx.lineSpacing(1) / 2, caption, 1, 17, 1, Gfx.colorOf(18),
                                 Gfx.colorOf(19));
                break;

            case 2:
                return;
        }

        return;
    }

    /**
     * Draws a black bar at the top and bottom, each screenHeight × startTrack / range / 2 tall.
     * Height 320, startTrack 1 and range 4 give 40-pixel bars. startTrack equal to range fills the
     * screen, which also handles range 0 with startTrack 0 before any division.
     */
    public static void drawFadeBars(Graphics graphics, int intensityTrack, int startTrack, int range)
    {
        graphics.setColor(0);

        if (startTrack == range)
        {
            graphics.fillRect(0, 0, Gfx.screenWidth, Gfx.screenHeight);
            return;
        }

        int size = (startTrack == 0) ? 0
                                     : ((Gfx.screenHeight * startTrack) / range / 2);
        graphics.fillRect(0, 0, Gfx.screenWidth, size);
        graphics.fillRect(0, Gfx.screenHeight - size, Gfx.screenWidth, size);
    }

    /**
     * Draws one frame of screen 0 in layers: background with optional offsetY shift, horizon fill,
     * backdrop sprite 55, ground sprite 56, opaque GL actors, the rider, the remaining GL actors,
     * and finally the phase's overlay.
     */
    public static void renderScene(Graphics targetGraphics,GL11 glContext)
    {
        Engine.renderer.beginFrame();
        switch (GameCanvas.currentScreen())
        {
            case 0:
                TextureBatch.bindBuffers(glContext);
                
                switch (phase)
                {
                    case 0:
                    case 1:
                    case 6:
                    case 7:
                        Gfx.drawBackground(targetGraphics, Gfx.colorOf(23));
                        // The lead-in and ending phases shift the scene down by offsetY; the
                        // overlay section removes the shift again for these phases.
                        targetGraphics.translate(0, offsetY);
                }

                int scaledP = Gfx.interpolate(0, 0, 200, tick, duration);
                int rollCos = Gfx.combine(Gfx.sine((tick << 1) / 2), Gfx.sine((tick * 3) / 2));
                // Products with Gfx.sine values are divided by 65536 as fixed-point fractions,
                // giving small pixel offsets for the horizon's roll and the rider's bob.
                int rollY      = (scaledP * rollCos) / 65536;
                int columns = Gfx.frameCount(45, 2);
                int rows    = Gfx.frameCount(45, 3);
                int tempY = Gfx.sine(tick * 15) * 6 / 65536;
                int bobY      = (tempY + 6) / 3;
                int bobLimit        = (Gfx.sine(tick * 15) + 65536) * 3 / 65536;

                // A negative bob is halved, so the rider sinks only half as far as it rises.
                if (tempY < 0)
                {
                    tempY /= 2;
                }

                // With 4 columns, tick 10 gives 600 / 512 = 1, so column 1; the column advances
                // about every 8.5 ticks.
                int column = ((tick * 15 * columns) / 512) % columns;
                
                // vert moves the rider up to 80 pixels right as position goes from 0 to 1. horz
                // scrolls sprite 55 the other way by up to half of its width beyond 240.
                int vert             = (int)(position * 80.0F);
                int horz              = (int)(position * ((Gfx.spriteWidth(55) - 240) / 2));
                // shadow is 15 at position 0 and 0 at position 1, so the horizon sits lower when
                // the rider is near 0.
                int shadow               = (int)((-position * position * 15.0F) + 15.0F);
                int horizon = Gfx.interpolate(1, rollY + 60, -60, tick, duration) + bobLimit + shadow;

                if (phase == 4)
                {
                    // During a jump the horizon rises and the ground sinks. The int compound
                    // assignment truncates, so velocity 30 lifts the horizon 10 pixels and lowers
                    // the ground 15.
                    horizon      -= velocity / 3.0F;
                    bobY += velocity / 2.0F;
                }

                int groundFrame = (tick / 5) % Gfx.frameCount(56, 2);

                // Fills the strip above the backdrop with colour 23 when the horizon is below the
                // top edge.
                if (horizon > 0)
                {
                	targetGraphics.setColor(Gfx.colorOf(23));
                	targetGraphics.fillRect(0, 0, Gfx.screenWidth, horizon);
                }

                Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 - horz, horizon, 55);
                Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2, Gfx.screenHeight + bobY, 56, groundFrame);

                // actors that are fully opaque are drawn behind the player
                int beforeActor = 0;

                if (activeItems.size() > 0)
                {
                	// eglWaitNative completes the Graphics drawing before GL draws over it, and
                	// eglWaitGL below completes the GL work before Graphics draws again. The
                	// matrix pushed here is popped after the second actor pass.
                	Engine.renderer.glContext.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE,
            			targetGraphics); 
                	glContext.glPushMatrix();

                    if (phase == 4)
                    {
                    	// Actors shift opposite to the rider's position, and during a jump also
                    	// vertically with velocity.
                    	glContext.glTranslatef(-position, -velocity / 3.2F / 4.0F, 0.0F);
                    }
                    else
                    {
                    	glContext.glTranslatef(-position, 0.0F, 0.0F);
                    }

                    // Draws from the front of the list until the first actor with alpha below 1.
                    // beforeActor keeps that index so the second pass starts there and draws
                    // everything after it over the rider, opaque or not.
                    for (Drawable drawable; beforeActor < activeItems.size() &&
                                       !((drawable = (Drawable)activeItems.elementAt(beforeActor)).getAlpha() < 1.0F);
                            ++beforeActor)
                    {
                        drawable.draw(glContext);
                    }

                    Engine.renderer.glContext.eglWaitGL();
                }

                switch (phase)
                {
                    case 0:
                        Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 + 80, Gfx.screenHeight - 20, 48);
                        break;

                    case 1:
                        Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 + 80, Gfx.screenHeight - 20, 48);
                    	break;

                    case 2:
                        // lean equals 4 × position - 3 × targetPosition, clamped. With 8 rows, a
                        // position and target of 0.5 give lean 0.5 and frame 6; a target of 0.6
                        // gives lean 0.2 and frame 4.
                        float lean = Gfx.clamp01(position - (targetPosition - position) * 3.0F);
                        int frameIndex    = rows / 2 + (int)((lean * rows) / 2.0F);

                        // The previous frame is drawn first as sprite 49, with half the bob, under
                        // the current body; a -1 left by a jump skips it.
                        if (previousSprite != -1)
                        {
                            Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert,
                                              Gfx.screenHeight - 20 - (tempY / 2), 49, previousSprite);
                        }

                        previousSprite = currentSprite;
                        currentSprite  = 0x4000 + frameIndex;
                        short bodyFrame        = Gfx.frameFor(column, frameIndex);
                        Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert, Gfx.screenHeight - 20 - tempY, 45,
                                          bodyFrame);
                        // Sprite 50 jitters by up to 1 pixel sideways and 2 vertically, and
                        // advances one frame every 3 ticks.
                        Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert + Gfx.randomRange(-1, 1),
                                          Gfx.screenHeight - 20 - tempY + Gfx.randomRange(-2, 2), 50,
                                          (tick / 3) % Gfx.frameCount(50, 2));
                        break;

                    case 3:
                        lean = Gfx.clamp01(position - (targetPosition - position) * 3.0F);
                        frameIndex    = rows / 2 + (int)((lean * rows) / 2.0F);
                        bodyFrame        = Gfx.frameFor(column, frameIndex);

                        if (previousSprite != -1)
                        {
                            Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert,
                                              Gfx.screenHeight - 20 - (tempY / 2), 49, previousSprite);
                        }

                        previousSprite = currentSprite;
                        currentSprite  = 0x4000 + frameIndex;
                        // Phase 3 draws the body with sprite 46 instead of 45.
                        Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert, Gfx.screenHeight - 20 - tempY, 46,
                                          bodyFrame);
                        Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert + Gfx.randomRange(-1, 1),
                                          Gfx.screenHeight - 20 - tempY + Gfx.randomRange(-2, 2), 50,
                                          (tick / 3) % Gfx.frameCount(50, 2));
                        break;

                    case 4:
                        if (previousSprite != -1)
                        {
                            Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert,
                                              Gfx.screenHeight - 20 - (tempY / 2), 49, previousSprite);
                        }

                        previousSprite = currentSprite;
                        // -1 makes the next render skip the trail frame.
                        currentSprite  = -1;
                        // Sprite 47 is raised by velocity pixels and switches to frame 1 once
                        // velocity passes 50.
                        int jumpFrame        = (velocity > 50.0F) ? 1 : 0;
                        Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert,
                                          Gfx.screenHeight - 20 - (int)velocity, 47, jumpFrame);
                        break;

                    case 5:
                        lean = Gfx.clamp01(position - (targetPosition - position) * 3.0F);
                        frameIndex    = rows / 2 + (int)((lean * rows) / 2.0F);

                        if (previousSprite != -1)
                        {
                            Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert,
                                              Gfx.screenHeight - 20 - (tempY / 2), 49, previousSprite);
                        }

                        previousSprite = currentSprite;
                        currentSprite  = 0x4000 + frameIndex;
                        bodyFrame        = Gfx.frameFor(column, frameIndex);
                        Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert, Gfx.screenHeight - 20 - tempY, 45,
                                          bodyFrame);
                        Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert + Gfx.randomRange(-1, 1),
                                          Gfx.screenHeight - 20 - tempY + Gfx.randomRange(-2, 2), 50,
                                          (tick / 3) % Gfx.frameCount(50, 2));
                        break;

                    case 6:
                    case 7:
                    	// While pace is above 0, the rider is drawn as in phase 2; once it reaches
                    	// 0, only the trail frame and sprite 48 are drawn.
                    	if (pace > 0.0F) {
                            lean = Gfx.clamp01((position - ((targetPosition - position) * 3.0F)));
                            frameIndex    = rows / 2 + (int)((lean * rows) / 2.0F);

                            if (previousSprite != -1)
                            {
                                Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert,
                                                  Gfx.screenHeight - 20 - (tempY / 2), 49, previousSprite);
                            }

                            previousSprite = currentSprite;
                            currentSprite  = 0x4000 + frameIndex;
                            bodyFrame        = Gfx.frameFor(column, frameIndex);
                            Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert, Gfx.screenHeight - 20 - tempY, 45,
                                              bodyFrame);
                            Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert + Gfx.randomRange(-1, 1),
                                              Gfx.screenHeight - 20 - tempY + Gfx.randomRange(-2, 2), 50,
                                              (tick / 3) % Gfx.frameCount(50, 2));
                    	} else {
                    		Gfx.drawFrame(targetGraphics, Gfx.screenWidth / 2 + vert,
                                              Gfx.screenHeight - 20 - (tempY / 2), 49, previousSprite);
                            Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 + vert, Gfx.screenHeight - 20, 48);
                        }
                }

                // Second pass: draws the remaining actors over the rider and restores the GL
                // matrix.
                if (activeItems.size() > 0)
                {
                	Engine.renderer.glContext.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE,
                    			targetGraphics); 
                    for (int counter = beforeActor; counter < activeItems.size(); ++counter)
                    {
                        ((Drawable)activeItems.elementAt(counter)).draw(glContext);
                    }

                    glContext.glPopMatrix();
                    Engine.renderer.glContext.eglWaitGL();
                }

                switch (phase)
                {
                    case 0:
                    	// Removes any offsetY translation so the overlay uses screen coordinates.
                    	targetGraphics.translate(-targetGraphics.getTranslateX(), -targetGraphics.getTranslateY());
                        // After a run, phase 0 shows WhackTarget's results with sprite 81 placed
                        // lower; otherwise it shows the start screen with sprite 73. Both ids are
                        // offset by Gfx.spriteBase.
                        int titleSprite = gameOver ? 81 : 73;

                        if (!gameOver)
                        {
                            Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2, 0, 0);
                            Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2, (Gfx.screenHeight / 5) * 3, 43);

                            // Sprite 16 replaces 15 for 500 ms of every 1500, so it blinks.
                            if ((GameCanvas.frameTime / 500) % 3 == 0)
                            {
                                Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 - Gfx.spriteWidth(15),
                                                  (Gfx.screenHeight / 5) * 3, 16);
                            }
                            else
                            {
                                Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 - Gfx.spriteWidth(15),
                                                  (Gfx.screenHeight / 5) * 3, 15);
                            }

                            Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 + Gfx.spriteWidth(15),
                                              (Gfx.screenHeight / 5) * 3, 22);
                            Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2, (Gfx.screenHeight / 5) << 1,
                                              titleSprite + Gfx.spriteBase);
                        }
                        else
                        {
                            WhackTarget.drawResults(targetGraphics);
                            Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2, (Gfx.screenHeight / 5) << 2, 43);

                            if ((GameCanvas.frameTime / 500) % 3 == 0)
                            {
                                Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 - Gfx.spriteWidth(15),
                                                  (Gfx.screenHeight / 5) << 2, 16);
                            }
                            else
                            {
                                Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 - Gfx.spriteWidth(15),
                                                  (Gfx.screenHeight / 5) << 2, 15);
                            }

                            Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2 + Gfx.spriteWidth(15),
                                              (Gfx.screenHeight / 5) << 2, 22);
                            Gfx.drawSprite(targetGraphics, Gfx.screenWidth / 2, (Gfx.screenHeight / 5) * 3,
                                              titleSprite + Gfx.spriteBase);
                        }

                        break;

                    case 1:
                    	targetGraphics.translate(-targetGraphics.getTranslateX(), -targetGraphics.getTranslateY());
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        WhackTarget.drawTimer(targetGraphics);
                        WhackTarget.drawCombo(targetGraphics);
                        WhackTarget.drawHint(targetGraphics);
                        WhackTarget.drawFlash(targetGraphics);
                        break;

                    case 6:
                    	targetGraphics.translate(-targetGraphics.getTranslateX(), -targetGraphics.getTranslateY());

                        // The timer stays on screen only for the first 1000 of elapsedTicks in
                        // phase 6.
                        if (elapsedTicks < 1000)
                        {
                            WhackTarget.drawTimer(targetGraphics);
                        }

                        break;

                    case 7:
                    	targetGraphics.translate(-targetGraphics.getTranslateX(), -targetGraphics.getTranslateY());
                        WhackTarget.drawResults(targetGraphics);
                }

                // Drawn in every phase of screen 0, after the overlay.
                Gfx.drawFrame(targetGraphics, Gfx.screenWidth - Gfx.spriteWidth(1), Gfx.screenHeight, 1, 3);
                return;
        }
    }

    /**
     * Sends a raw MIDI status and two data bytes when a MIDI control exists; otherwise the message
     * is dropped.
     */
    public static void sendMidiEvent(int status, int data1, int data2)
    {
        if (midiControl != null)
        {
            midiControl.shortMidiEvent(status, data1, data2);
        }
    }

    /**
     * Creates and prefetches the MIDI player on first use, then sets up the channels. Channels 9,
     * 2 and 3 get full volume, channels 1 to 3 get programs from the default bank, and notes 55
     * and 80 restart on channel 1 at volume 1. They stay nearly silent until setMusicVolume raises
     * that channel. A failure while creating the player leaves midiControl null and skips the
     * setup.
     */
    public static synchronized void startMusic()
    {
        // Resetting both makes update() push setting 5 again, and the phase code starts from a
        // known level.
        volume = intensity = -1;

        if (player == null)
        {
            try
            {
                player = Manager.createPlayer(Thread.currentThread().getClass().getResourceAsStream("/stilles_midi.mid"),
                                              "audio/midi");
                player.realize();
                player.prefetch();
                midiControl = (MIDIControl)player.getControl("MIDIControl");
            }
            catch (Exception e) {}
        }
        // Without a MIDI control there is no music to set up, as in sendMidiEvent.
        if (midiControl == null) return;

        midiControl.setChannelVolume(9, 127);
        midiControl.setChannelVolume(2, 127);
        midiControl.setChannelVolume(3, 127);
        midiControl.setProgram(1, -1, 126);
        midiControl.setProgram(2, -1, 55);
        midiControl.setProgram(3, -1, 116);
        midiControl.shortMidiEvent(0x81, 55, 127);
        midiControl.shortMidiEvent(0x81, 80, 127);
        midiControl.setChannelVolume(1, 1);
        intensity = 1;
        midiControl.shortMidiEvent(0x91, 55, 127);
        midiControl.shortMidiEvent(0x91, 80, 127);
    }

    /**
     * Does nothing without a MIDI control. Afterwards midiControl and player are null, so MIDI
     * calls do nothing until startMusic creates a new player.
     */
    public static synchronized void stopMusic()
    {
        if (midiControl != null)
        {
            // all sound off and reset controllers on the first eight channels
            for (int channel = 0; channel < 8; ++channel)
            {
                midiControl.shortMidiEvent(176 | channel, 120, 0);
                midiControl.shortMidiEvent(176 | channel, 121, 0);
            }

            midiControl = null;
            player.close();
            player = null;
        }
    }

    /**
     * Sets the volume of MIDI channel index 1, the channel on which startMusic plays notes 55 and
     * 80.
     */
    private static void setMusicVolume(int value)
    {
        if (midiControl != null)
        {
            midiControl.setChannelVolume(1, value);
        }
    }

    /**
     * Reads the three slots from store 1 in slot order and returns true on success. A failed read
     * returns false and may leave earlier slots already updated. When the store is missing,
     * saveRecords creates it from the current slot values and its result is returned.
     */
    public static boolean loadRecords()
    {
        boolean        success   = false;

        if (Gfx.storeExists(1))
        {
            DataInputStream stream = Gfx.openInput( 1);

            try
            {
            	savedSlot0=stream.readInt();
            	savedSlot1=stream.readInt();
            	savedSlot2=stream.readInt();
            	success = true;
            }
            catch (Throwable e)
            {
                success = false;
            }

            try
            {
                stream.close();
            }
            catch (Exception e) {}
        }
        else
        {
            success = saveRecords();
        }

        return success;
    }

    /**
     * Writes the three slots to store 1 in the order loadRecords reads them and closes through
     * Gfx.closeStore. Any Throwable makes it return false.
     */
    public static boolean saveRecords()
    {
        boolean success = false;

        try
        {
            DataOutputStream stream = Gfx.openOutput( 1);
            stream.writeInt(savedSlot0);
            stream.writeInt(savedSlot1);
            stream.writeInt(savedSlot2);
            Gfx.closeStore();
            success = true;
        }
        catch (Throwable e)
        {
            success = false;
        }

        return success;
    }
}
