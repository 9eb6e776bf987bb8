import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer extends CameraHelper {
    public static int playingIndex;
    public static int playingMode;
    public static Player player;
    public static byte[][] trackData;
    
    static {
        SoundPlayer.playingIndex = -1;
        SoundPlayer.playingMode = -1;
        SoundPlayer.trackData = new byte[21][];
    }

    SoundPlayer() {
        super();
    }

    SoundPlayer(final MediaHost mediaContainer, final int axisA, final int axisB) {
        super(mediaContainer, axisA, axisB);
    }

    static void loadTrack(final String resourcePath, final int index) throws Exception {
        if (index < 0) {
            return;
        }

        GameCanvas.selectResource(resourcePath);
        final byte[] bytes = GameCanvas.readEntry(index);
        storeTrack(bytes, index);

        System.gc();
    }

    private static void storeTrack(final byte[] trackPayload, final int index) throws Exception{
        SoundPlayer.trackData[index] = trackPayload;
    }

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

        if (index < 0)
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

        if (SoundPlayer.player != null
                && SoundPlayer.player.getState() == Player.STARTED
                && (
                        (mode == 1 && SoundPlayer.playingMode == 0) || SoundPlayer.playingIndex == index
        )
        ){
            return;
        }

        if (index != SoundPlayer.playingIndex)
        {
            stop(SoundPlayer.playingIndex);
        }

        try
        {
            if (SoundPlayer.trackData[index] != null && SoundPlayer.playingIndex != index && SoundPlayer.player == null)
            {
                // "MThd" header: MIDI, "RIFF" header: WAV, anything else is treated as AMR
                if (SoundPlayer.trackData[index][0] == 77 && SoundPlayer.trackData[index][1] == 84 && SoundPlayer.trackData[index][2] == 104 && SoundPlayer.trackData[index][3] == 100)
                {
                    SoundPlayer.player = Manager.createPlayer(new ByteArrayInputStream(SoundPlayer.trackData[index]), "audio/midi");
                } else if (SoundPlayer.trackData[index][0] == 82 && SoundPlayer.trackData[index][1] == 73 && SoundPlayer.trackData[index][2] == 70 && SoundPlayer.trackData[index][3] == 70)
                {
                    SoundPlayer.player = Manager.createPlayer(new ByteArrayInputStream(SoundPlayer.trackData[index]), "audio/x-wav");
                } else {
                    SoundPlayer.player = Manager.createPlayer(new ByteArrayInputStream(SoundPlayer.trackData[index]), "audio/amr");
                }
            }

            if (SoundPlayer.player != null)
            {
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
            stop(index);
            SoundPlayer.player = null;
        }
    }

    protected static boolean isPlaying(final int index) {
        if (index >= 0 && SoundPlayer.player != null) {
            return SoundPlayer.player.getState() == Player.STARTED;
        } else {
            return false;
        }
    }

    static void stop(final int index) {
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
        stop(0);
        SoundPlayer.playingIndex = -1;
    }
}
