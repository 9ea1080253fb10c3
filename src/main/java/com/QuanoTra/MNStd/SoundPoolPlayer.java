/*
 * Wraps a SoundPool keyed by caller ids, keeping a map from caller id to pool sample id with
 * loadedCount tracking the map's size. playSound uses normalizedVolume for pool samples and falls
 * back to AudioManager effects, at the separate volume, when an id has no usable sample.
 * audioManager is static, so every new instance replaces the one all instances use.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayer {
    public int streamType = AudioManager.STREAM_MUSIC;
    public SoundPool pool;
    /**
     * Maps a caller id to the id returned by SoundPool.load.
     */
    public HashMap<Integer, Integer> soundIds;
    /**
     * Kept equal to soundIds.size() after every load and unload; playSound uses it to pick the
     * fallback.
     */
    public int loadedCount = 0;
    public Context context;
    public int level = 11;
    public int maxVolume = 15;
    /**
     * Field initializers run before the constructor, which then recomputes this from the real
     * maximum.
     */
    public float normalizedVolume = level;
    public float volume;
    public boolean muted;
    public static AudioManager audioManager;

    /**
     * The stream's maximum volume is read before the default level is applied, so the normalized
     * volume uses the real maximum.
     */
    public SoundPoolPlayer(Context context, int streamType,
            int maxSimultaneousStreams) {
        this.context = context.getApplicationContext();
        this.streamType = streamType;
        // Source quality 0 is passed to the SoundPool constructor.
        pool = new SoundPool(maxSimultaneousStreams, this.streamType, 0);
        soundIds = new HashMap<Integer, Integer>();

        audioManager = (AudioManager)this.context
                .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(this.streamType);
        setLevel(level);
    }

    /**
     * Loading under an id already in use unloads the old sample first, so each id maps to exactly
     * one pool sample.
     */
    public void loadSound(int id, int resource) {
        Integer soundId = soundIds.get(id);
        if (soundId != null)
            unloadSound(id);
        // SoundPool loads in the background, so playing this id before loading finishes gives
        // stream id 0 and a false result.
        soundId = pool.load(context, resource, 1);
        soundIds.put(id, soundId);
        loadedCount = soundIds.size();
    }

    public void loadSound(int id, AssetFileDescriptor descriptor) {
        Integer soundId = soundIds.get(id);
        if (soundId != null)
            unloadSound(id);
        soundId = pool.load(descriptor, 1);
        soundIds.put(id, soundId);
        loadedCount = soundIds.size();
    }

    public void unloadSound(int id) {
        Integer soundId = soundIds.get(id);
        // The id must already be loaded; a missing entry is null here and fails when unboxed to
        // int.
        pool.unload(soundId);
        soundIds.remove(id);
        loadedCount = soundIds.size();
    }

    public void setLevel(int level) {
        this.level = level;
        // Level divided by the stream maximum. For example, 11 of 15 gives about 0.73, used for
        // both left and right volume.
        normalizedVolume = (float) level / maxVolume;
        // volume is used only by the system-effect fallback, and normalizedVolume only by pool
        // playback.
        volume = MNNativeHelper.getInstance(context).l_L(level,
                audioManager
                        .getStreamMaxVolume(streamType));
    }

    public boolean playSound(int id) {
        if (muted) {
            // A muted player returns false before any lookup or fallback.
            return false;
        }
        if (loadedCount > 0) {
            Integer soundId = soundIds.get(id);
            // A stored id of 0 or less counts as no sample and takes the fallback branch.
            if (soundId != null && soundId > 0) {
                try {
                    // Priority 2, no loop, normal rate. A zero stream id or any exception makes
                    // this return false.
                    if (pool.play(soundId, normalizedVolume, normalizedVolume, 2,
                            0, 1.f) != 0) {
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
            else {
                // Ids without a loaded sample fall back to system sound effects. Ids above 3000
                // are shifted down, so 3005 plays effect 5. Ids above 3008 play nothing.
                if (id <= SoundPlayer.SOUND_RETURN) {
                    id = id > SoundPlayer.SOUND_FUNCTION ? id - SoundPlayer.SOUND_FUNCTION : id;
                    audioManager.playSoundEffect(id, volume);
                }
            }
        }
        else {
            // With no samples loaded at all, every id takes the same fallback as an unloaded one.
            if (id <= SoundPlayer.SOUND_RETURN) {
                id = id > SoundPlayer.SOUND_FUNCTION ? id - SoundPlayer.SOUND_FUNCTION : id;
                audioManager.playSoundEffect(id, volume);
            }
        }
        // True here means a system effect was requested or skipped, not that anything was heard.
        return true;
    }
}
