package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the phone's audio device: MicroEmulator's own Manager lists no content types. It
 * plays AMR clips silently, printing one line as each starts, and sends the events a player sends.
 * It must come before microemu-midp on the java classpath.
 */
public final class Manager {

    /** One daemon thread delivers every player's events, in order. */
    static final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "audio events");
            t.setDaemon(true);
            return t;
        }
    });

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/amr"};
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[] {"file"};
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) throw new IllegalArgumentException("no stream");
        if (!type.startsWith("audio/amr")) throw new MediaException("unsupported type " + type);
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = stream.read(buffer)) > 0; ) clip.write(buffer, 0, n);
        return new ClipPlayer(clip.toByteArray(), type);
    }
}
