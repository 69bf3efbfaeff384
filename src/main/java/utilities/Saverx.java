package utilities;

import ij.IJ;
import ij.ImagePlus;

import java.io.File;

/** the analysis log, kept in ImageJ's Log window, and the saving of output files */
public class Saverx {

	public static void resetLog(){
		IJ.log("\\Clear");
	}

	public static void saveInLog(String line){
		IJ.log(line);
	}

	/** creates folder path + name when it is not there */
	public static void addFolder(String path, String name){
		new File(path + name).mkdirs();
	}

	/** saves imp at path, given without extension, in format bmp, gif, jpeg, png or tiff */
	public void save(ImagePlus imp, String path, String format){
		IJ.saveAs(imp, format, path);
	}
}
