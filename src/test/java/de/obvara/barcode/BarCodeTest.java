package de.obvara.barcode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BarCodeTest {

	/** Standard EAN/UPC digit encodings (L set, left half), 1 = dark module. */
	private static final String[] L = { "0001101", "0011001", "0010011",
			"0111101", "0100011", "0110001", "0101111", "0111011", "0110111",
			"0001011" };

	/** A barcode of the factory with 2 pixels per module, wide elements 2 modules. */
	private static BarCode create(String codec, String code) throws BarCodeException {
		Map<String, String> props = new HashMap<String, String>();
		props.put("code", code);
		props.put("narrowBarUnits", "2");
		props.put("wideBarUnits", "4");
		return BarCodeFactory.getUnique().createBarCode(codec, props);
	}

	private static BufferedImage paint(BarCode code) {
		BufferedImage image = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 120);
		code.paint(g);
		g.dispose();
		return image;
	}

	/** Module string (1 dark) of the scanline at y from the left margin, 2 pixels per module. */
	private static String modules(BufferedImage image, int y, int from) {
		StringBuilder sb = new StringBuilder();
		for (int x = from; x + 1 < image.getWidth(); x += 2) {
			sb.append((image.getRGB(x, y) & 0xffffff) == 0 ? '1' : '0');
		}
		return sb.toString().replaceAll("0+$", "");
	}

	private static String runs(String modules) {
		List<Integer> runs = new ArrayList<Integer>();
		for (int i = 0; i < modules.length();) {
			int j = i;
			while (j < modules.length() && modules.charAt(j) == modules.charAt(i)) {
				j++;
			}
			runs.add(j - i);
			i = j;
		}
		return runs.toString();
	}

	private static String r(String l) {
		return l.replace('0', 'x').replace('1', '0').replace('x', '1');
	}

	@Test
	void ean8IsDrawnWithCheckDigitAndStandardModules() throws Exception {
		BarCode code = create("EAN8", "1234567");
		BufferedImage image = paint(code);
		assertEquals("12345670", code.getCodeIntern());
		String expected = "101" + L[1] + L[2] + L[3] + L[4] + "01010" + r(L[5])
				+ r(L[6]) + r(L[7]) + r(L[0]) + "101";
		assertEquals(expected, modules(image, 40, 10));
	}

	@Test
	void interleaved2of5PairsBarsAndSpaces() throws Exception {
		BarCode code = create("INTERLEAVED25", "1234");
		BufferedImage image = paint(code);
		// even length with checksum: a leading zero, then the check digit 8
		assertEquals("012348", code.getCodeIntern());
		// narrow 1 module (2 px), wide 2 modules; pairs (0,1) (2,3) (4,8)
		String expected = "[1, 1, 1, 1, " // start
				+ "1, 2, 1, 1, 2, 1, 2, 1, 1, 2, " // 0 = nnwwn bars, 1 = wnnnw spaces
				+ "1, 2, 2, 2, 1, 1, 1, 1, 2, 1, " // 2 = nwnnw, 3 = wwnnn
				+ "1, 2, 1, 1, 2, 1, 1, 2, 2, 1, " // 4 = nnwnw, 8 = wnnwn
				+ "2, 1, 1]"; // stop
		assertEquals(expected, runs(modules(image, 40, 10)));
	}

	@Test
	void interleaved2of5WidthCoversThePaintedBars() throws Exception {
		BarCode code = create("INTERLEAVED25", "1234");
		paint(code);
		assertEquals(code.getEndOfCode() - code.getLeftMarginUnits(), code.calculateBarWidth());
	}

	@Test
	void matrix2of5DrawsTheCheckDigitItsWidthCounts() throws Exception {
		BarCode code = create("MAT25", "1234");
		paint(code);
		assertEquals("12348", code.getCodeIntern());
		assertEquals(code.getEndOfCode() - code.getLeftMarginUnits(), code.calculateBarWidth());
	}

	@Test
	void checkDigitsFollowTheSymbologies() throws Exception {
		BarCode ean13 = create("EAN13", "400638133393");
		paint(ean13);
		assertEquals("4006381333931", ean13.getCode());
		BarCode upce = create("UPCE", "425261");
		paint(upce);
		assertEquals("04252614", upce.getCodeIntern());
		BarCode code39 = create("CODE39", "CODE39");
		paint(code39);
		assertEquals("CODE39W", code39.getCodeIntern());
		BarCode code11 = create("CODE11", "123-45");
		paint(code11);
		assertEquals("123-455", code11.getCodeIntern());
	}

	@Test
	void wrongInputIsRefused() throws Exception {
		BarCode ean8 = create("EAN8", "123456");
		assertThrows(IllegalArgumentException.class, () -> paint(ean8));
		assertThrows(BarCodeException.class, () -> create("EAN9", "1234567"));
		Map<String, String> props = new HashMap<String, String>();
		props.put("narrowBarUnits", "two");
		assertThrows(BarCodeException.class,
				() -> BarCodeFactory.getUnique().createBarCode("EAN8", props));
	}

	@Test
	void code128UsesCodeSetCForDigitRuns() {
		BarCode128 code = new BarCode128();
		List<Integer> values = code.encode("AB123456");
		assertArrayEquals(new Object[] { 104, 33, 34, 99, 12, 34, 56 }, values.toArray());
	}

	@Test
	void ean13SupplementEncodesTheSupplementCode() throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		props.put("code", "4006381333931");
		props.put("codeSup", "12");
		props.put("UPCEANSupplement2", "true");
		props.put("narrowBarUnits", "2");
		props.put("wideBarUnits", "4");
		BarCode code = BarCodeFactory.getUnique().createBarCode("EAN13", props);
		BufferedImage image = paint(code);
		// 9 modules gap, guard 1011, "1" and "2" both in set A (12 % 4 == 0), separator 01
		String supplement = "000000000" + "1011" + L[1] + "01" + L[2];
		assertTrue(modules(image, 40, 10).endsWith(supplement), modules(image, 40, 10));
	}

	@Test
	void postnetDrawsTallAndShortBarsAtTheDefaultHeights() throws Exception {
		BarCode code = create("POSTNET", "12345");
		BufferedImage image = paint(code);
		// start, stop and five bars for each digit and the check digit 5 reach the bottom line
		assertEquals(32, modules(image, 55, 10).split("0+").length);
		// near the top only the start, stop and the two tall bars of each digit
		assertEquals(14, modules(image, 20, 10).split("0+").length);
	}
}
