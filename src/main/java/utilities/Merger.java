package utilities;

import ij.ImagePlus;
import ij.plugin.ImageCalculator;

/** lays the RGB check image over the 8-bit grey scan */
public class Merger {

	private ImagePlus grey;
	private ImagePlus check;

	public Merger(ImagePlus grey, ImagePlus check){
		this.grey = grey;
		this.check = check;
	}

	/** a new RGB image, the pixel-by-pixel average of both */
	public ImagePlus merge(){
		ImagePlus rgb = new ImagePlus("grey", grey.getProcessor().convertToRGB());
		return new ImageCalculator().run("Average create", rgb, check);
	}
}
