import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

/** Plays a looping tone sequence on the device tone generator
 */
public class TonePlayer implements PlayerListener {
    Player player = null;
    Thread playbackThread;
    byte[] toneSequence;
    boolean looping = true;

    /**
     * Notes are MIDI numbers: 60 is middle C, and fifthNote is 67.
     */
    byte baseNote = 60;
    byte fifthNote = (byte) (baseNote + 7);

    public TonePlayer()
    {
    }

    /** Loads the tones into memory
    */
    public void prepareTone()
    {
        // In ToneControl a tempo value of 20 means 80 beats per minute, and duration 4 at the
        // default resolution of 64 is a sixteenth note.
        byte tempo = 20;
        byte duration = 4;
        byte silence = 12;
        byte noteA = (byte) (baseNote + 9);
        byte noteC = (byte) (baseNote + 12);
        byte noteD = (byte) (baseNote + 14);
        byte noteDSharp = (byte) (baseNote + 15);
        byte noteE = (byte) (baseNote + 16);
        byte lastNote = (byte) (baseNote + 9);

        // Version 1, tempo; block 0 and block 1 are defined, then played in turn
        byte[] noteSequence = {
            ToneControl.VERSION, 1, ToneControl.TEMPO, tempo,
            ToneControl.BLOCK_START, 0, noteA, duration, noteC, duration, noteD, duration,
            noteDSharp, duration, noteE, duration, noteDSharp, duration,
            noteE, duration, ToneControl.BLOCK_END, 0,
            ToneControl.BLOCK_START, 1, noteDSharp, duration, noteE, duration, noteD, duration,
            noteC, duration, noteE, duration, lastNote, duration,
            ToneControl.SILENCE, silence, ToneControl.BLOCK_END, 1,
            ToneControl.PLAY_BLOCK, 0, ToneControl.PLAY_BLOCK, 1
        };

        try
        {
            // Create the device
            player = Manager.createPlayer("device://tone");
            // The player must be realized before its ToneControl can be obtained.
            player.realize();

            // The listener receives END_OF_MEDIA, which restarts the sequence so it loops.
            player.addPlayerListener(this);

            // Come up with the composition
            ToneControl tc = (ToneControl)(player.getControl("ToneControl"));
            tc.setSequence(noteSequence);
        }
        catch (IOException ioe) { ioe.printStackTrace(); }
        catch (MediaException me) { me.printStackTrace(); }
    }

    /** Start playing the composition
    */
    public void startPlayback()
    {
        if (looping)
        {
            try
            {
                player.start();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /** Part of PlayerListener implementation
     *   Restarts playback at the end of the media while looping is enabled.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA))
        {
            if(looping)
                startPlayback();
        }
    }
}
