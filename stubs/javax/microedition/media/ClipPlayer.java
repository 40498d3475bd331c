/*
 * Walks the Player states without making sound. The clip's duration is the count of AMR frames
 * after the 6-byte header, at 20 ms each. Starting a clip schedules END_OF_MEDIA on the events
 * thread of Manager.
 */
package javax.microedition.media;

import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in player for the phone's audio device (see Manager): walks the Player states, keeps its
 * loop count, listeners and volume, and times the clip from its AMR frames without sounding it.
 */
class ClipPlayer implements Player, VolumeControl {

    /** Bytes of speech data after the header byte of an AMR-NB frame, by frame type. */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    private final byte[] clip;
    private final String type;
    private final long duration;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int loops = 1;
    private int level = 100;
    private boolean muted;
    private ScheduledFuture end;

    ClipPlayer(byte[] clip, String type) {
        this.clip = clip;
        this.type = type;
        int frames = 0;
        for (int i = 6; i < clip.length; i += 1 + FRAME_BYTES[(clip[i] >> 3) & 15]) frames++;
        duration = frames * 20000L;
    }

    public void realize() {
        check();
        if (state == UNREALIZED) state = REALIZED;
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public synchronized void start() {
        prefetch();
        if (state == STARTED) return;
        state = STARTED;
        System.out.println("sound: " + type + ", " + clip.length + " bytes, level " + level);
        send(PlayerListener.STARTED, new Long(0));
        long plays = loops < 0 ? Long.MAX_VALUE / duration(1) : loops;
        end = Manager.events.schedule(new Runnable() {
            public void run() {
                synchronized (ClipPlayer.this) {
                    if (state != STARTED) return;
                    state = PREFETCHED;
                }
                send(PlayerListener.END_OF_MEDIA, new Long(duration));
            }
        }, duration(plays), TimeUnit.MICROSECONDS);
    }

    /** A clip sounds for at least 100 ms, as a phone's audio device takes that long to play one. */
    private long duration(long plays) {
        return Math.max(100000, duration * plays);
    }

    public synchronized void stop() {
        check();
        if (state != STARTED) return;
        state = PREFETCHED;
        end.cancel(false);
        send(PlayerListener.STOPPED, new Long(0));
    }

    public synchronized void deallocate() {
        check();
        if (state == STARTED) stop();
        if (state == PREFETCHED) state = REALIZED;
    }

    public synchronized void close() {
        if (state == CLOSED) return;
        if (end != null) end.cancel(false);
        state = CLOSED;
        send(PlayerListener.CLOSED, null);
    }

    private void check() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    private void send(final String event, final Object data) {
        final Object[] targets = listeners.toArray();
        Manager.events.execute(new Runnable() {
            public void run() {
                for (int i = 0; i < targets.length; i++) ((PlayerListener) targets[i]).playerUpdate(ClipPlayer.this, event, data);
            }
        });
    }

    public void setLoopCount(int count) {
        check();
        if (count == 0 || state == STARTED) throw new IllegalArgumentException("loop count " + count);
        loops = count;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        check();
        return duration;
    }

    public String getContentType() {
        check();
        return type;
    }

    /**
     * The requested time is ignored and 0 is returned, unlike MMAPI, where the player seeks and
     * returns the time actually set.
     */
    public long setMediaTime(long now) {
        check();
        return 0;
    }

    /**
     * This is always 0 here, whereas an MMAPI player reports its current position.
     */
    public long getMediaTime() {
        check();
        return 0;
    }

    public void addPlayerListener(PlayerListener listener) {
        check();
        if (listener != null) listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        check();
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String name) {
        check();
        return name.endsWith("VolumeControl") ? this : null;
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
