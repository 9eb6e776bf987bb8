/*
 * Stores up to 21 sound payloads in a static array and plays one at a time through a single shared
 * MMAPI Player. loadTrack reads a resource entry into a slot. play checks the sound settings and
 * block flag, stops the current track when the index changes, picks the player's content type from
 * the payload's first bytes, and records index and mode once the player starts. stop and
 * releaseTrack dispose the shared player, and all state is static, so every instance shares it.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer extends CameraHelper {
    /**
     * -1 means nothing is playing; set only after a successful start, and cleared by stop,
     * releaseTrack and reset.
     */
    public static int playingIndex = -1;
    /**
     * Mode of the last started track; play will not let a mode 1 request interrupt a running mode
     * 0 track.
     */
    public static int playingMode = -1;
    public static Player player;
    /**
     * 21 slots, so valid indexes are 0 to 20; a larger index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[][] trackData = new byte[21][];

    SoundPlayer() {
    }

    SoundPlayer(final MediaHost sheet, final int x, final int y) {
        super(sheet, x, y);
    }

    static void loadTrack(final String resourcePath, final int index) throws Exception {
        if (index < 0) {
            return;
        }

        // The resource must be selected first, because readEntry reads from whichever resource is
        // currently selected.
        GameCanvas.selectResource(resourcePath);
        storeTrack(GameCanvas.readEntry(index), index);

        System.gc();
    }

    private static void storeTrack(final byte[] trackPayload, final int index) throws Exception{
        SoundPlayer.trackData[index] = trackPayload;
    }

    /**
     * Empties the slot and disposes the shared player, whichever track it holds, without calling
     * stop on it first.
     */
    public static final void releaseTrack(final int index) {
        SoundPlayer.trackData[index] = null;
        SoundPlayer.playingIndex = -1;
        if (SoundPlayer.player != null) {
            SoundPlayer.player.deallocate();
            SoundPlayer.player.close();
            SoundPlayer.player = null;
        }

        System.gc();
    }

    static void play(final int mode, final int index) {
        if (index < 0)
        {
            return;
        }

        if (mode == 0 && !GameScreen.isSoundEnabled())
        {
            return;
        }

        if (mode == 1 && !GameScreen.isSoundEnabled())
        {
            return;
        }

        if (GameCanvas.soundBlocked)
        {
            return;
        }

        // Returns early while a track is started, if the same index is requested again or a mode 1
        // request would cut off a mode 0 track.
        if (SoundPlayer.player != null
                && SoundPlayer.player.getState() == Player.STARTED
                && (
                        (mode == 1 && SoundPlayer.playingMode == 0) || SoundPlayer.playingIndex == index
        )
        ){
            return;
        }

        // For example, with 3 playing and 5 requested, stop(3) closes the player, so a fresh one
        // is built below.
        if (index != SoundPlayer.playingIndex)
        {
            stop(SoundPlayer.playingIndex);
        }

        try
        {
            // If the slot is empty, no player is built and the call ends without sound.
            if (SoundPlayer.trackData[index] != null && SoundPlayer.playingIndex != index && SoundPlayer.player == null)
            {
                // "MThd" header: MIDI, "RIFF" header: WAV, anything else is treated as AMR
                if (SoundPlayer.trackData[index][0] == 'M' && SoundPlayer.trackData[index][1] == 'T' && SoundPlayer.trackData[index][2] == 'h' && SoundPlayer.trackData[index][3] == 'd')
                {
                    SoundPlayer.player = Manager.createPlayer(new ByteArrayInputStream(SoundPlayer.trackData[index]), "audio/midi");
                } else if (SoundPlayer.trackData[index][0] == 'R' && SoundPlayer.trackData[index][1] == 'I' && SoundPlayer.trackData[index][2] == 'F' && SoundPlayer.trackData[index][3] == 'F')
                {
                    SoundPlayer.player = Manager.createPlayer(new ByteArrayInputStream(SoundPlayer.trackData[index]), "audio/x-wav");
                } else {
                    SoundPlayer.player = Manager.createPlayer(new ByteArrayInputStream(SoundPlayer.trackData[index]), "audio/amr");
                }
            }

            if (SoundPlayer.player != null)
            {
                // Realize and prefetch run only when the player is still in those earlier states.
                if (SoundPlayer.player.getState() == Player.UNREALIZED)
                {
                    SoundPlayer.player.realize();
                }

                if (SoundPlayer.player.getState() == Player.REALIZED)
                {
                    SoundPlayer.player.prefetch();
                }

                SoundPlayer.player.start();
                SoundPlayer.playingIndex = index;
                SoundPlayer.playingMode = mode;
            }
        }
        catch (Exception ex)
        {
            // On any failure the player is disposed if possible, and the reference is cleared
            // anyway so the next play builds a new one.
            stop(index);
            SoundPlayer.player = null;
        }
    }

    protected static boolean isPlaying(final int index) {
        // Checks only the shared player's state; the index just has to be non-negative and need
        // not match playingIndex.
        return index >= 0 && SoundPlayer.player != null && SoundPlayer.player.getState() == Player.STARTED;
    }

    static void stop(final int index) {
        // A negative index does nothing, so stop(-1) is a no-op when nothing has played.
        if (index >= 0 && SoundPlayer.player != null)
        {
            try
            {
                SoundPlayer.player.stop();
                SoundPlayer.player.deallocate();
                SoundPlayer.player.close();
                SoundPlayer.player = null;
                System.gc();
                SoundPlayer.playingIndex = -1;
            }
            catch (Exception ex)
            {
            }
        }
    }

    static void reset() {
        // Index 0 only passes the non-negative check; playingIndex is cleared even if stop's
        // exception was swallowed.
        stop(0);
        SoundPlayer.playingIndex = -1;
    }
}
