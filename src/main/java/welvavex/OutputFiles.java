/*
 * Paints every 0 pixel of the cleaned binary green and the rest white, then writes each leaf's
 * 1-based number, in the order Measures found the leaves, in black at its centre. makeEd must
 * already have run on the Measures, or no numbers are drawn.
 */
package welvavex;

import ij.ImagePlus;

import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Font;

/** draws the check image: leaves green on white, each with its number from the measures */
public class OutputFiles {

	private ImagePlus binary;
	private Measures measures;

	public OutputFiles(ImagePlus binary, Measures measures){
		this.binary = binary;
		this.measures = measures;
	}

	public ImagePlus createCheckImage(){
		ImageProcessor bin = binary.getProcessor();
		ColorProcessor check = new ColorProcessor(bin.getWidth(), bin.getHeight());
		for (int p = 0; p < bin.getPixelCount(); p++)
			check.set(p, bin.get(p) == 0 ? 0x00ff00 : 0xffffff);
		check.setColor(Color.black);
		int size = Math.max(12, bin.getHeight() / 50);
		check.setFont(new Font("SansSerif", Font.BOLD, size));
		check.setJustification(ImageProcessor.CENTER_JUSTIFY);
		int number = 0;
		// Half the font size is added to the centre's y because drawString puts the text's
		// baseline at y, so each number sits roughly centred on its leaf.
		for (double[] leaf : measures.getLeaves())
			check.drawString(String.valueOf(++number), (int) leaf[1], (int) leaf[2] + size / 2);
		return new ImagePlus(binary.getTitle(), check);
	}
}
