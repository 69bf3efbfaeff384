package gui;

import ij.IJ;

/** status line and progress bar of the analysis, handed on to ImageJ's own */
public class StatusBar {

	public static void showStatus(String message){
		IJ.showStatus(message);
	}

	public static void showProgress(double progress){
		IJ.showProgress(progress);
	}
}
