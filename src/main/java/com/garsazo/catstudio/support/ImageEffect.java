/*
 * Produces brightness and contrast variants of one source image on a scale of numPic steps. The
 * latest result is kept for getOutput, which returns null until brighten or contrast has been
 * called.
 */
package com.garsazo.catstudio.support;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.JFrame;

public class ImageEffect extends JFrame{

	private int numPic = 1;
	private BufferedImage iSrc;
	private BufferedImage iDest;
	public ImageEffect(BufferedImage in, int numPic)
	{
		iSrc = in;
		if (numPic < 1)
			this.numPic= 1;
		else
			this.numPic=numPic;
	}
	public void brighten(int chg, boolean increase)
	{
		float value = 10.0f;
		// chg is clamped to 0..numPic and maps linearly onto the offset range 10..255. With numPic
		// 5 and chg 2, increasing gives 10+49*2=108 and decreasing gives 255-98=157.
		if (chg > numPic)
			chg=numPic;
		else if (chg < 0)
			chg=0;
	  iDest = new BufferedImage(iSrc.getWidth (), iSrc.getHeight (), iSrc.getType ());
	 	int total=255-10;
	 	if (increase) value = 10+ total/(float)numPic*chg;
	 	else value = 255-total/(float)numPic*chg;
		RescaleOp rescale = new RescaleOp(1.0f, value, null);
		rescale.filter (iSrc, iDest);
	}
	public void contrast(int chg, boolean increase)
	{
		float factor = 1.0f;
		if (chg > numPic)
			chg=numPic;
		else if (chg < 0)
			chg=0;
			
 	int total=2-0;
 	// The scale factor runs from 0 to 2 across the steps. With numPic 4 and chg 1 it is 0.5 when
 	// increasing and 1.5 otherwise; the offset is always 10.
 	if (increase) factor = 0+ total/(float)numPic*chg;
 	else factor = 2-total/(float)numPic*chg;
	 
	  iDest = new BufferedImage(iSrc.getWidth (), iSrc.getHeight (), iSrc.getType ());

		RescaleOp rescale = new RescaleOp(factor, 10.0f, null);
		rescale.filter (iSrc, iDest);
	}

	public BufferedImage getOutput(){return this.iDest;}
}
