/*
 * Plays one MIDI resource at a time, loaded as "/" plus a track number plus ".mid", and keeps
 * volume, mute state and the last requested track and loop count across stops. play records the
 * request, returns early for track -1 or while muted, and otherwise closes any current player,
 * then builds, realizes, prefetches and starts a new one at the stored volume. setMuted(true) and
 * release both stop playback. Setup errors are printed, and errors while stopping are swallowed.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {

      private Player player = null;

      private VolumeControl volumeControl = null;

      private boolean muted;

      private int volume;

      /**
       * Set by each constructor call; play registers it as the listener on every new player.
       */
      private static MusicPlayer instance;

      /**
       * Recorded by play even when it returns early, so resume can replay it; -1 means no track.
       */
      private int currentMidi;

      private int loopCount;

      private static final String[] midiTypes = new String[] { "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi" };

      public MusicPlayer() {
        instance = this;
        this.volume = 100;
        this.currentMidi = -1;
        this.loopCount = -1;
        this.muted = false;
      }

      public final void stop() {
        try {
          if (this.player != null) {
            // The player is stopped, deallocated, then closed, and errors are discarded.
            if (this.player.getState() == Player.STARTED)
              this.player.stop();
            if (this.player.getState() == Player.PREFETCHED)
              this.player.deallocate();
            this.player.close();
            this.player = null;
            this.volumeControl = null;
          }
        } catch (Exception exception) {}
      }

      /**
       * Only the upper bound is clamped, so 150 becomes 100. With no player, the level is applied
       * by the next play.
       */
      public final void setVolume(int volume) {
        if (volume > 100)
          volume = 100;
        this.volume = volume;
        if (this.volumeControl != null) {
          this.volumeControl.setLevel(volume);
        }
      }

      /**
       * The request is stored before the -1 and muted checks, so a call made while muted still
       * sets what resume replays.
       */
      public final void play(int value, int loopCount) {
        this.currentMidi = value;
        this.loopCount = loopCount;
        if (value == -1)
          return;
        if (this.muted)
          return;
        stop();
        try {
          this.player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/").append(value).append(".mid").toString()), "audio/midi");

          if (this.player.getState() == Player.UNREALIZED) {
            this.player.realize();
          }
          if (this.player.getState() == Player.REALIZED) {
            this.player.prefetch();
          }
          this.player.addPlayerListener(instance);

          this.player.setLoopCount(loopCount);
          this.volumeControl = null;
          this.volumeControl = (VolumeControl)((Controllable)this.player).getControl("VolumeControl");

          // If getControl gives no VolumeControl, this throws, the catch prints it and start is
          // never reached.
          this.volumeControl.setLevel(this.volume);
          this.player.start();
        } catch (Exception exception) {
          System.out.println(new StringBuffer().append("sound:").append(exception.toString()).toString());
        }
      }

      public final void playerUpdate(Player player, String string, Object object) {}

      public final void setMuted(boolean muted) {
        this.muted = muted;
        if (this.muted)
          stop();
      }

      public final boolean isMuted() {
        return this.muted;
      }

      public final void release() {
        this.currentMidi = -1;
        this.loopCount = -1;
        stop();
      }

      public final void resume() {
        // Replays only when the stored loop count is -1; after release, currentMidi is -1, so play
        // returns at once.
        if (this.loopCount == -1)
          play(this.currentMidi, this.loopCount);
      }

      public final boolean isStopped() {
        if (this.player == null)
          return true;
        if (this.player.getState() != Player.STARTED)
          return true;
        return false;
      }
    }
