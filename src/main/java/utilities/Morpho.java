package utilities;

import ij.ImagePlus;
import ij.ImageStack;

import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** cleans a thresholded image, where leaf pixels are 0 and background is 255 */
public class Morpho {

	private ImagePlus binary;
	private int componentMinSize;
	private int holeMinSize;

	/** minimal sizes in pixels; 0 removes nothing */
	public Morpho(ImagePlus binary, int componentMinSize, int holeMinSize){
		this.binary = binary;
		this.componentMinSize = componentMinSize;
		this.holeMinSize = holeMinSize;
	}

	/**
	 * Leaf regions smaller than componentMinSize become background; with holes, background
	 * regions smaller than holeMinSize become leaf. Every slice when stack, else the current one.
	 */
	public void cleanUp(boolean stack, boolean holes){
		ImageStack slices = binary.getStack();
		for (int s = 1; s <= slices.getSize(); s++){
			if (!stack && s != binary.getCurrentSlice())
				continue;
			ImageProcessor ip = slices.getProcessor(s);
			fill(ip, 0, componentMinSize, true);
			if (holes)
				fill(ip, 255, holeMinSize, false);
		}
	}

	private static void fill(ImageProcessor ip, int value, int minSize, boolean eight){
		for (int[] region : regions(ip, value, eight))
			if (region.length < minSize)
				for (int p : region)
					ip.set(p, 255 - value);
	}

	/**
	 * The connected regions of pixels equal to value, each as its pixel indices, in the raster
	 * order of their first pixel. Leaves are 8-connected, so the background between them is
	 * 4-connected.
	 */
	public static List<int[]> regions(ImageProcessor ip, int value, boolean eight){
		int w = ip.getWidth(), h = ip.getHeight();
		boolean[] seen = new boolean[w * h];
		int[] queue = new int[w * h];
		List<int[]> regions = new ArrayList<int[]>();
		for (int start = 0; start < w * h; start++){
			if (seen[start] || ip.get(start) != value)
				continue;
			seen[start] = true;
			queue[0] = start;
			int n = 1;
			for (int i = 0; i < n; i++){
				int x = queue[i] % w, y = queue[i] / w;
				for (int dy = -1; dy <= 1; dy++)
					for (int dx = -1; dx <= 1; dx++){
						int nx = x + dx, ny = y + dy, q = ny * w + nx;
						if ((eight || dx == 0 || dy == 0) && nx >= 0 && ny >= 0 && nx < w && ny < h
								&& !seen[q] && ip.get(q) == value){
							seen[q] = true;
							queue[n++] = q;
						}
					}
			}
			regions.add(Arrays.copyOf(queue, n));
		}
		return regions;
	}
}
