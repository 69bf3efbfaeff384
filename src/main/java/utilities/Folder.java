package utilities;

import java.io.File;
import java.util.Arrays;

/** folder helpers */
public class Folder {

	/** the folder's entries, sorted by name */
	public static File[] getFilesList(File folder){
		File[] list = folder.listFiles();
		Arrays.sort(list);
		return list;
	}
}
