/*
 * Wraps one MMAPI Player built from a classpath MIDI resource. The constructor loads and
 * prefetches it; playLoops starts it with a loop count, stop pauses it, and replay restarts it
 * with the last count. playerUpdate, called back by the player, clears isPlaying on stop or end
 * and sets theEnd at the end of the media. Exceptions from player calls are recorded in
 * Resources.err and Resources.errMsg rather than thrown.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a MIDI resource and tracks its playback state.
 */

public final class MusicPlayer implements PlayerListener {
    private Player myPlayer = null;
    public boolean theEnd = false;
    private boolean isPlaying=false;
    private VolumeControl volume;
    private int loopCount = 1;
    public boolean isLoaded=false;

    public MusicPlayer(String f) {
        setMusic(f);
    }

    public final void setMusic(String f) {
        loadMusic(f);
    }

    private void unloadMusic() {
        try {
            // The host closes the player itself at the end of the media.
            if (myPlayer.getState() == Player.CLOSED) return;
            myPlayer.stop();
            myPlayer.close();
        } catch (Exception e) {
            Resources.err = true;
            Resources.errMsg = e.toString();
        }
    }

    private void pauseMusic() {
        try {
            myPlayer.stop();
            isPlaying = false;
        } catch (Exception e) {
            Resources.err = true;
            Resources.errMsg = e.toString();
        }
    }

    private void resumeMusic(int repeats) {
        try {
            // Player.setLoopCount rejects 0, so 0 is mapped to -1, meaning loop forever. Counts
            // below -1 leave the player unstarted and keep the previous loopCount.
            if(repeats == 0)repeats=-1;
            if(repeats>=-1){
                loopCount = repeats;
                myPlayer.setLoopCount(repeats);
                myPlayer.start();
            }
        } catch (Exception e) {
            Resources.err = true;
            Resources.errMsg = e.toString();
        }
    }
    public final void setMusicEnabled(boolean a){
        if(volume!=null)volume.setMute(!a);
    }

    /**
     * isPlaying is set even when resumeMusic caught an error or skipped a count below -1, and
     * stays set until a STOPPED or END_OF_MEDIA callback clears it.
     */
    public final void playLoops(int repeat) {
        resumeMusic(repeat);
        isPlaying = true;
    }

    public final void stop() {
        if (isPlaying)pauseMusic();
    }

    /**
     * Reuses the count stored by resumeMusic: after playLoops(0) it replays with -1, looping
     * forever, and before any play it uses the starting value 1.
     */
    public final void replay() {
        playLoops(loopCount);

    }

    private void loadMusic(String a){
        // isLoaded is true only while this method runs; it is false afterwards whether loading
        // succeeded or failed.
        isLoaded=true;
        try{
            // Any earlier player is stopped and closed before the field is replaced.
            if (myPlayer != null) unloadMusic();
            myPlayer = Manager.createPlayer(getClass().getResourceAsStream(a),"audio/midi");
            myPlayer.addPlayerListener(this);
            myPlayer.prefetch();
            // volume stays null when the player offers no VolumeControl, which setMusicEnabled
            // checks for.
            volume = (VolumeControl)myPlayer.getControl("VolumeControl");
            theEnd = false;
        }catch(Exception e){
            Resources.err = true;
            Resources.errMsg = e.toString();
        }
        isLoaded=false;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        try{
            if(event!=PlayerListener.STARTED){
                if (event == PlayerListener.END_OF_MEDIA) {
                    isPlaying = false;
                    theEnd=true;
                } else if (event == PlayerListener.STOPPED) {
                     isPlaying = false;
                }
            }
        }catch(Exception e){
            Resources.err = true;
            Resources.errMsg = e.toString();
        }
    }

}
