package de.obvara.pdf.encoding;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * An encoding dictionary: a base encoding changed by a /Differences array.
 */
public class DifferenceEncoding extends MappedEncoding {

	private static MappedEncoding baseOf(COSDictionary dict, Encoding fallback) {
		COSObject baseName = dict.get(DK_BaseEncoding);
		// A known /BaseEncoding name wins; a missing or unknown one falls back to the given base.
		Encoding base = baseName.asName() == null ? null : createNamed(baseName.asName());
		if (base == null) {
			base = fallback;
		}
		// Differences need a 256-code table, so a base that is not mapped (Identity or null) is
		// replaced by StandardEncoding.
		return base instanceof MappedEncoding ? (MappedEncoding) base : MappedEncoding.STANDARD;
	}

	private final COSDictionary dict;

	public DifferenceEncoding(COSDictionary dict, Encoding base) {
		super(COSName.create("Differences"), baseOf(dict, base)); //$NON-NLS-1$
		this.dict = dict;
		COSArray differences = dict.get(DK_Differences).asArray();
		if (differences != null) {
			// An array starting with a name begins at code 0.
			int code = 0;
			for (int i = 0; i < differences.size(); i++) {
				COSObject element = differences.get(i);
				if (element instanceof COSNumber) {
					// A number sets the code for the following names; each name takes the next
					// code, so [32 /a /b] defines 32 and 33.
					code = ((COSNumber) element).intValue();
				} else if (element.asName() != null) {
					// Codes outside 0..255 are not defined but still advance the count.
					if (code >= 0 && code < 256) {
						define(code, element.asName().stringValue());
					}
					code++;
				}
			}
		}
	}

	@Override
	public COSObject cosGetObject() {
		return dict;
	}

	@Override
	public boolean isNamed() {
		return false;
	}
}
