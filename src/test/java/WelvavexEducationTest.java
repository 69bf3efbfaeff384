/*
 * End-to-end tests run the education analysis on synthetic scans of dark ellipses saved in a
 * temporary folder, then read back the written results and images. Each run goes through inMacro,
 * so ImageJ takes dialog values from an option string instead of showing the dialogs. The tests
 * check header lines, row counts, leaf numbering, and that each area equals the expected pixel
 * count times the squared pixel size.
 */
import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.process.ByteProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welvavex.WelvavexEducation;

public class WelvavexEducationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** white image with n dark ellipses of about 9425 pixels, one below the other */
	static ByteProcessor leaves(int n){
		// Each ellipse sits in its own 100-row band with a 20-pixel margin, so the leaves never
		// touch and each is found as one region.
		ByteProcessor ip = new ByteProcessor(300, 100 * n);
		ip.setColor(255);
		ip.fill();
		ip.setColor(0);
		for (int i = 0; i < n; i++)
			ip.fillOval(50, 100 * i + 20, 200, 60);
		return ip;
	}

	static File save(ByteProcessor ip, File dir, String name, double dpi){
		ImagePlus imp = new ImagePlus(name, ip);
		// With dpi above 0 a pixel is 1/dpi inch, so 100 dpi gives 25.4/100 = 0.254 mm; with 0 the
		// image stays uncalibrated.
		if (dpi > 0){
			imp.getCalibration().setUnit("inch");
			imp.getCalibration().pixelWidth = imp.getCalibration().pixelHeight = 1 / dpi;
		}
		File file = new File(dir, name);
		// The format is the text after the first dot, such as bmp for leaf.bmp or tif for
		// second.tif.
		IJ.saveAs(imp, name.substring(name.indexOf('.') + 1), file.getPath());
		return file;
	}

	/** runs job as ImageJ runs a macro, its dialogs filled from options */
	static void inMacro(String options, Runnable job) throws Exception {
		// The error is kept in an array so the lambda can set it, and it is rethrown after join
		// because a failure on another thread would not fail the test.
		Throwable[] error = new Throwable[1];
		Thread thread = new Thread(() -> {
			Macro.setOptions(options);
			try { job.run(); } catch (Throwable e) { error[0] = e; }
		}, "Run$_test");
		thread.start();
		thread.join();
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}

	static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	static void assertArea(String row, double pixels, double pixelSize){
		// Splitting on comma or tab reads both results formats; the area is the last cell and must
		// match within 0.1 percent.
		String[] cells = row.split("[,\t]");
		assertEquals(pixels * pixelSize * pixelSize, Double.parseDouble(cells[cells.length - 1]), pixels * pixelSize * pixelSize * 0.001);
	}

	/**
	 * The count of 0 pixels in one drawn ellipse, which every measured leaf is expected to keep
	 * after cleanup.
	 */
	static final int LEAF = leaves(1).getHistogram()[0];

	String settings(File out){
		return " morpho=10 hole=1 output=" + out + " output_0=" + out + " output_2=bmp output_3=csv";
	}

	@Test
	public void singleImageFromThePluginsMenu() throws Exception {
		File scan = save(leaves(2), tmp.newFolder("scans"), "leaf.bmp", 0), out = tmp.newFolder("out");
		inMacro("analyse=[single image] path=" + scan + " input=0.1" + settings(out), () -> new EducationLauncher_().run(""));
		List<String> rows = lines(new File(out, "leaf.csv"));
		// A header plus one row per leaf, so two ellipses give 3 lines.
		assertEquals(3, rows.size());
		assertEquals("leaf,area (mm2)", rows.get(0));
		assertTrue(rows.get(2).startsWith("2,"));
		assertArea(rows.get(2), LEAF, 0.1);
		assertTrue(new File(out, "leaf.bmp").isFile());
		assertTrue(new File(out, "leaf+.bmp").isFile());
	}

	File folder(boolean merged, String format) throws Exception {
		File scans = tmp.newFolder("scans"), images = tmp.newFolder("images"), results = tmp.newFolder("results");
		save(leaves(1), scans, "a.bmp", 0);
		ImagePlus b = IJ.openImage(save(leaves(2), scans, "b.bmp", 0).getPath());
		WelvavexEducation welvavex = new WelvavexEducation("300", 10, 1, images.getPath(), results.getPath(), merged, "png", format);
		// Opening 2 makes the run cover the whole folder of b, so a.bmp is analysed as well.
		inMacro("input=0.1", () -> welvavex.make("", b, 2));
		assertTrue(new File(images, "scans/a+.png").isFile());
		assertTrue(new File(images, "scans/b.png").isFile());
		return results;
	}

	@Test
	public void wholeFolderInOneResultsFile() throws Exception {
		List<String> rows = lines(new File(folder(true, "txt"), "scans.txt"));
		assertEquals("image\tleaf\tarea (mm2)", rows.get(0));
		// a has one leaf and b two, so the merged file holds a header and 3 rows, each led by the
		// image name.
		assertEquals(4, rows.size());
		assertTrue(rows.get(1).startsWith("a\t1\t"));
		assertTrue(rows.get(3).startsWith("b\t2\t"));
		assertArea(rows.get(3), LEAF, 0.1);
	}

	@Test
	public void wholeFolderInOneResultsFilePerImage() throws Exception {
		File results = folder(false, "csv");
		assertEquals(2, lines(new File(results, "scans/a.csv")).size());
		List<String> rows = lines(new File(results, "scans/b.csv"));
		assertEquals("leaf,area (mm2)", rows.get(0));
		assertEquals(3, rows.size());
		assertArea(rows.get(1), LEAF, 0.1);
	}

	@Test
	public void dialogFallbacksAndRefusedFormats() throws Exception {
		File out = tmp.newFolder("out");
		// negative minimal sizes give 2 and 1 mm2, a pixel size of 0 gives 0.0846 mm
		ByteProcessor ip = leaves(1);
		ip.setColor(255);
		// The existing comment's fallbacks give about 279 pixels for 2 mm2 and 140 for 1 mm2, so
		// this 100-pixel hole is filled and the 25-pixel speck below is removed.
		ip.fillRect(140, 45, 10, 10);
		ip.setColor(0);
		ip.fillRect(10, 10, 5, 5);
		ImagePlus speckled = IJ.openImage(save(ip, tmp.newFolder("scans"), "leaf.bmp", 0).getPath());
		inMacro("input=0 morpho=-1 hole=-1 output=" + out + " output_0=" + out, () -> new WelvavexEducation().make("", speckled, 1));
		List<String> rows = lines(new File(out, "leaf.csv"));
		// One row only, because the speck did not survive as a second leaf.
		assertEquals(2, rows.size());
		assertArea(rows.get(1), LEAF, 0.0846);
		// ImageJ opens a PNG as format 9, which is skipped
		ImagePlus png = IJ.openImage(save(leaves(1), tmp.newFolder("png"), "leaf.png", 0).getPath());
		inMacro("input=0.1" + settings(out), () -> new WelvavexEducation().make("", png, 1));
		assertFalse(new File(out, "leaf.png").exists());
	}

	@Test
	public void calibratedImageAfterAnUncalibratedOne() throws Exception {
		File scans = tmp.newFolder("scans"), out = tmp.newFolder("out");
		ImagePlus bmp = IJ.openImage(save(leaves(1), scans, "first.bmp", 0).getPath());
		ImagePlus tiff = IJ.openImage(save(leaves(1), scans, "second.tif", 100).getPath());
		inMacro("input=0.1" + settings(out), () -> new WelvavexEducation().make("", bmp, 1));
		// This run gets no input= option, so the expected 0.254 mm pixel can only come from the
		// TIFF's calibration.
		inMacro(settings(out), () -> new WelvavexEducation().make("", tiff, 1));
		assertArea(lines(new File(out, "second.csv")).get(1), LEAF, 25.4 / 100);
	}
}
