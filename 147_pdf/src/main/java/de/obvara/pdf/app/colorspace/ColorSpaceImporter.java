package de.obvara.pdf.app.colorspace;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;

/**
 * Makes the colors of a document device independent (for PDF/A): an sRGB output intent is
 * added to the catalog, and each page gets an ICC based DefaultCMYK color space, so CMYK
 * colors are defined too.
 */
public class ColorSpaceImporter {

	private static final COSName DK_OutputIntents = COSName.constant("OutputIntents"); //$NON-NLS-1$

	private final PDDocument doc;

	public ColorSpaceImporter(PDDocument doc) {
		this.doc = doc;
	}

	protected void addOutputIntent() {
		COSObject present = doc.getCatalog().cosGetField(DK_OutputIntents);
		// A non-empty OutputIntents array is kept as is; a missing or empty one, or a non-array,
		// is replaced by a single sRGB intent.
		if (present.asArray() != null && present.asArray().size() > 0) {
			return;
		}
		COSStream profile = COSStream.create(COSDictionary.create());
		profile.getDict().put(PDColorSpace.DK_N, COSInteger.create(3));
		// This stream is built separately from the stream of the cache's sRGB color space; N 3
		// matches the three sRGB components.
		profile.setDecodedBytes(ColorSpaceCache.getRgbProfile());
		COSDictionary intent = COSDictionary.create();
		intent.put(COSName.constant("Type"), COSName.constant("OutputIntent")); //$NON-NLS-1$ //$NON-NLS-2$
		// GTS_PDFA1 marks this as the PDF/A output intent.
		intent.put(COSName.constant("S"), COSName.constant("GTS_PDFA1")); //$NON-NLS-1$ //$NON-NLS-2$
		intent.put(COSName.constant("OutputConditionIdentifier"), COSString.create("sRGB IEC61966-2.1")); //$NON-NLS-1$ //$NON-NLS-2$
		intent.put(COSName.constant("Info"), COSString.create("sRGB IEC61966-2.1")); //$NON-NLS-1$ //$NON-NLS-2$
		intent.put(COSName.constant("DestOutputProfile"), profile.beIndirect()); //$NON-NLS-1$
		COSArray intents = COSArray.create();
		intents.add(intent);
		doc.getCatalog().cosSetField(DK_OutputIntents, intents);
	}

	public PDDocument getDoc() {
		return doc;
	}

	/**
	 * Add the output intent and the default color spaces.
	 */
	public void process() {
		addOutputIntent();
		PDColorSpace cmyk = ColorSpaceCache.get(doc).getColorSpaceCmykIcc();
		// Without a CMYK profile the pages stay unchanged, but the output intent has already been
		// added.
		if (cmyk == null) {
			return;
		}
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			PDResources resources = page.getResources();
			// Pages without their own resources are skipped.
			if (resources == null) {
				continue;
			}
			// An existing DefaultCMYK is kept; all other pages share the one cached color space.
			if (resources.cosGetResource(PDResources.CN_RT_ColorSpace, PDColorSpace.CN_CS_DefaultCMYK)
					.isNull()) {
				resources.addColorSpaceResource(PDColorSpace.CN_CS_DefaultCMYK, cmyk);
			}
		}
	}
}
