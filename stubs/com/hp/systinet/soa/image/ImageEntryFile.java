/*
 * Stand-in for the maker's image library: a file of an image.
 */
package com.hp.systinet.soa.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageEntryFile {

    private final File file;

    ImageEntryFile(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public InputStream getInputStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
