package de.obvara.pdf.encoding;

/**
 * The Windows ANSI (code page 1252) encoding of PDF.
 */
public class WinAnsiEncoding extends MappedEncoding {

	/**
	 * The one shared instance, returned by Encoding.createNamed.
	 */
	public static final WinAnsiEncoding UNIQUE = new WinAnsiEncoding();

	protected WinAnsiEncoding() {
		super(Encoding.CN_WinAnsiEncoding,
				org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding.INSTANCE, false);
	}

}
