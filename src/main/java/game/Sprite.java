/*
 * Loads a sprite from a PNG atlas and a binary .spr description under /gfx, then draws its frames.
 * Load parses the .spr into a raw frame table, per-piece atlas rectangles and a colour table.
 * drawFrame walks a frame's piece list, and drawSubImage either clips the atlas to one piece or
 * fills a solid coloured rectangle. draw saves and restores the clip because each piece changes
 * it.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	String _name;
	Image _img;

	byte[] b_read = new byte[1];
	short[] _coordsX;
	short[] _coordsY;
	short[] _coordsW;
	short[] _coordsH;

	// Variables
	byte _refAnime;
	byte _curFrame;
	int _delFrame;
	int _triFrame;
	boolean _hidden;
	boolean _isAnimedOneCycle;

	boolean _controlOptions;

	// Nombre de sprites chargees
	int _loadedSprites;

	// Donnes du sprite
	byte[] _info;
	short[] _colorTable;

	// Pointeurs
	int[] _spritePointer;
	int[] _framePointer;


	public Sprite(String name) {
		try { _img = Image.createImage("/gfx/" + name + ".png"); } catch (IOException e) { }
		_name = name;
		_hidden = false;
		_curFrame = 0;
		_delFrame = _triFrame = 0;
		Load();
	}

	void Load() {
		InputStream _file;
		//
		short _info_size, _info_loaded_sprites, _info_nb_frames;
		int _index=0, _sp_index=0, _nb_parts, _fr_index=0;
		byte _n_col;
		int _col_loaded_colors;

		// The header fields are big-endian shorts: data size, number of animations and total
		// number of frames.
		_file = getClass().getResourceAsStream("/gfx/" + _name + ".spr");

		// Header
		_info_size = readShort(_file);
		_info_loaded_sprites = readShort(_file);
		_info_nb_frames = readShort(_file);
		_loadedSprites = _info_loaded_sprites;

		// Control du tableau d'options
		_info_size -= 5;
		// Example: a size field of 100 keeps 95 data bytes, or 93 when this flag is set, because
		// two option bytes are then consumed.
		_controlOptions = readByte(_file) > 0;
		if (_controlOptions) {
			readUnsignedByte(_file);
			readUnsignedByte(_file);
			_info_size -= 2;
		}

		// Donnees
		_info = new byte[_info_size];
		for (_index = 0; _index < _info_size; _index++)
			_info[_index] = readByte(_file);

		// Init des pointeurs
		_index = 0;
		_spritePointer = new int[_info_loaded_sprites];
		_framePointer = new int[_info_nb_frames];
		byte _fl_index = 0;

		// Remplissage des pointeurs
		for (_sp_index = 0; _sp_index < _info_loaded_sprites; _sp_index++) {
			_nb_parts = _info[_index++];
			if (_controlOptions)
				_fl_index = _info[_index++];
			_n_col = _info[_index++];
			// _spritePointer maps an animation to its first slot in _framePointer. Each
			// _framePointer slot holds the _info offset of a frame's piece count.
			_spritePointer[_sp_index] = _fr_index;
			for (int _i=0; _i < _nb_parts; _i++) {
				_framePointer[_fr_index++] = _index;
				// Skips one frame record: a count byte, three bytes per piece and two per colour.
				// For example, 2 pieces with 1 colour advance 2*3+1+1*2 = 9 bytes.
				_index += _info[_index]*3 + 1 + _n_col*2;
				// Option bits 1 and 2 each add a block made of a count byte plus four bytes per
				// entry.
				if (_controlOptions) {
					if ((_fl_index & 1) == 1)
						_index += _info[_index]*4 + 1;
					if ((_fl_index & 2) == 2)
						_index += _info[_index]*4 + 1;
				}
			}
		}

		// Coordonnees
		_info_size = readShort(_file);
		_coordsX = new short[_info_size];
		_coordsY = new short[_info_size];
		_coordsW = new short[_info_size];
		_coordsH = new short[_info_size];
		for (_sp_index = 0; _sp_index < _info_size; _sp_index++) {
			_coordsX[_sp_index] = (short)readUnsignedByte(_file);
			_coordsY[_sp_index] = (short)readUnsignedByte(_file);
			_coordsW[_sp_index] = readByte(_file);
			_coordsH[_sp_index] = readByte(_file);
		}

		// Couleurs
		_col_loaded_colors = readShort(_file) * 5;
		_colorTable = new short[_col_loaded_colors];
		for (int _i = 0; _i < _col_loaded_colors; _i++) {
			_index = readByte(_file);
			if (_index < 0)
				_index = 256 + _index;
			_colorTable[_i] = (short)_index;
		}
		try { _file.close(); } catch (IOException e) { }
	}

	private byte readByte(InputStream is) {
		try {
			is.read(b_read);
			return b_read[0];
		}
		catch (IOException ex)
		{
			return 0;
		}
	}

	void draw(Graphics g, int x, int y) { draw(g, x, y, 0); }

	void draw(Graphics g, int x, int y, int a) {
		int _bx = g.getClipX(), _by = g.getClipY(), _bw = g.getClipWidth(), _bh = g.getClipHeight();
		if (!_hidden)
			drawFrame(g, _refAnime, _curFrame, x, y, a);
		g.setClip(_bx, _by, _bw, _bh);
	}

	void drawFrame(Graphics g, int anime, int frame, int x, int y, int a) {
		// Each piece is three signed bytes: a piece index, then x and y offsets added to the draw
		// position.
		int index = _framePointer[_spritePointer[anime] + frame];
		byte a0, a1, a2;
		int b0 = _info[index++];
		for (int i = 0; i < b0; i++) {
			a0 = _info[index++];
			a1 = _info[index++];
			a2 = _info[index++];
			drawSubImage(g, a0, x+a1, y+a2, a);
		}
	}

	void drawSubImage(Graphics g, int index, int x, int y, int a) {
		if (index < 0) {
			// Negative indices select colour entries: -1 maps to offset 0 and -2 to offset 5.
			index = (index + 1) * -5;
			g.setClip(x, y, _colorTable[index], _colorTable[index+1]);
			g.setColor(_colorTable[index+4], _colorTable[index+3], _colorTable[index+2]);
			g.fillRect(x, y, _colorTable[index], _colorTable[index+1]);
		}
		else {
			// Ancrage bas : y designe le bas du morceau
			if ((a&Graphics.BOTTOM) !=0 ) y-=_coordsH[index];

			g.setClip(x, y, _coordsW[index], _coordsH[index]);
			// Shifts the whole atlas so the piece's atlas corner lands on x,y; the clip shows only
			// that piece.
			g.drawImage(_img, x-_coordsX[index], y-_coordsY[index], 0);
		}
	}

	private short readShort(InputStream is) {
		// High byte first: bytes 1 and 44 give 300.
		return (short)((readUnsignedByte(is) << 8) + readUnsignedByte(is));
	}

	private int readUnsignedByte(InputStream is) {
		int result = readByte(is);
		if (result < 0)
			result = 256 + result;
		return result;
	}
}
