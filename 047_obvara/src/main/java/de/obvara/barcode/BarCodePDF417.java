package de.obvara.barcode;

import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.PDF417;

import java.awt.Graphics2D;

/**
 * Implements the two dimensional stacked barcode PDF417. The symbol (compaction, error
 * correction, row layout) is computed by the ZXing encoder; this class draws its modules: each
 * module is a narrow unit wide and each row three narrow units high. No text is shown.
 */
public class BarCodePDF417 extends BarCode {

	/**
	 * Error correction level 2 (8 error correction codewords), the smallest level recommended
	 * for short messages.
	 */
	private static final int ERROR_CORRECTION_LEVEL = 2;

	private static final int ROW_HEIGHT_MODULES = 3;

	public BarCodePDF417() {
		super();
		// Text is turned off in both constructors, so every instance starts without a
		// human-readable line.
		setShowText(false);
	}

	public BarCodePDF417(int widthUnits, int heightUnits) {
		super(widthUnits, heightUnits);
		setShowText(false);
	}

	/**
	 * The modules of the symbol, one row of the array per symbol row, 1 for a dark module.
	 */
	protected byte[][] createMatrix() {
		PDF417 encoder = new PDF417();
		try {
			// An encoder failure becomes an IllegalArgumentException carrying the encoder's
			// message, the same exception type the other barcodes throw for bad input.
			encoder.generateBarcodeLogic(getCode(), ERROR_CORRECTION_LEVEL);
		} catch (WriterException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return encoder.getBarcodeMatrix().getMatrix();
	}

	public void paintBars(Graphics2D g2d) {
		byte[][] matrix = createMatrix();
		int module = getNarrowBarUnits();
		// Each row is 3 modules high, so with 2 units per module a row is 6 units.
		int rowHeight = ROW_HEIGHT_MODULES * module;
		int left = getCurrentX();
		getFillStyle().formatGraphics(g2d);
		for (int row = 0; row < matrix.length; row++) {
			int y = getTopMarginUnits() + row * rowHeight;
			for (int col = 0; col < matrix[row].length; col++) {
				if (matrix[row][col] == 1) {
					g2d.fillRect(left + col * module, y, module, rowHeight);
				}
			}
		}
		// The width is taken from the first row; an empty matrix gives width 0.
		int width = matrix.length == 0 ? 0 : matrix[0].length;
		setCurrentX(left + width * module);
		setCurrentY(getTopMarginUnits() + matrix.length * rowHeight);
	}

	protected int calculateBarWidth() {
		// This runs the encoder again, so width and painting match only while the code is
		// unchanged between the two calls.
		byte[][] matrix = createMatrix();
		return (matrix.length == 0 ? 0 : matrix[0].length) * getNarrowBarUnits();
	}
}
