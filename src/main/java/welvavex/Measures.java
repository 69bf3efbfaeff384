package welvavex;

import ij.IJ;
import ij.ImagePlus;

import java.util.ArrayList;
import java.util.List;

import utilities.Morpho;

/** measures the leaves of a cleaned image and writes one row per leaf to the results file */
public class Measures {

	private String resultsfilename;
	private String imagename;
	private double scalefactor;
	/** per leaf, in the order found: area (mm2) and centre x, y (pixels) */
	private List<double[]> leaves = new ArrayList<double[]>();

	public Measures(){
	}

	public Measures(String resultsfilename){
		this.resultsfilename = resultsfilename;
	}

	/** rows of a merged results file start with the image name */
	public Measures(String resultsfilename, String imagename){
		this.resultsfilename = resultsfilename;
		this.imagename = imagename;
	}

	private static String separator(){
		return WelvavexEducation.getOutputResultsFormat().equals("txt") ? "\t" : ",";
	}

	/** creates (overwrites) the results file with its header line */
	public void initEdResultsFile(String filename, boolean merged){
		IJ.saveString((merged ? "image" + separator() : "") + "leaf" + separator() + "area (mm2)\n", filename);
	}

	public void setScalefactor(double scalefactor){
		this.scalefactor = scalefactor;
	}

	/** each leaf is a connected region of 0 pixels; holes left in it are not counted */
	public void makeEd(ImagePlus binary){
		int w = binary.getWidth();
		for (int[] region : Morpho.regions(binary.getProcessor(), 0, true)){
			double x = 0, y = 0;
			for (int p : region){
				x += p % w;
				y += p / w;
			}
			leaves.add(new double[] {region.length * scalefactor * scalefactor, x / region.length, y / region.length});
		}
	}

	List<double[]> getLeaves(){
		return leaves;
	}

	/** appends the rows to the results file */
	public void saveEd(){
		for (int i = 0; i < leaves.size(); i++)
			IJ.append((imagename != null ? imagename + separator() : "") + (i + 1) + separator()
				+ IJ.d2s(leaves.get(i)[0], 3), resultsfilename);
	}
}
