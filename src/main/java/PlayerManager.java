/*
 * Keeps one media Player per sound id and plays at most one at a time, either once through play or
 * looping through playNow, which sets the playing flag. A slot stopped after a one-shot ends is
 * kept as pending so its prefetched player can restart, and any other slot started next closes it.
 * Vibration takes priority: vibrate2 records a duration, countDown spends it, and end-of-media
 * events are ignored while any remains. When it runs out, looping playback starts again. The
 * manager is the listener of each player it starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerManager implements PlayerListener {

	private ObjectList players;
	private PlayerSlot current;
	private PlayerSlot pending;
	private boolean playing;
	private int vibrateLeft;

	public PlayerManager() {
		players = new ObjectList();
	}

	/**
	 * Adding an id that is already present does nothing, so each id has one slot; the player
	 * itself is loaded on first play.
	 */
	public final synchronized void addPlayer(int id) {
		PlayerSlot slot;
		if ((slot = findPlayer(id)) != null) {
			return;
		}
		(slot = new PlayerSlot()).id = id;
		players.add(slot);
	}

	private synchronized PlayerSlot findPlayer(int id) {
		for (int i = players.size; --i >= 0;) {
			PlayerSlot slot;
			if ((slot = (PlayerSlot) players.items[i]).id == id) {
				return slot;
			}
		}
		return null;
	}

	public final synchronized int getCount() {
		return players.size;
	}

	/**
	 * An index out of range gives -1.
	 */
	public final synchronized int getPlayerId(int index) {
		PlayerSlot slot;
		if (0 <= index && index < players.size && (slot = (PlayerSlot) players.items[index]) != null) {
			return slot.id;
		}
		return -1;
	}

	public final synchronized boolean vibrate2(int ms) {
		if (Display.getDisplay(GameApp.instance).vibrate(ms)) {
			vibrateLeft = ms;
			return true;
		}
		return false;
	}

	public final synchronized void play(int id) {
		PlayerSlot slot;
		if ((slot = findPlayer(id)) == null) {
			return;
		}
		// stopCurrent leaves a looping player running, so in that case current stays set and the
		// requested sound is not started.
		if (current != null) {
			stopCurrent();
		}
		if (current == null) {
			current = slot;
			if (pending != null) {
				if (pending != slot) {
					pending.player.close();
					pending.player = null;
				}
				pending = null;
			}
			if (current.player == null) {
				current.load(current.id);
			}
			if (current.player != null) {
				try {
					current.player.addPlayerListener(this);
					current.player.start();
				} catch (Exception ex) {
					if (current.player != null) {
						current.player.close();
						current.player = null;
					}
					current = null;
				}
			} else {
				current = null;
			}
		}
	}

	public final synchronized void stopCurrent() {
		if (current == null || playing) {
			return;
		}
		try {
			current.player.close();
			current.player = null;
		} catch (Exception ex) {
		}
		current = null;
	}

	public final synchronized void playNow(int id) {
		PlayerSlot slot;
		if ((slot = findPlayer(id)) == null) {
			return;
		}
		if (current != null) {
			if (slot != current) {
				try {
					current.player.stop();
					// a stopped player stays prefetched and can be reused
					if (current.player.getState() == 300) {
						pending = current;
					}
				} catch (Exception ex) {
				}
				current = null;
			} else if (current.player != null) {
				// 400 is Player.STARTED, so asking again for the sound that is already running
				// changes nothing.
				int i = current.player.getState();
				if (i == 400) {
					return;
				}
			}
		}
		current = slot;
		if (pending != null) {
			if (slot != pending) {
				pending.player.close();
				pending.player = null;
			}
			pending = null;
		}
		if (current.player == null) {
			current.load(current.id);
		}
		if (current.player != null) {
			try {
				current.player.addPlayerListener(this);
				current.player.realize();
				current.player.start();
				playing = true;
			} catch (Exception ex) {
				if (current.player != null) {
					current.player.close();
					current.player = null;
				}
				current = null;
				playing = false;
			}
		}
	}

	public final synchronized void stopAll() {
		if ((current != null) && playing) {
			if (current.player != null) {
				current.player.close();
				current.player = null;
			}
			current = null;
		}
		playing = false;
	}

	/**
	 * Example: after vibrate2(500), five calls of countDown(100) bring the count to 0, which stops
	 * the vibration through vibrate2(0) and restarts the looping sound.
	 */
	public final synchronized void countDown(int ms) {
		if (vibrateLeft > 0) {
			vibrateLeft -= ms;
			if (vibrateLeft <= 0) {
				vibrate2(0);
				if (playing && (current != null)) {
					playNow(current.id);
				}
			}
		}
	}

	public final synchronized void playerUpdate(Player p, String e, Object obj) {
		if (e != PlayerListener.END_OF_MEDIA) {
			return;
		}
		if (vibrateLeft != 0) {
			return;
		}
		// A one-shot that ends is stopped, prefetched again and kept as pending, so a later play
		// of the same id skips loading.
		if ((current != null) && (current.player == p)) {
			if (playing) {
				// looping playback restarts the player
				try {
					p.start();
				} catch (Exception ex) {
					current = null;
					playing = false;
				}
			} else {
				try {
					p.stop();
					p.prefetch();
					pending = current;
				} catch (Exception ex) {
				}
				current = null;
			}
		} else {
			// Players that are not current and not closed (state 0) are stopped and release their
			// resources.
			if (p.getState() != 0) {
				try {
					p.stop();
				} catch (Exception ex) {
				}
				p.deallocate();
			}
		}
	}

	public final synchronized boolean isPlayingId(int id) {
		if ((current != null) && (current.id == id) && (current.player != null)) {
			if (current.player.getState() == 400) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Unlike isPlayingId, this is true only for a one-shot sound, because looping playback sets
	 * playing.
	 */
	public final synchronized boolean isRunning() {
		if ((current != null) && !playing && (current.player != null)) {
			if (current.player.getState() == 400) {
				return true;
			}
			return false;
		}
		return false;
	}
}
