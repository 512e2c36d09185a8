/*
 * Manages up to seven audio players in numbered slots. Load builds and prefetches a player from a
 * resource, and Start_Music plays a slot only when no slot is already playing. Stop_Music stops
 * every loaded slot, and Free_Music releases one slot and its stream.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound {
	GameScreen _gs;

	// Variables
	int _curMusic = 0;
	InputStream[] _in = null;
	static final byte _nbFiles = 7;
	Player[] _sp = null;


	public Sound(GameScreen gameScreen) {
		_gs = gameScreen;
		_sp = new Player[_nbFiles];
		_in = new InputStream[_nbFiles];
	}

	void Free_Music(int i) {
		if (_sp[i] != null) {
			_sp[i].close();
			try { _in[i].close(); } catch (IOException e) { }
		}
		_sp[i] = null;
		System.gc();
	}

	/**
	 * mode true creates a MIDI player and false a WAV one. Media and I/O errors are swallowed, so
	 * the slot may stay null.
	 */
	void Load(String filename, boolean mode, boolean loop, int n) {
		try {
			_in[n] = getClass().getResourceAsStream(filename);
			if (mode)
				_sp[n] = Manager.createPlayer(_in[n], "audio/midi");
			else
				_sp[n] = Manager.createPlayer(_in[n], "audio/x-wav");
			_sp[n].realize();
			if (loop)
				_sp[n].setLoopCount(-1);
			else
				_sp[n].setLoopCount(1);
			_sp[n].prefetch();
		}
		catch (MediaException _e) {	}
		catch (IOException _e) { }
	}

	void Start_Music(int n) {
		// Returns without playing when _isMusic equals 1.
		if (_gs._isMusic == 1)
			return;
		if (_sp[n] == null)
			return;
		for (byte i = 0; i < _nbFiles; i++)
			if (_sp[i] != null)
				if (_sp[i].getState() == Player.STARTED)
					return;
		try {
			_sp[n].start();
		} catch (MediaException e) {}
	}

	void Stop_Music() {
		try {
			for (byte i = 0; i < _nbFiles; i++)
				if (_sp[i] != null)
					_sp[i].stop();
		} catch (MediaException e) {}
	}
}
