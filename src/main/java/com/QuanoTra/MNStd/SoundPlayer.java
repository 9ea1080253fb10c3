/*
 * Key codes map to sound ids, and the mode picks how they play: -1 plays nothing, 0 plays the
 * platform's key click effects, and 1 plays pool samples. One process-wide instance comes from
 * obtain, and samples are loaded by id through load.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

/**
 * Key sounds: mode -1 off, 0 the system key click, 1 the samples of a sound pack (kept by a
 * SoundPoolPlayer, by key sound id).
 */
public class SoundPlayer {
    /**
     * SoundPoolPlayer's fallback subtracts 3000 from these, so 3005 through 3008 stand for system
     * effects 5 through 8.
     */
    public static final int SOUND_FUNCTION = 3000;
    public static final int SOUND_NORMAL = 3005;
    public static final int SOUND_SPACE = 3006;
    public static final int SOUND_DELETE = 3007;
    public static final int SOUND_RETURN = 3008;

    public static SoundPlayer instance;
    public final Context context;
    public final SoundPoolPlayer samples;
    public int mode = -1;

    public SoundPlayer(Context context, int streams) {
        // The application context is held so the long-lived singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        this.samples = new SoundPoolPlayer(this.context, AudioManager.STREAM_SYSTEM, streams);
    }

    /**
     * The first call wins; later calls get the same instance, and their context and streams are
     * ignored.
     */
    public static synchronized SoundPlayer obtain(Context context, int streams, int uid) {
        if (instance == null) {
            instance = new SoundPlayer(context, streams);
        }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void load(int id, AssetFileDescriptor descriptor) {
        samples.loadSound(id, descriptor);
    }

    /**
     * Plays the sound of a key code: delete, enter, space or any other key.
     */
    public void play(int keyCode) {
        // -5 maps to delete, '\n' (10) to return, ' ' (32) to space, any other negative to
        // function, and the rest to normal, so 'a' (97) gives 3005.
        int id = keyCode == -5 ? SOUND_DELETE : keyCode == '\n' ? SOUND_RETURN : keyCode == ' ' ? SOUND_SPACE
                : keyCode < 0 ? SOUND_FUNCTION : SOUND_NORMAL;
        if (mode == 0) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int effect = id == SOUND_DELETE ? AudioManager.FX_KEYPRESS_DELETE : id == SOUND_RETURN ? AudioManager.FX_KEYPRESS_RETURN
                    : id == SOUND_SPACE ? AudioManager.FX_KEYPRESS_SPACEBAR : AudioManager.FX_KEYPRESS_STANDARD;
            // A volume of -1 asks for the platform's default effect volume.
            audio.playSoundEffect(effect, -1);
        } else if (mode == 1) {
            samples.playSound(id);
        }
    }
}
