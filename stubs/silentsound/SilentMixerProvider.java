/*
 * Provides one mixer that only offers source data lines. getMixer builds a new SilentMixer, and
 * its getLine builds a new SilentLine. That line accepts every write, then sleeps until the frames
 * written since start have had their playing time at the format's frame rate, and reports its
 * position from the frame count.
 */
package silentsound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device on machines that have none: one mixer whose output lines discard
 * their samples at the pace of their format, so that MIDI music plays silently and ends on time.
 */
public class SilentMixerProvider extends MixerProvider
{
    static final Mixer.Info INFO = new Mixer.Info("Silent", "stand-in", "A sound device that plays nothing", "1.0") {};
    static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, null, 0, AudioSystem.NOT_SPECIFIED);

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info)
    {
        if (info != null && info != INFO)
        {
            throw new IllegalArgumentException("unknown mixer");
        }
        return new SilentMixer();
    }

    /** Lines that open and close without doing anything. */
    abstract static class SilentBase implements Line
    {
        boolean open = false;

        public void open()
        {
            open = true;
        }

        public void close()
        {
            open = false;
        }

        public boolean isOpen()
        {
            return open;
        }

        public Control[] getControls()
        {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control)
        {
            return false;
        }

        public Control getControl(Control.Type control)
        {
            throw new IllegalArgumentException("no controls");
        }

        public void addLineListener(LineListener listener)
        {
        }

        public void removeLineListener(LineListener listener)
        {
        }
    }

    static final class SilentMixer extends SilentBase implements Mixer
    {
        public Mixer.Info getMixerInfo()
        {
            return INFO;
        }

        public Line.Info getLineInfo()
        {
            return new Line.Info(Mixer.class);
        }

        public Line.Info[] getSourceLineInfo()
        {
            return new Line.Info[] {LINE};
        }

        public Line.Info[] getTargetLineInfo()
        {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info)
        {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info)
        {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info)
        {
            return info.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        public Line getLine(Line.Info info)
        {
            if (!isLineSupported(info))
            {
                throw new IllegalArgumentException("only output lines");
            }
            return new SilentLine();
        }

        public int getMaxLines(Line.Info info)
        {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines()
        {
            return new Line[0];
        }

        public Line[] getTargetLines()
        {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync)
        {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines)
        {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
        {
            return false;
        }
    }

    /** Takes samples as fast as a real line would play them, and drops them. */
    static final class SilentLine extends SilentBase implements SourceDataLine
    {
        private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        private int bufferSize = 44100;
        private boolean running = false;
        private long frames = 0;
        private long startNanos = 0;

        public Line.Info getLineInfo()
        {
            return LINE;
        }

        public void open(AudioFormat format, int bufferSize)
        {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : this.bufferSize;
            open();
        }

        public void open(AudioFormat format)
        {
            open(format, 0);
        }

        public int write(byte[] b, int off, int len)
        {
            if (!running)
            {
                start();
            }
            frames += len / format.getFrameSize();
            long due = startNanos + (long) (frames * 1000000000.0 / format.getFrameRate());
            long wait = due - System.nanoTime();
            if (wait > 0)
            {
                try
                {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
            return len;
        }

        /**
         * Returns at once, where a real SourceDataLine blocks until queued data has played; write
         * here has already waited out each chunk.
         */
        public void drain()
        {
        }

        public void flush()
        {
        }

        public void start()
        {
            if (!running)
            {
                running = true;
                frames = 0;
                startNanos = System.nanoTime();
            }
        }

        public void stop()
        {
            running = false;
        }

        public boolean isRunning()
        {
            return running;
        }

        public boolean isActive()
        {
            return running;
        }

        public AudioFormat getFormat()
        {
            return format;
        }

        public int getBufferSize()
        {
            return bufferSize;
        }

        public int available()
        {
            // Always reports the whole buffer as free, where a real line reports only unfilled
            // space, so write waits only for time, never for room.
            return bufferSize;
        }

        public int getFramePosition()
        {
            return (int) frames;
        }

        public long getLongFramePosition()
        {
            return frames;
        }

        public long getMicrosecondPosition()
        {
            return (long) (frames * 1000000.0 / format.getFrameRate());
        }

        public float getLevel()
        {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
