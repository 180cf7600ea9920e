/*
 * Tests how PlayerManager handles a looping track, a one-shot sound and vibration, with no real
 * audio. Reflection swaps FakePlayer objects into the manager's private player list. The test then
 * fires end-of-media events by hand and checks the fakes' start counts and states. The first test
 * also covers registration: a repeated id is ignored, and an index past the end gives -1. The
 * second test puts in a device proxy that reports vibration as supported, and sets the saved
 * device back after its assertions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class PlayerManagerTest {
    /** A player that only records what it is told; this host has no sound line. */
    static final class FakePlayer implements Player {
        /**
         * Starts UNREALIZED; realize and prefetch use max, so they never move a state back, e.g.
         * prefetch on a STARTED player leaves it STARTED.
         */
        int state = UNREALIZED;
        /**
         * Counts start() calls; the tests read it to tell whether the manager restarted a track.
         */
        int starts;

        public void realize() { state = Math.max(state, REALIZED); }
        public void prefetch() { state = Math.max(state, PREFETCHED); }
        public void start() { state = STARTED; starts++; }
        /**
         * Drops STARTED to PREFETCHED and leaves lower states unchanged.
         */
        public void stop() { state = Math.min(state, PREFETCHED); }
        public void deallocate() { state = REALIZED; }
        public void close() { state = CLOSED; }
        public long setMediaTime(long now) { return now; }
        public long getMediaTime() { return 0; }
        public int getState() { return state; }
        public long getDuration() { return 0; }
        public String getContentType() { return "audio/x-wav"; }
        public void setLoopCount(int count) { }
        public void addPlayerListener(PlayerListener listener) { }
        public void removePlayerListener(PlayerListener listener) { }
        public Control[] getControls() { return new Control[0]; }
        public Control getControl(String type) { return null; }
    }

    /**
     * Reads the private players field as an ObjectList and sets the player in the PlayerSlot at
     * index, so index must be a slot already made by addPlayer.
     */
    private static FakePlayer give(PlayerManager manager, int index) throws Exception {
        Field players = PlayerManager.class.getDeclaredField("players");
        players.setAccessible(true);
        FakePlayer player = new FakePlayer();
        ((PlayerSlot) ((ObjectList) players.get(manager)).items[index]).player = player;
        return player;
    }

    @Test
    public void aLoopingTrackKeepsPlayingThroughSoundsAndTheEndOfItsMedia() throws Exception {
        PlayerManager manager = new PlayerManager();
        manager.addPlayer(131);
        manager.addPlayer(37);
        manager.addPlayer(131);
        // The second addPlayer(131) added nothing, so there are two slots and index 2 lies past
        // the end.
        assertEquals(2, manager.getCount());
        assertEquals(37, manager.getPlayerId(1));
        assertEquals(-1, manager.getPlayerId(2));
        FakePlayer music = give(manager, 0);
        FakePlayer sound = give(manager, 1);

        manager.playNow(131);
        manager.play(37);
        // While the looping track plays, play(37) leaves the sound unstarted, and isRunning stays
        // false.
        assertEquals(0, sound.starts);
        assertTrue(manager.isPlayingId(131));
        assertFalse(manager.isRunning());
        // End of media on the looping track restarts it, taking starts from 1 to 2.
        manager.playerUpdate(music, PlayerListener.END_OF_MEDIA, null);
        assertEquals(2, music.starts);

        // A sound played alone stops at its end and stays ready for the next play.
        manager.stopAll();
        assertEquals(Player.CLOSED, music.state);
        manager.play(37);
        assertTrue(manager.isRunning());
        manager.playerUpdate(sound, PlayerListener.END_OF_MEDIA, null);
        assertFalse(manager.isRunning());
        // The finished sound is left PREFETCHED rather than closed, so the next play(37) starts it
        // again.
        assertEquals(Player.PREFETCHED, sound.state);
        manager.play(37);
        assertEquals(2, sound.starts);
    }

    @Test
    public void vibrationHoldsTheEndOfMediaUntilItsTimeRunsOut() throws Exception {
        Host.start();
        Device device = DeviceFactory.getDevice();
        // A device that can vibrate, in place of this host's, which cannot.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, (proxy, method, args) -> method.getName().equals("vibrate")
                        ? Boolean.TRUE : method.invoke(device, args)));
        PlayerManager manager = new PlayerManager();
        manager.addPlayer(131);
        FakePlayer music = give(manager, 0);
        manager.playNow(131);
        assertTrue(manager.vibrate2(300));
        // Stopping the fake first makes its state match a track that has reached its end.
        music.stop();
        manager.playerUpdate(music, PlayerListener.END_OF_MEDIA, null);
        assertEquals(1, music.starts);
        // 200 of the 300 ms have passed, so the restart is still held; the next 150 ms bring the
        // total to 350 and release it.
        manager.countDown(200);
        assertEquals(1, music.starts);
        manager.countDown(150);
        assertEquals(2, music.starts);
        DeviceFactory.setDevice(device);
    }
}
