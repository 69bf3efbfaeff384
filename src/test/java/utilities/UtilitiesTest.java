/*
 * Unit checks for Morpho cleanup and InfoImage unit conversion on small in-memory images.
 */
package utilities;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.measure.Calibration;
import ij.process.ByteProcessor;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void morphoRemovesSpecksAndFillsSmallHolesOnly(){
		ByteProcessor ip = new ByteProcessor(100, 100);
		ip.setColor(255);
		ip.fill();
		ip.setColor(0);
		ip.fillRect(10, 10, 80, 80);
		ip.fillRect(95, 95, 3, 3);
		ip.setColor(255);
		ip.fillRect(20, 20, 3, 3);
		ip.fillRect(50, 50, 20, 20);
		// An 80 by 80 leaf holds a 9-pixel and a 400-pixel hole, with a 9-pixel speck outside;
		// with minimums 10 and 50 only the speck goes and only the small hole is filled.
		new Morpho(new ImagePlus("morpho", ip), 10, 50).cleanUp(false, true);
		assertEquals(255, ip.get(96, 96));
		assertEquals(0, ip.get(21, 21));
		assertEquals(255, ip.get(60, 60));
		assertEquals(0, ip.get(40, 40));
	}

	@Test
	public void infoImageConvertsLengthUnitsToMillimeters(){
		ImagePlus imp = new ImagePlus("scan", new ByteProcessor(10, 10));
		assertFalse(InfoImage.isCalibrated(imp));
		Calibration cal = imp.getCalibration();
		cal.setUnit("inch");
		cal.pixelWidth = 1.0 / 300;
		assertTrue(InfoImage.isCalibrated(imp));
		// 1/300 inch times 25.4 gives about 0.0847 mm.
		assertEquals(0.0847, InfoImage.getPixelWidthInMillimeters(imp), 0.0001);
		cal.setUnit("cm");
		cal.pixelWidth = 0.01;
		assertEquals(0.1, InfoImage.getPixelWidthInMillimeters(imp), 1e-9);
	}
}
