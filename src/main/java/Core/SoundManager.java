/*
 * Keeps one lazily created media Player per entry of the audio file table, indexed by sound
 * number, and remembers the last looped sound and its repeat count so it can be restarted after
 * the game is hidden or sound is switched back on. Playback requests are ignored while disabled;
 * toggling on may resume the remembered loop, and toggling off stops every player. loadPlayer
 * tears down any existing player for an index, picks a MIME type from the file's three-letter
 * extension, and realizes and prefetches the new player at the current volume. Media and I/O
 * exceptions are printed rather than thrown.
 */
package Core;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.AudioFiles;

public final class SoundManager {

    public static SoundManager instance = null;
    private boolean enabled = false;
    /**
     * One slot per AudioFiles entry, filled on first play and kept until releaseAll or a reload of
     * the same index.
     */
    private Player[] players = null;
    /**
     * Applied through VolumeControl to each newly loaded player; MMAPI levels run from 0 to 100.
     */
    private int volume = 100;
    /**
     * Last sound requested through playLoop, -1 before any request; resumeLoop restarts it.
     */
    private int currentSound = -1;
    private int loopCount = 1;

    public SoundManager() {
        players = new Player[AudioFiles.fileCount];
    }

    /**
     * Returns the new setting. Example: if sound is disabled, currentSound 2 is loaded but
     * stopped, and allowResume is true, sound becomes enabled and resumeLoop restarts player 2.
     * Turning sound off stops all players but keeps them loaded.
     */
    public final boolean toggle(boolean allowResume) {
        enabled = !enabled;
        if (enabled) {
            if (!allowResume) {
                return enabled;
            }
            if (currentSound >= 0 && isPlaying(currentSound)) {
                return enabled;
            }
            resumeLoop();
        } else {
            stopAll();
        }
        return enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Unlike toggle, this only sets the flag and neither starts nor stops playback.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void loadPlayer(int soundIndex, int repeatCount) {
        try {
            if (players[soundIndex] != null) {
                // Each check rereads the state, so a started player is stopped, deallocated and
                // then closed in one pass.
                try {
                    if (players[soundIndex].getState() == Player.STARTED) {
                        players[soundIndex].stop();
                    }
                    if (players[soundIndex].getState() == Player.PREFETCHED) {
                        players[soundIndex].deallocate();
                    }
                    if (players[soundIndex].getState() == Player.REALIZED || players[soundIndex].getState() == Player.UNREALIZED) {
                        players[soundIndex].close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                players[soundIndex] = null;
                System.gc();
            }
            String soundFile = AudioFiles.fileNames[soundIndex];
            String contentType = "audio/x-wav";
            // The type comes from the last three characters, lowercased: "theme.MID" gives
            // audio/midi, and unknown extensions keep audio/x-wav.
            String extension = soundFile.substring(soundFile.length() - 3).toLowerCase();
            if (extension.equals("mid")) {
                contentType = "audio/midi";
            } else if (extension.equals("mmf")) {
                contentType = "audio/x-smaf";
            } else if (extension.equals("wav")) {
                contentType = "audio/x-wav";
            } else if (extension.equals("mp3")) {
                contentType = "audio/mpeg";
            }
            InputStream stream = getClass().getResourceAsStream(new StringBuffer().append("/sound/").append(soundFile).toString());
            // A missing resource leaves the slot null, since any old player was already discarded.
            if (stream == null) {
                return;
            }
            players[soundIndex] = Manager.createPlayer(stream, contentType);
            // Brings the new player to PREFETCHED before its volume control and loop count are
            // set.
            if (players[soundIndex].getState() != Player.REALIZED) {
                players[soundIndex].realize();
            }
            if (players[soundIndex].getState() != Player.PREFETCHED) {
                players[soundIndex].prefetch();
            }
            VolumeControl volumeControl = (VolumeControl) players[soundIndex].getControl("VolumeControl");
            volumeControl.setLevel(volume);
            players[soundIndex].setLoopCount(repeatCount);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the sound and count even when sound is off, so enabling it later can resume
     * playback. A sound that has already started is left running, and a player that is already
     * loaded keeps the loop count it was loaded with.
     */
    public final void playLoop(int soundIndex, int repeatCount) {
        currentSound = soundIndex;
        loopCount = repeatCount;
        if (!enabled) {
            return;
        }
        if (isPlaying(soundIndex)) {
            return;
        }
        if (players[soundIndex] == null) {
            loadPlayer(soundIndex, repeatCount);
            System.out.println(">>> load sound Background");
        }
        play(soundIndex);
    }

    /**
     * Does nothing unless sound is enabled and currentSound is a valid index; when no player
     * exists yet, it goes through playLoop to load one with the remembered count.
     */
    public final void resumeLoop() {
        if (!enabled || currentSound < 0 || currentSound >= AudioFiles.fileCount) {
            return;
        }
        if (players[currentSound] == null) {
            playLoop(currentSound, loopCount);
            return;
        }
        play(currentSound);
    }

    /**
     * Starts the player, first loading it with a loop count of 1 when the slot is empty.
     */
    public final void play(int soundIndex) {
        if (!enabled) {
            return;
        }
        try {
            if (players[soundIndex] != null) {
                players[soundIndex].start();
                return;
            }
            loadPlayer(soundIndex, 1);
            if (players[soundIndex] != null) {
                players[soundIndex].start();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Players stay loaded, so resumeLoop can start them again.
     */
    public final void stopAll() {
        for (int i = 0; i < AudioFiles.fileCount; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isPlaying(int soundIndex) {
        if (players[soundIndex] != null) {
            if (players[soundIndex].getState() == Player.STARTED) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Stops, closes and clears each player; a MediaException ends the loop early and leaves the
     * later players in place.
     */
    public final void releaseAll() {
        try {
            int i = 0;
            while (i < AudioFiles.fileCount) {
                if (players[i] != null) {
                    players[i].stop();
                    players[i].close();
                    players[i] = null;
                }
                i++;
            }
            System.gc();
        } catch (MediaException e) {
            System.out.println(new StringBuffer().append("ERROR=").append(e).toString());
        }
    }
}
