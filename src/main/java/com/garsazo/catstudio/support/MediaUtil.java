package com.garsazo.catstudio.support;

import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Joins sound files, one after the other, into one WAV file.
 */
public class MediaUtil {
    private Vector<String> urls;

    private String outUrl;

    /**
     * Creates a new instance of MediaUtil
     * 
     * @param urls
     *            = URLs of the WAV files to join, in order
     * @param outUrl
     *            = URL of the WAV file to write
     */
    public MediaUtil(Vector<String> urls, String outUrl) {
        this.urls = urls;
        this.outUrl = outUrl;
    }

    /**
     * Writes the sound of all the files, one after the other, into the output
     * file, in the format of the first one.
     * 
     * @throws IOException
     *             if a file can't be read or the output can't be written
     * @throws UnsupportedAudioFileException
     *             if a file is not a sound file
     */
    public void concat() throws IOException, UnsupportedAudioFileException {
        // The streams are kept in file order, because elements() feeds them to the
        // SequenceInputStream in that order.
        Vector streams = new Vector();
        long frames = 0;
        boolean opened = false;
        try {
            for (int i = 0; i < urls.size(); i++) {
                AudioInputStream in = AudioSystem.getAudioInputStream(new URL(urls.get(i)));
                streams.add(in);
                // The summed frame count is the length given to the joined stream, so it must
                // cover every file.
                frames += in.getFrameLength();
            }
            // This is set only once every file has opened; the finally block then leaves the
            // streams open for joining.
            opened = true;
        } finally {
            // a file that can't be opened: close the ones opened before it
            for (int i = 0; !opened && i < streams.size(); i++) {
                ((AudioInputStream) streams.get(i)).close();
            }
        }

        // With an empty URL list, get(0) throws ArrayIndexOutOfBoundsException and nothing is
        // written.
        AudioInputStream first = (AudioInputStream) streams.get(0);
        // The data is read as is under the first file's format, so every file must share that
        // format.
        AudioInputStream joined = new AudioInputStream(new SequenceInputStream(streams.elements()),
                first.getFormat(), frames);
        try {
            AudioSystem.write(joined, AudioFileFormat.Type.WAVE, new File(URI.create(outUrl)));
        } finally {
            // Closing the joined stream closes the SequenceInputStream, which closes the streams
            // it has not yet finished.
            joined.close();
        }
    }
}
