/*
 * Measures leaf surfaces in one image or in every image of a folder. make shows the settings
 * dialog through showDialog and, if it is accepted, analyse logs the settings and passes each
 * accepted image to analyseImage. analyseImage mirrors the image, converts it to 8-bit,
 * auto-thresholds it, and removes components and holes below minimal sizes converted from mm² to
 * pixels. It then measures the result and saves a check image plus that check image merged with
 * the 8-bit copy. Paths, formats, scale factor and minimal sizes are static fields, so every
 * instance shares them and they carry over from one run to the next.
 */
package welvavex;

import gui.StatusBar;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.io.FileInfo;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;

import java.io.File;

import utilities.Folder;
import utilities.InfoImage;
import utilities.Merger;
import utilities.Morpho;
import utilities.Path;
import utilities.Saverx;

/** class managing the leaf surface measurement of single images or image folders */
public class WelvavexEducation {
	
	private int fimage[][][] = null;
	private static String outputimagespath;
	private static String outputresultspath;
	private static String outputimagesformat;
	private static String outputresultsformat;
	private boolean outputsaved;
	private int stackSize;
	private String dpi;
	private String outputresultsfile;
	private String resultsfilename;
	private String measuretyp;
	private boolean mergefiles;
	private boolean canceled;
	public static final int FILTEREDIMG = 0;
	public static final int ORIGINIMG = 1;
	public static final int BINARY = 2;
	
	/**
	 * Side of one pixel in millimetres, used only for uncalibrated images; it is the dialog
	 * default and the fallback for a non-positive entry, and analyseImage overwrites it per image
	 * when the image is calibrated.
	 */
	private static double scale_factor = 0.0846;
	private static boolean scaled = true;
	
	/**
	 * Minimal areas in mm², kept static so the next dialog starts from the last accepted values.
	 */
	private static double componentMinSize = 250;
	private static double holeMinSize = 100;
	
	private String arg;
	private ImagePlus imp;

	
	/**
	 * Resets the shared static paths, formats and minimal sizes but not scale_factor. mergefiles
	 * stays false here and is only set from outputresultsfile when showDialog reads the saving
	 * choice.
	 */
	public WelvavexEducation (){
		
		outputimagespath = System.getProperty("user.dir");
		outputresultspath = System.getProperty("user.dir");
		outputsaved = false;
		outputimagesformat = "bmp";
		outputresultsformat = "csv";
		dpi = "300";
		outputresultsfile = "only one results file";
		measuretyp = "default measures";
		componentMinSize = 250;
		holeMinSize = 100;

	}
	
	/**
	 * The saving label is derived from mergefile so the dialog preselects the matching choice;
	 * scale_factor and scaled are left as they are.
	 */
	public WelvavexEducation(String dpi, double componentminsize, double holeminsize,String imagespath, String resultspath, boolean mergefile, String imagesformat, String resultsformat){

		
		this.dpi = dpi;
		componentMinSize = componentminsize;
		holeMinSize = holeminsize;
		outputimagespath = imagespath;
		outputresultspath = resultspath;
		mergefiles = mergefile;
		if (mergefiles)
			outputresultsfile = "only one results file";
		else 
			outputresultsfile = "one results file per image";
		outputimagesformat = imagesformat;
		outputresultsformat = resultsformat;
		measuretyp = "default measures";


	}
	
	private String getResolution (){
		return dpi;
	}
	
	/**
	 * Static getters return whatever the last constructor or accepted dialog stored, so other
	 * classes can read the output settings without an instance.
	 */
	public static String getOutputImagesFormat(){
		return outputimagesformat;
	}
	
	public static String getOutputImagesPath(){
		return outputimagespath;
	}
	
	public static String getOutputResultsFormat(){
		return outputresultsformat;
	}
	
	public static String getOutputResultsPath(){
		return outputresultspath;
	}
	
	private double getScaleFactor (){
		return scale_factor;
	}
		
