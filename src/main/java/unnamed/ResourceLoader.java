/*
 * Turns a group and index pair into a classpath path through ResourcePaths.resourcePaths, and
 * loads it as an image or a data stream. If either index is -1, it throws IOException before the
 * table is read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {

    public static Image loadImage(int group, int resource) throws Exception {
        if (group == -1 || resource == -1) {
            throw new IOException("Not a valid resource");
        }

        return Image.createImage("/" + ResourcePaths.resourcePaths[group][resource]);
    }

    public static DataInputStream openStream(int group, int resource) throws IOException {
        if(group == -1 || resource == -1) {
            throw new IOException("Not a valid resource");
        }
        String res = "/" + ResourcePaths.resourcePaths[group][resource];
        return new DataInputStream(new Object().getClass().getResourceAsStream(res));
    }
}
