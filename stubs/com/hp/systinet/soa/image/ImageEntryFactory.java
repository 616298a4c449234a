/*
 * Stand-in for the maker's image library: an image is a folder of entries on disk. Its layout is
 * kept in a marker file at its root: "flat" holds the entries directly in the folder, "hashed1"
 * spreads the root's entries over one level of hash-named subfolders.
 */
package com.hp.systinet.soa.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class ImageEntryFactory {

    static final String LAYOUT_FILE = ".layout";

    static final String LAYOUT_HASHED = "hashed1";

    public ImageEntryDirectory createImage(String path, String layout) {
        File root = new File(path);
        root.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(root, LAYOUT_FILE));
            out.write(layout.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException("Can't create image " + path, e);
        }
        return new ImageEntryDirectory(root, LAYOUT_HASHED.equals(layout));
    }

    /**
     * @return the image at the path, or null when there is none
     */
    public ImageEntryDirectory getImage(String path) {
        File root = new File(path);
        if (!root.isDirectory()) {
            return null;
        }
        File layout = new File(root, LAYOUT_FILE);
        try {
            return new ImageEntryDirectory(root, layout.isFile()
                    && LAYOUT_HASHED.equals(new String(Files.readAllBytes(layout.toPath()), "UTF-8").trim()));
        } catch (IOException e) {
            throw new IllegalStateException("Can't read image " + path, e);
        }
    }
}