    /** Opens the settings dialog; returns false if it was canceled */
    public boolean showDialog(ImagePlus imp){
    	
    	// Values are read back with getNextNumber, getNextString and getNextChoice in the order
    	// fields are added. The pixel size field is therefore added and read under the same scaled
    	// flag.
    	GenericDialog gd = new GenericDialog("Leaver (Education) 1.2.2 - settings");
    	scaled = InfoImage.isCalibrated(imp);
    	if (!scaled){
    		gd.addNumericField("input - pixel size (mm) : ", scale_factor, 5);
    	}
    	
    	gd.addNumericField("Morpho : leaf - minimal size (mm2) : ", componentMinSize, 1);
    	gd.addNumericField("         hole - minimal size (mm2) : ", holeMinSize, 1);
    	gd.addMessage("____________________________________________");
    	gd.addMessage("                       ");
    	gd.addStringField("output images  - path ", outputimagespath, 20);
    	gd.addStringField("output results - path ", outputresultspath, 20);
    	String[] merging = new String [2];
    	merging[0] = "only one results file";
    	merging[1] = "one results file per image";
    	gd.addChoice("output results - saving ", merging, outputresultsfile);
    	String[]names = new String [5];
    	names[0] = "bmp"; names[1] = "gif"; names[2] = "jpeg"; names[3] = "png"; names[4] = "tiff";
    	gd.addChoice("output - images format ", names, outputimagesformat);
    	String[] rnames = new String [2];
    	rnames[0] = "csv"; rnames[1] = "txt";
    	gd.addChoice("output - results format ", rnames, outputresultsformat);

    	gd.showDialog();
    	// Canceling returns before any field is read, so all settings keep their previous values.
    	if (gd.wasCanceled()) return false;
    	
    	if (!scaled) {
    		scale_factor = gd.getNextNumber();
    		// Non-positive pixel sizes would make the mm² to pixel conversion meaningless, so they
    		// fall back to the default.
    		if (scale_factor <= 0)
    			scale_factor = 0.0846;
    	}
    	
    	componentMinSize = gd.getNextNumber();
    	// Negative minima are replaced by 2 mm² for leaves and 1 mm² for holes; zero is kept and
    	// gives a pixel limit of 0.
    	if (componentMinSize < 0)
    		componentMinSize = 2;
    	
    	holeMinSize = gd.getNextNumber();
    	if (holeMinSize < 0)
    		holeMinSize = 1;
    	
    	outputimagespath = gd.getNextString();
    	outputresultspath = gd.getNextString();
    	outputresultsfile = gd.getNextChoice();
    	// mergefiles depends on an exact match with the first label of the merging array, so the
    	// two strings must stay identical.
    	if (outputresultsfile.equals("only one results file"))
    		mergefiles = true;
    	else 
    		mergefiles = false;
    	outputimagesformat = gd.getNextChoice();
    	outputresultsformat = gd.getNextChoice();
    	
    	System.out.println ("Leaver (education) 1.2.2");
    	if (scaled)
    		System.out.println ("\t\t scale factor (mm) : read for each image");
    	else
    		System.out.println ("\t\t scale factor (mm) : " + scale_factor);
    	// mm² divided by the squared pixel side gives pixels, and adding 0.5 before the int cast
    	// rounds to the nearest integer. For example, 250 mm² at 0.0846 mm gives 250 / 0.00715716
    	// ≈ 34930.06, which prints as 34930.
    	System.out.println ("         component | size (mm2) : " + componentMinSize + " ---> pts : " + (int) (componentMinSize / (scale_factor*scale_factor) + 0.5));
		System.out.println ("         hole | size (mm2) : " + holeMinSize + " ---> pts : " + (int) (holeMinSize / (scale_factor*scale_factor) + 0.5));
		System.out.println ("         measures : " + measuretyp);
    	System.out.println ("         output images | path : " + outputimagespath);
		System.out.println ("         output results | path : " + outputresultspath);
		System.out.println ("         output | results files : " + outputresultsfile) ;
		System.out.println ("         output | images format : " + outputimagesformat) ;
		System.out.println ("         output | results format : " + outputresultsformat) ;
    	
		return true;
    }
  
    
    /** shows the settings dialog and runs the analysis; opening 1 = single image, 2 = whole folder */
    public int make(String arg, ImagePlus imp, int opening){
    	if(imp == null)
    		return 0;
    	this.arg = arg;
    	this.imp = imp;
    	// Starts the run with all of its fields reset.
    	stackSize = 0;

    	boolean apply = showDialog(imp);
    	
    	if (apply){
    		if (opening != 1 && opening != 2)
    			return 0;
    		IJ.setupDialog(imp, PlugInFilter.DOES_8G + PlugInFilter.DOES_16 + PlugInFilter.DOES_32 + PlugInFilter.DOES_RGB + PlugInFilter.SUPPORTS_MASKING);
			analyse(imp, opening);
    		return 1;
    	}
    	System.out.println ("Welvavex - aborted by the user ");
    	return 0;
    }
    
    
    /** logs the settings, then analyses the image or every image of its folder */
    private void analyse (ImagePlus imp, int opening){
		imp.getStack();
		imp.getStackSize();
		String separator = File.separator;
		Saverx.resetLog();
		Saverx.saveInLog("Leaver 1.2.2 (Education) - used settings ");
    	if (scaled)
    		Saverx.saveInLog("\t\t scale factor (mm) : read for each image");
    	else
    		Saverx.saveInLog("\t\t scale factor (mm) : " + scale_factor);
    	Saverx.saveInLog("   component | size (mm2) : " + componentMinSize + " ---> pts : " + (int) (componentMinSize / (scale_factor*scale_factor) + 0.5));
		Saverx.saveInLog("   hole | size (mm2) : " + holeMinSize + " ---> pts : " + (int) (holeMinSize / (scale_factor*scale_factor) + 0.5));
		Saverx.saveInLog("   measures : " + measuretyp);
		Saverx.saveInLog("   output images | path : " + outputimagespath);
		Saverx.saveInLog("   output results | path : " + outputresultspath);
		Saverx.saveInLog("   output | results files : " + outputresultsfile) ;
		Saverx.saveInLog("   output | images format : " + outputimagesformat) ;
		Saverx.saveInLog("   output | results format : " + outputresultsformat) ;
		Saverx.saveInLog("_________________________________________________________________");

   	
		if (opening == 1){
			String extension = Path.getExtension(imp.getTitle());
			// Only all-lowercase or all-uppercase extensions pass, so a name such as "leaf.Tif" is
			// skipped without a log entry.
			if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif")
					|| extension.equals("tif")  || extension.equals("tiff") || extension.equals("png")
						|| extension.equals("BMP") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF")
							|| extension.equals("TIF")  || extension.equals("TIFF") || extension.equals("PNG") ) {
				String pathimg = getOutputImagesPath() + separator ;
				String pathres = getOutputResultsPath() + separator ;
				
				int fileformat = imp.getOriginalFileInfo().fileFormat;
				// A second gate uses the format ImageJ recorded when opening the file; a rejected
				// image is logged with its numeric format code.
				if (fileformat == FileInfo.BMP || fileformat == FileInfo.GIF_OR_JPG || fileformat == FileInfo.TIFF) {
			//for unique image
					resultsfilename = pathres + Path.getRootName(imp.getTitle()) + "." + outputresultsformat;
					Measures meas = new Measures();
					// The results file must be initialised before analyseImage, because the
					// Measures built there uses the resultsfilename field set just above.
					meas.initEdResultsFile(resultsfilename, false);
				
					// display is true so the single image's check and merged images are shown as
					// well as saved.
					analyseImage(imp, pathimg, pathres, true, false);
				}
				else{
					Saverx.saveInLog("warning : treatment of file " + imp.getTitle() + " aborted - bad fileformat returned (" + fileformat +")");
				}
	    	
			}		
		}
		else if (opening == 2){
			// Check images for a folder go into a subfolder of the output images path named after
			// the source folder's short name.
			String folder = imp.getOriginalFileInfo().directory;
			String shortfolder = Path.getShortName(folder);
			String pathimg, pathres;
			String path = getOutputImagesPath() + separator;
			Saverx.addFolder(path, shortfolder);
			pathimg = path + shortfolder + separator;
			// With merging, one results file named after the folder is initialised once before the
			// loop. Otherwise each image gets its own file in a results subfolder, initialised
			// inside the loop.
			if (mergefiles){
				pathres = getOutputResultsPath() + separator;
				resultsfilename = pathres + shortfolder + "." + outputresultsformat;
				Measures meas = new Measures();
				meas.initEdResultsFile(resultsfilename, mergefiles);
			}
			else {
				path = getOutputResultsPath() + separator;
				Saverx.addFolder(path, shortfolder);
				pathres = path + shortfolder + separator;
			}
			File [] list = Folder.getFilesList(new File(folder));
			for (int i = 0; i < list.length; i++){
				if (list[i].isFile()) {
					String extension = Path.getExtension(list[i].getName());
					if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif")
						|| extension.equals("tif")  || extension.equals("tiff") || extension.equals("png")
							|| extension.equals("BMP") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF")
								|| extension.equals("TIF")  || extension.equals("TIFF") || extension.equals("PNG") ) {
						String fname = list[i].getParent() + separator + list[i].getName();
						ImagePlus mimp = new ImagePlus(fname);
						int fileformat = mimp.getOriginalFileInfo().fileFormat;
						if (fileformat == FileInfo.BMP || fileformat == FileInfo.GIF_OR_JPG || fileformat == FileInfo.TIFF) {
							if (!mergefiles){
								resultsfilename = pathres + Path.getRootName(mimp.getTitle()) + "." + outputresultsformat;
								Measures meas = new Measures();
								meas.initEdResultsFile(resultsfilename, mergefiles);
							}
							// Folder images are analysed without display, and the merge flag is
							// passed on so Measures knows which constructor to use.
							analyseImage(mimp, pathimg, pathres, false, mergefiles);
						}
						else{
							Saverx.saveInLog("warning : treatment of file " + fname + " aborted - bad fileformat returned (" + fileformat +")");
						}
					}
				}
				// Progress advances for every entry, skipped ones included, so it reaches 1.0
				// after the last; with 4 entries it shows 0.25, 0.5, 0.75, 1.0. It is reset to 0
				// afterwards.
				StatusBar.showProgress( (double)(i+1)/list.length );

			}
			StatusBar.showProgress(0.);
		
		}

    }
	

	/**
	 * Left-pads a number with zeros to four characters, for example 7 to "0007" and 42 to "0042";
	 * values of 1000 or more are returned unpadded.
	 */
	private String getIndex (int s){
		String index;

		if (s < 10){
	    	index = "000" + s;
    	}
    	else if (s < 100){
    		index = "00" + s;
    	}
    	else if (s < 1000){
    		index = "0" + s;
    	}
    	else{
    		index = s + "";
    	}
    	return index;
	}
	
	private void analyseImage (ImagePlus im, String pathimg, String pathres, boolean display, boolean merged){
				
		String shortname = Path.getRootName(im.getTitle());
		ImageProcessor ip = im.getProcessor();
		// For calibrated images the shared scale_factor is replaced by this image's pixel width,
		// and the value persists for later images.
		if (scaled)
			scale_factor = InfoImage.getPixelWidthInMillimeters(im);
		Saverx saverx = new Saverx();	
		Saverx.saveInLog("image " + shortname);
		Saverx.saveInLog("   image reversing...");
		StatusBar.showStatus("image reversing");
		// ip is the image's own processor, so the horizontal flip changes the image in place,
		// including a displayed single image.
		ip.flipHorizontal();

		Saverx.saveInLog("   bytes conversion...");
		StatusBar.showStatus("bytes conversion");		
		ImageProcessor ip2 = ip.convertToByte(true);
		// The 8-bit grey copy is duplicated before thresholding, so bim keeps the grey levels for
		// the later merge while ip2 becomes binary.
		ImageProcessor bip = ip2.duplicate();
		ImagePlus bim = new ImagePlus("8bit", bip);
		Saverx.saveInLog("   thresholding...");
		StatusBar.showStatus("thresholding...");
		ip2.autoThreshold();
		ImagePlus imp2 = new ImagePlus("morpho", ip2);

		// minimal sizes converted from mm2 to pixels
		int componentminsize = (int) (componentMinSize / (getScaleFactor()*getScaleFactor()) + 0.5);
		int holeminsize = (int) (holeMinSize / (getScaleFactor() * getScaleFactor()) + 0.5);
	
		// Morpho works on the thresholded image with the minima in pixels rather than mm².
		Morpho morpho = new Morpho(imp2, componentminsize, holeminsize); 
		boolean stack = false;
		morpho.cleanUp(stack, true);

		Saverx.saveInLog("   measurements...");
		StatusBar.showStatus("measurements...");
		Measures measures;
		// A merged results file also receives the image root name; a per-image file is given only
		// the file name.
		if (merged)
			measures = new Measures(resultsfilename, shortname);
		else
			measures = new Measures(resultsfilename);
		measures.setScalefactor(getScaleFactor());

		// makeEd must run before OutputFiles builds the check image, because that image is made
		// from these measures.
		measures.makeEd(imp2);
		
		ImagePlus imp3 = new OutputFiles(imp2, measures).createCheckImage();
		measures.saveEd();

		Saverx.saveInLog("   check files saving...");
		StatusBar.showStatus("check files saving...");
		String impath = pathimg + shortname;
		saverx.save(imp3, impath, outputimagesformat);
		if (display)
			imp3.show();
		ImagePlus imp4 = new Merger(bim, imp3).merge();
		// The "+" suffix keeps the merged image from overwriting the check image saved under the
		// same root name.
		impath = pathimg + shortname + "+";
		saverx.save(imp4, impath, outputimagesformat);
		if (display)
			imp4.show();
		Saverx.saveInLog("   done...");
		StatusBar.showStatus("done...");
		

	}

	
	
}
