package gui;

import ij.IJ;
import ij.gui.GenericDialog;
import ij.io.OpenDialog;

import welvavex.WelvavexEducation;

/** asks for the analysis mode and an image, then starts the analysis */
public class EducationLauncher {

	public EducationLauncher(){
		GenericDialog gd = new GenericDialog("Leaver (Education) 1.2.2");
		gd.addChoice("analyse : ", new String[] {"single image", "whole folder"}, "single image");
		gd.showDialog();
		if (gd.wasCanceled()) return;
		// opening 1 = single image, 2 = whole folder (any image of the folder is picked)
		int opening = gd.getNextChoiceIndex() + 1;
		String path = new OpenDialog("Select an image").getPath();
		if (path == null) return;
		new WelvavexEducation().make("", IJ.openImage(path), opening);
	}
}
