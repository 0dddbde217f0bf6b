/*
 * Splits a string into lines that fit a pixel width, using per-character widths from a Paint, and
 * draws them to a Canvas one line height apart. Call reset before draw: it applies the text size
 * and red colour, clears the old lines and wraps again.
 */
package com.ralsadex.account.activity.sale.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Vector;

public class TextWrapper {

	private int x		= 0;
	private int y		= 0;
	private int maxWidth		= 0;
	private int maxHeight		= 0;
	private int lineHeight		= 0;
	private int maxVisibleLines	= 0;

	protected int sizeA			= 0;
	protected int sizeB			= 0;
	protected int sizeC			= 0;
	private int lineCount		= 0;
	private int firstLine		= 0;
	private int textSize		= 0;

	private String text				= "";
	private Vector<String> lines	= null;
	private Paint paint				= null;

	public TextWrapper(String str, int px, int py, int maxw, int maxh, int linesA, int linesB, int linesC, int ftsize) {

		paint = new Paint();
		lines = new Vector<String>();
		
		text = str;
		x = px;
		y = py;

		maxWidth = maxw;
		maxHeight = maxh;

		sizeA = linesA;
		sizeB = linesB; 
		sizeC = linesC;
		
		textSize = ftsize;
	}

	public void reset() {
		lines.clear();
		lineCount = 0;
		paint.setTextSize(textSize);
		paint.setColor(Color.RED);
		wrapLines();
	}

	/**
	 * Draws from firstLine with the first baseline at y. Since j runs up to maxVisibleLines
	 * inclusive, one more line than fits may be drawn; a height of 100 px with 20 px lines shows
	 * up to 6.
	 */
	public void draw(Canvas canvas) {	
		for ( int i = firstLine, j = 0; i < lineCount && j <= maxVisibleLines; i++, j++) {
			canvas.drawText(lines.elementAt(i), x, y + j * lineHeight, paint);
		}
	}

	public void wrapLines( ) {
		
		int tmpWidth = 0;
		int startPos = 0;
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The height is ceil(descent - top) plus 2 px of spacing; for example, descent 5 and top
		// -18 give 25.
		lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		maxVisibleLines = maxHeight / lineHeight;
		
		int len = text.length();

		for ( int i = 0; i < len; ++i ) {
			
			char c = text.charAt(i);
			
			float[] w = new float[1];
			
			String str=String.valueOf(c);
			paint.getTextWidths(str, w);
	
			if ( c == '\n' ) {
				lineCount++;
				lines.addElement(text.substring(startPos, i));
				startPos = i + 1;
				tmpWidth = 0;
			} else {					
				tmpWidth += (int) Math.ceil(w[0]);

				if ( tmpWidth > maxWidth ) {
					lineCount++;
					lines.addElement(text.substring(startPos, i));
					// the overflowing char starts the next line and is measured again
					startPos = i--;
					tmpWidth = 0;
				} else if ( i == (len - 1) ) {
					lineCount++;
					lines.addElement(text.substring(startPos, len));
				}
			}
			
		}
	}
	
}
