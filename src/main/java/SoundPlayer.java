/*
 * Wraps one MIDP Player that plays MIDI resources from the jar, gated by a static soundEnabled
 * flag. loadTrack replaces the player by creating, realizing and prefetching a new one. play
 * starts it only from the realized or prefetched state. stop takes a started or prefetched player
 * all the way to CLOSED, so the same player cannot play again until loadTrack runs.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
    public Player player;
    /**
     * Shared by every instance and set by the logo screen's sound prompt. While it is false, play
     * and stop return without touching the player.
     */
    public static boolean soundEnabled;
    
    public SoundPlayer() {
        loadTrack("menu.mid");
    }
    
    /**
     * Each step has its own catch, so a failure is printed and the next step is still tried. The
     * previous player is closed whether sound is on or not; a failed createPlayer leaves it, closed,
     * in the field.
     */
    public void loadTrack(String filename) {
        if (player != null) {
            stop();
            player.close();
        }
        
        try {
            // The leading slash makes the path absolute, so "menu.mid" is read as "/menu.mid" from
            // the jar root.
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + filename), "audio/midi");
        } catch (Exception e) {
            System.out.println("Create Player is error!");
            e.printStackTrace();
        }
        
        try {
            // If createPlayer failed on the very first load, player is still null here; the call
            // then throws, and this catch logs it like any other failure.
            player.realize();
        } catch (Exception e) {
            System.out.println("Player realize is error!");
            e.printStackTrace();
        }
        
        try {
            player.prefetch();
        } catch (Exception e) {
            System.out.println("Player prefetch is error!");
            e.printStackTrace();
        }
    }
    
    public void play() {
        if (!soundEnabled) {
            return;
        } else {
            System.out.println("soundPlay's state is: " + player.getState());

            try {
                // A player that is already started or closed is only logged, so calling play twice
                // does not restart the music.
                if (player.getState() == Player.PREFETCHED || player.getState() == Player.REALIZED) {
                    player.start();
                } else {
                    System.out.println("__________Player not start!");
                }
            } catch (MediaException e) {
                System.out.println("Player start() is error!");
                e.printStackTrace();
            }
            System.out.print("after playSound() method!");
            System.out.println("soundPlay's state is: " + player.getState());
        }
    }
    
    public void stop() {
        if (!soundEnabled) {
            return;
        } else {
            System.out.println("before stop__" + player.getState());

            try {
                // Either branch ends with the player CLOSED, which play rejects, so a new track
                // must be loaded before the next play.
                if (player.getState() == Player.STARTED) {
                    System.out.println("Player is playing, then , stop it.");
                    player.stop();
                    System.out.println("after stop__" + player.getState());

                    player.deallocate();
                    System.out.println("after deallocate__" + player.getState());

                    player.close();
                    System.out.println("after close__" + player.getState());
                } else if (player.getState() == Player.PREFETCHED) {
                    System.out.println("Player is end itself.");
                    player.deallocate();
                    player.close();
                }
            } catch (MediaException e) {
                System.out.println("stopSound error");
                e.printStackTrace();
            }
        }
    }
}
