package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {

    public static Image loadImage(int group, int resource) throws Exception {
        Image img;
        try {
            // -1 in either index means no resource, and the load fails before the path table is
            // read.
            if (group == -1 || resource == -1) {
                throw new IOException("Not a valid reosurce");
            }

            img = Image.createImage("/" + ResourcePaths.resourcePaths[group][resource]);
        } catch (Exception e) {
           
            throw e;
        }
        return img;
    }

    public static DataInputStream openStream(int group, int resource) throws IOException {
        if(group == -1 || resource == -1) {
            throw new IOException("Not a valid reosurce");
        }
        DataInputStream binStream = null;
        // The leading slash makes the path absolute from the JAR root.
        String res = "/" + ResourcePaths.resourcePaths[group][resource];
        binStream = new DataInputStream(new Object().getClass().getResourceAsStream(res));
        
        return binStream;
    }
}
