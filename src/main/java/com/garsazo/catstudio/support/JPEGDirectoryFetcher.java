/*
 * Serves the raw bytes of a directory's JPEG files, one file per call, in an order fixed when the
 * object is built. count is the index of the next file and only ever grows, so each file is handed
 * out once and the fetcher cannot be rewound.
 */
package com.garsazo.catstudio.support;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

/**
 * Reads the JPEG files of a directory, sorted by name unless a comparator
 * is given, as data for JPEGBufferStream.
 */
public class JPEGDirectoryFetcher
                  implements JPEGImageProducer {
    private File[] files;
    private int count = 0;

    public JPEGDirectoryFetcher(File directory) {
        this(directory, JPEG_FILTER);
    }

    public JPEGDirectoryFetcher(File directory, FilenameFilter filter) {
        this(directory, filter, null);
    }

    public JPEGDirectoryFetcher(File directory, FilenameFilter filter,
                                Comparator comparator) {
        files = directory.listFiles(filter);
        if (comparator != null) {
            // Without a comparator, files sort by their natural File order, which compares path
            // strings, so image10.jpg comes before image2.jpg. ImageFileComparator orders such
            // names by their number.
            Arrays.sort(files, comparator);
        } else {
            Arrays.sort(files);
        }
    }

    public Dimension getSuggestedSize() throws IOException {
        // Reads the first file in sort order, so the directory must hold at least one matching
        // file.
        BufferedImage img = ImageIO.read(files[0]);
        return new Dimension(img.getWidth(), img.getHeight());
    }

    public byte[] getNextImage() {
        try {
            if (count < files.length) {
                // count advances before the read, so a file that fails to read is skipped for good
                // and this call returns null.
                RandomAccessFile raFile = new RandomAccessFile(files[count++], "r");
                byte[] data = new byte[(int)raFile.length()];
                raFile.readFully(data);
                raFile.close();
                return data;
            }
        } catch (IOException e) {
            // an unreadable file is reported as no image
        }

        return null;
    }

    public static final FilenameFilter JPEG_FILTER = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // Matches the .jpg suffix in any letter case.
            return name.toLowerCase().endsWith(".jpg");
        }
    };
}
