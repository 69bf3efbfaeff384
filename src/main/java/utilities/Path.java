package utilities;

import java.io.File;

/** file name helpers */
public class Path {

	/** text after the last '.', case kept; "" when there is none */
	public static String getExtension(String name){
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** the name without its last extension */
	public static String getRootName(String name){
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** the last folder's name of a folder path, which may end with a separator */
	public static String getShortName(String folder){
		return new File(folder).getName();
	}
}
