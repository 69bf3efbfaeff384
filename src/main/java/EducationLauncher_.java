/*
 * ImageJ plugin entry point: running it builds an EducationLauncher and ignores its argument.
 */
import gui.EducationLauncher;

import ij.plugin.PlugIn;

public class EducationLauncher_ implements PlugIn {

	 public void run(String arg){
		 new EducationLauncher();
	 }
}
