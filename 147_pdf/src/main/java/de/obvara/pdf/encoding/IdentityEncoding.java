package de.obvara.pdf.encoding;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The two byte Identity-H / Identity-V encoding of composite fonts: the code is the glyph id
 * (CID). Unicode values come from the font's ToUnicode map, so this encoding knows none.
 */
public class IdentityEncoding extends Encoding {

	private final COSName name;

	public IdentityEncoding(COSName name) {
		this.name = name;
	}

	@Override
	public COSObject cosGetObject() {
		return name;
	}

	@Override
	public int getCodeSize() {
		// Two bytes per code, but since getEncoded always gives -1 here, encode always returns an
		// empty array.
		return 2;
	}

	@Override
	public int getDecoded(int code) {
		return -1;
	}

	@Override
	public int getEncoded(int unicode) {
		return -1;
	}

	@Override
	public int getEncoded(String glyphName) {
		return -1;
	}

	@Override
	public String getGlyphName(int code) {
		return null;
	}

	@Override
	public String getName() {
		// The name as given, Identity-H or Identity-V.
		return name.stringValue();
	}
}
