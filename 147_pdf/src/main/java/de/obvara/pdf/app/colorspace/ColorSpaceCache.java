package de.obvara.pdf.app.colorspace;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.filter.Filter;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.stream.StreamTools;

/**
 * ICC based color spaces (sRGB, linear gray, a CMYK print profile) made once per document, so
 * the profiles are stored only once in it.
 */
public class ColorSpaceCache {

	/**
	 * Weak keys let a document that is no longer referenced elsewhere be collected together with
	 * its cache.
	 */
	private static final Map<PDDocument, ColorSpaceCache> CACHES = new WeakHashMap<PDDocument, ColorSpaceCache>();

	/** A CMYK profile shipped with PDFBox. */
	private static final String CMYK_PROFILE = "/org/apache/pdfbox/resources/icc/CGATS001Compat-v2-micro.icc"; //$NON-NLS-1$

	/**
	 * @return the cache of <code>doc</code>
	 */
	public static synchronized ColorSpaceCache get(PDDocument doc) {
		// WeakHashMap is not thread safe, so every access goes through this synchronized method.
		return CACHES.computeIfAbsent(doc, d -> new ColorSpaceCache());
	}

	/**
	 * @return the bytes of the sRGB profile
	 */
	public static byte[] getRgbProfile() {
		return ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
	}

	private PDColorSpace cmyk;

	private boolean cmykRead;

	private PDColorSpace gray;

	private PDColorSpace rgb;

	protected ColorSpaceCache() {
		super();
	}

	protected PDColorSpace create(byte[] profile, int components) {
		COSStream stream = COSStream.create(COSDictionary.create());
		// /N has to match the profile: 1 for gray, 3 for sRGB, 4 for CMYK.
		stream.getDict().put(PDColorSpace.DK_N, de.obvara.pdf.cos.COSInteger.create(components));
		stream.getDict().put(COSStream.DK_Filter, Filter.CN_Filter_FlateDecode);
		stream.setDecodedBytes(profile);
		return PDColorSpace.createICCBased(stream);
	}

	/**
	 * @return the ICC based CMYK color space, <code>null</code> if no profile is available
	 */
	public synchronized PDColorSpace getColorSpaceCmykIcc() {
		if (!cmykRead) {
			// The flag is set before reading, so a missing or unreadable profile is tried only
			// once and later calls return null without retrying.
			cmykRead = true;
			InputStream is = ColorSpaceCache.class.getResourceAsStream(CMYK_PROFILE);
			if (is != null) {
				try {
					cmyk = create(StreamTools.toByteArray(is), 4);
				} catch (IOException e) {
					cmyk = null;
				} finally {
					StreamTools.close(is);
				}
			}
		}
		return cmyk;
	}

	/**
	 * @return the ICC based gray color space
	 */
	public synchronized PDColorSpace getColorSpaceGrayIcc() {
		if (gray == null) {
			gray = create(ICC_Profile.getInstance(ColorSpace.CS_GRAY).getData(), 1);
		}
		return gray;
	}

	/**
	 * @return the ICC based sRGB color space
	 */
	public synchronized PDColorSpace getColorSpaceRgbIcc() {
		if (rgb == null) {
			rgb = create(getRgbProfile(), 3);
		}
		return rgb;
	}
}
