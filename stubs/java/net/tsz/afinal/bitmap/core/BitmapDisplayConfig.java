// Stand-in for afinal's net.tsz.afinal.bitmap.core.BitmapDisplayConfig: written from this app's
// callers. The size a bitmap is decoded to.
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {

	private int bitmapWidth;
	private int bitmapHeight;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}
}
