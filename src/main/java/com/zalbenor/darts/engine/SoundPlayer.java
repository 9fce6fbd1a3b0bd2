/*
 * Plays short game sound effects through one shared SoundPool. loadSounds must run once with a
 * Context before the play methods are used; each play method skips playback while muted and keeps
 * the id of the stream it started.
 */
package com.zalbenor.darts.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalbenor.darts.R;

public class SoundPlayer {
   private static SoundPlayer instance;

   /**
    * Up to 10 sounds can play at once on the music stream.
    */
   private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
   private int extraSound = 0;
   private int hitSound = 0;
   private int startSound = 0;
   private int clickSound = 0;
   private int streamId = -1;
   private boolean muted = false;

   private SoundPlayer() {
   }

   public static SoundPlayer getInstance() {
      if (instance == null) {
         instance = new SoundPlayer();
      }
      return instance;
   }

   /**
    * SoundPool loads samples asynchronously, so a play call made right after this may find its
    * sample not yet ready; before this runs, every sound id is still 0.
    */
   public void loadSounds(Context context) {
      hitSound = soundPool.load(context, R.raw.hit, 1);
      extraSound = soundPool.load(context, R.raw.extra, 1);
      startSound = soundPool.load(context, R.raw.start, 1);
      clickSound = soundPool.load(context, R.raw.click, 1);
   }

   public void setMuted(boolean muted) {
      this.muted = muted;
   }

   public boolean isMuted() {
      return muted;
   }

   public void playStartSound() {
      if (muted) return;
      // Full volume on both channels, priority 0, no loop and normal playback rate.
      streamId = soundPool.play(startSound, 1, 1, 0, 0, 1);
   }

   public void playClickSound() {
      if (muted) return;
      streamId = soundPool.play(clickSound, 1, 1, 0, 0, 1);
   }

   public void playHitSound() {
      if (muted) return;
      streamId = soundPool.play(hitSound, 1, 1, 0, 0, 1);
   }
}
