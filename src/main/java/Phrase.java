/*
 * Wraps one MIDP media Player built from a sound's bytes, and tracks a volume value and whether
 * the player is believed to be playing. The constructor reads the stream fully, then creates,
 * realizes and prefetches the player. Play starts it only while the stored volume is 100, Stop and
 * Close release it, and GetState queries it only while playing. valplay is the flag Stop and
 * GetState check before touching the player, so it is cleared whenever a start fails or the player
 * is released.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;

class Phrase {

    public javax.microedition.media.Player itsPlayer;
    public int valvol;
    public boolean valplay;

    Phrase(int num, InputStream is, String fmtstr) {
        valvol = 100;
        valplay = false;
        // Creation and preparation are tried up to 4 times, each from the start of the sound's
        // bytes; a failed prepare closes the player before retrying.
        byte[] data = null;
        try {
            // If reading throws, data stays null, so each ByteArrayInputStream creation below
            // throws a NullPointerException inside the outer catch and itsPlayer stays null.
            data = C3D.ISRead(is, 0);
        } catch (Throwable e) {
        }
        for (int i = 4; i > 0; i--) {
            try {
                itsPlayer = Manager.createPlayer(new ByteArrayInputStream(data), fmtstr);
                try {
                    itsPlayer.setLoopCount(1);
                    itsPlayer.realize();
                    itsPlayer.prefetch();
                    valvol = 100;
                    valplay = false;
                    break;
                } catch (Throwable e) 	
                {
                    // Close sets itsPlayer to null; if all four attempts fail the object keeps no
                    // player and Play returns false.
                    Close();
                }
            } catch (Throwable e) {
            }
        }
    }

    void Close() {
        if (itsPlayer != null) {
            Stop();
            try {
                itsPlayer.deallocate();
            } catch (Throwable e) {
            }
            try {
                itsPlayer.close();
            } catch (Throwable e) 	
            {
            }
            valplay = false;
            itsPlayer = null;
        }
    }

    boolean Play(int flg) 	
    {
        if (itsPlayer == null) {
            return false;
        }
        SetVolume(SndMgr.itsVolume);
        // SetVolume has just copied SndMgr.itsVolume; any value other than 100 means muted, and
        // the call reports success without starting anything.
        if (valvol != 100) {
            return true;
        }
        Stop();
        for (int i = 4; i > 0; i--) {
            try {
                itsPlayer.setLoopCount(flg);
                itsPlayer.start();
                valplay = true;
                break;
            } catch (Throwable e) 	
            {
                Stop();
            }
        }
        return valplay;
    }

    void SetVolume(int num) {
        if (itsPlayer != null) {
            // Only the number is stored and a non-100 value stops the sound; the player's own
            // volume is not changed here.
            if (num != 100) {
                Stop();
            }
            valvol = num;
        }
    }

    void Stop() 	
    {
        // stop is called only when valplay is set, but the flag is cleared either way.
        if (itsPlayer != null && valplay) {
            try {
                itsPlayer.stop();
            } catch (Throwable e) 	
            {
            }
        }
        valplay = false;
    }

    int GetState() 	
    {
        // Returns 0 when there is no player, it is not marked as playing, or getState throws, so a
        // caller comparing with Player.STARTED sees it as stopped.
        int i = 0;
        if (itsPlayer != null && valplay) 	
        {
            try {
                i = itsPlayer.getState();
            } 	
            catch (Throwable e) 	
            {
            }
        }
        return i;
    }
}
