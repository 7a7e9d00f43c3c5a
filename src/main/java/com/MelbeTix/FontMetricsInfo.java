/*
 * Holds a font height and 96 per-index widths, all starting at zero.
 */
package com.MelbeTix;

public class FontMetricsInfo
{
	public short[] nFontWidth = new short[96];
	public short nFontHeight = 0;

	FontMetricsInfo()
	{
		int i;
		for (i = 0; i < 96; i++) {
			nFontWidth[i] = 0;
		}
	}

	public short GetFontHeight()
	{
		return nFontHeight;
	}

	public void SetFontHeight(short val) {
		this.nFontHeight = val;
	}

	/**
	 * Returns the live array, so caller writes change these widths.
	 */
	public short[] GetFontWidth() {
		return nFontWidth;
	}

	public void SetFontWidth(int index, short val) {
		this.nFontWidth[index] = val;
	}
}
