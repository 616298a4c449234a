/*
 * Stand-in for the maker's image library: a folder of an image. A hashed root keeps each entry in
 * a subfolder named by the hash of the entry's name; every other folder holds its entries itself.
 */
package com.hp.systinet.soa.image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageEntryDirectory {

    private final File folder;

    private final boolean hashed;

    ImageEntryDirectory(File folder, boolean hashed) {
        this.folder = folder;
        this.hashed = hashed;
    }

    public String getName() {
        return folder.getName();
    }

    public ImageEntryDirectory createEntryDirectory(String name) {
        File entry = entry(name);
        entry.mkdirs();
        return new ImageEntryDirectory(entry, false);
    }

    /**
     * @return the folder of that name, or null when there is none
     */
    public ImageEntryDirectory getEntryDirectory(String name) {
        File entry = entry(name);
        return entry.isDirectory() ? new ImageEntryDirectory(entry, false) : null;
    }

    public OutputStream createEntryFile(String name) throws FileNotFoundException {
        File entry = entry(name);
        entry.getParentFile().mkdirs();
        return new FileOutputStream(entry);
    }

    public List<ImageEntryFile> files() {
        List<ImageEntryFile> files = new ArrayList<ImageEntryFile>();
        for (File entry : entries()) {
            if (entry.isFile()) {
                files.add(new ImageEntryFile(entry));
            }
        }
        return files;
    }

    public List<ImageEntryDirectory> dirs() {
        List<ImageEntryDirectory> dirs = new ArrayList<ImageEntryDirectory>();
        for (File entry : entries()) {
            if (entry.isDirectory()) {
                dirs.add(new ImageEntryDirectory(entry, false));
            }
        }
        return dirs;
    }

    private File entry(String name) {
        return hashed ? new File(new File(folder, String.format("%02x", name.hashCode() & 0xff)), name)
                : new File(folder, name);
    }

    private List<File> entries() {
        List<File> entries = new ArrayList<File>();
        for (File child : list(folder)) {
            if (!hashed) {
                entries.add(child);
            } else if (child.isDirectory()) {
                entries.addAll(list(child));
            }
        }
        return entries;
    }

    private static List<File> list(File folder) {
        List<File> children = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (!file.getName().equals(ImageEntryFactory.LAYOUT_FILE)) {
                    children.add(file);
                }
            }
        }
        return children;
    }
}
