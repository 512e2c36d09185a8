package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image cut into a grid of frames
public class Image2 {
	Image _img;
	int _across;
	int _frameW, _frameH;

	public Image2(String path, int across, int down) {
		try { _img = Image.createImage(path); } catch (IOException e) { }
		_across = across;
		_frameW = _img.getWidth() / across;
		_frameH = _img.getHeight() / down;
	}

	// Anchors as MultiOutPut.print reads them: RIGHT and VCENTER move left, BOTTOM and HCENTER move up
	int anchorX(int x, int w, int a) {
		if ((a & Graphics.RIGHT) != 0)
			x -= w;
		if ((a & Graphics.VCENTER) != 0)
			x -= w / 2;
		return x;
	}

	int anchorY(int y, int h, int a) {
		if ((a & Graphics.BOTTOM) != 0)
			y -= h;
		if ((a & Graphics.HCENTER) != 0)
			y -= h / 2;
		return y;
	}

	void draw(Graphics g, int x, int y, int a) {
		g.drawImage(_img, anchorX(x, _img.getWidth(), a), anchorY(y, _img.getHeight(), a), 0);
	}

	void drawFrame(Graphics g, int x, int y, int frame, int a) {
		g.setClip(anchorX(x, _frameW, a), anchorY(y, _frameH, a), _frameW, _frameH);
		drawFrameB(g, x, y, frame, a);
	}

	// Same as drawFrame, within the caller's clip
	void drawFrameB(Graphics g, int x, int y, int frame, int a) {
		x = anchorX(x, _frameW, a);
		y = anchorY(y, _frameH, a);
		g.clipRect(x, y, _frameW, _frameH);
		g.drawImage(_img, x - (frame % _across) * _frameW, y - (frame / _across) * _frameH, 0);
	}
}
