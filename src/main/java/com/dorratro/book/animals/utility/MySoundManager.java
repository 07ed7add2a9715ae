/*
 * Keeps one SoundPool for the whole process, built lazily by the first getInstance call, with the
 * tap sample loaded into it once. Callers only ever call playTap, which replays that sample.
 */
package com.dorratro.book.animals.utility;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.dorratro.book.animals.R;

/**
 * Plays the app's short sounds through one SoundPool, shared by every screen.
 */
public class MySoundManager {

    private static MySoundManager sInstance;

    private final SoundPool mSoundPool;
    private final int mTapSoundId;

    /**
     * Synchronized, so two threads racing on the first call cannot build two pools.
     */
    public static synchronized MySoundManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept instead of the caller's, so the singleton never pins
            // an activity.
            sInstance = new MySoundManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private MySoundManager(Context context) {
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        mTapSoundId = mSoundPool.load(context, R.raw.tap, 1);
    }

    public void playTap() {
        // Arguments: full left and right volume, priority 1, no loop (0) and normal rate.
        mSoundPool.play(mTapSoundId, 1f, 1f, 1, 0, 1f);
    }
}
