package com.garsazo.catstudio.support;

import java.io.File;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.FileTypeDescriptor;

/**
 * Records a stream of JPEG images, with or without a sound track, into a
 * QuickTime (.mov) or AVI (.avi) file. The JPEG data is passed through.
 */
public class VideoRecorder {

    /**
     * Records the images of the data source into the file.
     * 
     * @param source
     *            = the images, as JPEG data
     * @param out
     *            = the movie file, .avi for AVI, else QuickTime
     * @throws SupportException
     *             if the movie can't be written
     */
    public static void record(ImagesDataSource source, File out) throws SupportException {
        record(source, null, out);
    }

    /**
     * Records the images of the data source and the sound of a WAV file into
     * the file.
     * 
     * @param source
     *            = the images, as JPEG data
     * @param sound
     *            = the WAV file, or null for none
     * @param out
     *            = the movie file, .avi for AVI, else QuickTime
     * @throws SupportException
     *             if the movie can't be written
     */
    public static void record(ImagesDataSource source, File sound, File out) throws SupportException {
        // QuickTime with plain JPEG is the default for any name not ending in .avi.
        String type = FileTypeDescriptor.QUICKTIME;
        String encoding = VideoFormat.JPEG;
        if (out.getName().toLowerCase().endsWith(".avi")) {
            // the AVI multiplexer takes JPEG data only under the FourCC "MJPG"
            type = FileTypeDescriptor.MSVIDEO;
            encoding = "MJPG";
        }
        ((JPEGBufferStream) source.getStreams()[0]).setEncoding(encoding);

        try {
            if (sound == null) {
                // Without sound, one processor both sets the track format and multiplexes into the
                // file type.
                Processor video = prepare(source, type, new VideoFormat(encoding));
                write(video, out, new Processor[0]);
            } else {
                // With sound, video and audio are each given RAW output so they can be merged. A
                // third processor then multiplexes into the file type.
                Processor video = prepare(source, ContentDescriptor.RAW, new VideoFormat(encoding));
                Processor audio = null;
                Processor p;
                try {
                    // a file: locator of the plain path (JMF does not decode %20)
                    DataSource wav = Manager.createDataSource(new MediaLocator("file:" + sound.getAbsolutePath()));
                    audio = prepare(wav, ContentDescriptor.RAW, new AudioFormat(AudioFormat.LINEAR));
                    DataSource merged = Manager.createMergingDataSource(new DataSource[] {
                            video.getDataOutput(), audio.getDataOutput() });
                    // A null format keeps the merged tracks as they are.
                    p = prepare(merged, type, null);
                } catch (Exception e) {
                    // prepare closes its own processor when it fails, so audio stays null if its
                    // own preparation fails.
                    video.close();
                    if (audio != null) {
                        audio.close();
                    }
                    throw e;
                }
                // write closes the merging processor and both feeding processors, whether writing
                // succeeds or fails.
                write(p, out, new Processor[] { video, audio });
            }
        } catch (SupportException e) {
            // A SupportException passes through unwrapped. Any other exception is wrapped with the
            // file name.
            throw e;
        } catch (Exception e) {
            throw new SupportException("The movie " + out + " could not be written.", e);
        }
    }

    /**
     * Creates a processor on the data source and realizes it with the
     * content type and the format of its first track (null leaves the
     * tracks as they are).
     */
    private static Processor prepare(DataSource ds, String content, Format format)
            throws Exception {
        Processor p = Manager.createProcessor(ds);
        try {
            // The listener is added before configure(), so a state change cannot happen unseen.
            StateWaiter waiter = new StateWaiter(p);
            p.configure();
            waiter.waitFor(Processor.Configured);

            // The content type and track format are set while Configured, before realize(), as JMF
            // requires.
            p.setContentDescriptor(new ContentDescriptor(content));
            if (format != null) {
                TrackControl tracks[] = p.getTrackControls();
                // TrackControl.setFormat returns null when the format is not supported. Only the
                // first track is set.
                if (tracks.length == 0 || tracks[0].setFormat(format) == null) {
                    throw new SupportException("The track can't be set to " + format + ".");
                }
            }

            p.realize();
            waiter.waitFor(Processor.Realized);
        } catch (Exception e) {
            // On failure the processor is closed here, so the caller never receives a
            // half-prepared one.
            p.close();
            throw e;
        }
        return p;
    }

    /**
     * Writes the output of the processor into the file. The sink is started
     * first, then the processor, then the processors feeding it; otherwise
     * the sink never ends.
     */
    private static void write(Processor p, File out, Processor sources[]) throws Exception {
        DataSink sink = Manager.createDataSink(p.getDataOutput(),
                new MediaLocator("file:" + out.getAbsolutePath()));
        SinkWaiter sinkWaiter = new SinkWaiter();
        // The listener is added before open(), so the end-of-stream event cannot be missed.
        sink.addDataSinkListener(sinkWaiter);
        try {
            sink.open();
            sink.start();
            p.start();
            for (int i = 0; i < sources.length; i++) {
                sources[i].start();
            }
            // There is no timeout. This returns only when the sink reports end of stream or an
            // error.
            sinkWaiter.waitForEnd();
        } finally {
            // The sink, the processor and the feeding processors are closed in that order, even on
            // failure.
            sink.close();
            p.close();
            for (int i = 0; i < sources.length; i++) {
                sources[i].close();
            }
        }
    }

    /**
     * Waits until a processor reaches a state, or fails. Closes the
     * processor at the end of its media.
     */
    private static class StateWaiter implements ControllerListener {
        private Processor processor;

        private boolean failed = false;

        StateWaiter(Processor processor) {
            this.processor = processor;
            processor.addControllerListener(this);
        }

        /**
         * JMF states are increasing ints, so "below the state" means "not there yet".
         */
        synchronized void waitFor(int state) throws Exception {
            while (processor.getState() < state && !failed) {
                wait();
            }
            if (failed) {
                throw new SupportException("The processor failed to reach the state " + state + ".");
            }
        }

        public synchronized void controllerUpdate(ControllerEvent evt) {
            if (evt instanceof ControllerErrorEvent) {
                // Any controller error ends every current and later wait with an exception.
                failed = true;
            } else if (evt instanceof EndOfMediaEvent) {
                // the sink ends its stream once the processor is closed
                evt.getSourceController().close();
            }
            // Every event wakes the waiter, which then checks the state again.
            notifyAll();
        }
    }

    /**
     * Waits until a data sink has written the end of its stream.
     */
    private static class SinkWaiter implements DataSinkListener {
        private boolean ended = false;

        private boolean failed = false;

        synchronized void waitForEnd() throws Exception {
            // The loop guards against spurious wakeups. Only an end or error event sets ended.
            while (!ended) {
                wait();
            }
            if (failed) {
                throw new SupportException("The movie could not be written.");
            }
        }

        public synchronized void dataSinkUpdate(DataSinkEvent evt) {
            if (evt instanceof EndOfStreamEvent || evt instanceof DataSinkErrorEvent) {
                // failed is set under the same lock as ended, so waitForEnd sees both together.
                failed = evt instanceof DataSinkErrorEvent;
                ended = true;
                notifyAll();
            }
        }
    }
}
