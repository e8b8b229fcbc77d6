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
        int tempo = 20;
        int duration = 4;
        int silence = 12;
        byte noteA = (byte) (baseNote + 9);
        byte noteC = (byte) (baseNote + 12);
        byte noteD = (byte) (baseNote + 14);
        byte noteDSharp = (byte) (baseNote + 15);
        byte noteE = (byte) (baseNote + 16);
        byte lastNote = (byte) (baseNote + 9);

        // Version 1, tempo; block 0 and block 1 are defined, then played in turn
        byte[] noteSequence = {
            -2, 1, -3, (byte) tempo,
            -5, 0, noteA, (byte) duration, noteC, (byte) duration, noteD, (byte) duration,
            noteDSharp, (byte) duration, noteE, (byte) duration, noteDSharp, (byte) duration,
            noteE, (byte) duration, -6, 0,
            -5, 1, noteDSharp, (byte) duration, noteE, (byte) duration, noteD, (byte) duration,
            noteC, (byte) duration, noteE, (byte) duration, lastNote, (byte) duration,
            -1, (byte) silence, -6, 1,
            -7, 0, -7, 1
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
