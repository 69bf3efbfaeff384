package utilities;

import ij.ImagePlus;

/** reads the pixel size of an image from its calibration */
public class InfoImage {

	/** true when the calibration's length unit converts to millimetres */
	public static boolean isCalibrated(ImagePlus imp){
		return millimetersPerUnit(imp.getCalibration().getUnit()) > 0;
	}

	public static double getPixelWidthInMillimeters(ImagePlus imp){
		return imp.getCalibration().pixelWidth * millimetersPerUnit(imp.getCalibration().getUnit());
	}

	/** 0 for a unit that is no length, such as "pixel" */
	private static double millimetersPerUnit(String unit){
		switch (unit){
			case "mm": return 1;
			case "cm": return 10;
			case "\u00b5m": case "um": case "micron": return 0.001;
			case "inch": return 25.4;
			default: return 0;
		}
	}
}
