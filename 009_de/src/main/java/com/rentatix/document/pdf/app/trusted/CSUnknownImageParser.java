package com.rentatix.document.pdf.app.trusted;

import de.obvara.pdf.content.CSDeviceAdapter;
import de.obvara.pdf.content.element.CSImageElement;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A content stream device that collects the images of a content stream (forms included) which
 * can not be shown. The plain variant counts an image as unknown when its samples can't be
 * decoded or its color space can't be resolved; platform variants override
 * {@link #basicProcessImage(PDImage)} with a test of their own.
 * <p>
 * Inline images are not checked.
 */
public class CSUnknownImageParser extends CSDeviceAdapter {

	/**
	 * The collected unknown images.
	 */
	private final List<CSImageElement> container = new ArrayList<CSImageElement>();

	/**
	 * The images already checked, so that an image drawn several times is checked once.
	 */
	private final Map<Object, Boolean> processed = new IdentityHashMap<Object, Boolean>();

	public CSUnknownImageParser() {
		super();
	}

	/**
	 * Checks one image and adds it to the {@link #getContainer() container} when it is unknown.
	 */
	protected void basicProcessImage(PDImage image) {
		boolean unknown;
		try {
			// An image mask needs no color space, so only other images count as unknown for
			// lacking one.
			unknown = !image.isImageMask() && image.getColorSpace() == null;
			if (!unknown) {
				// Decoding is tried only when the color space test passes; a null result counts as
				// unknown.
				unknown = image.getDecodedBytes() == null;
			}
		} catch (Exception e) {
			// a filter that is not supported or broken data
			unknown = true;
		}
		if (unknown) {
			// Added only on the first check of an image, since processImage filters repeats.
			getContainer().add(new CSImageElement(image));
		}
	}

	@Override
	public void doXObject(COSName name, PDObject xobject) {
		// Other XObjects, such as forms, go to the superclass, so images drawn inside forms also
		// reach processImage.
		if (xobject instanceof PDImage) {
			processImage((PDImage) xobject);
		} else {
			super.doXObject(name, xobject);
		}
	}

	/**
	 * The unknown images found so far, in the order they are drawn.
	 */
	public List<CSImageElement> getContainer() {
		return container;
	}

	protected void processImage(PDImage image) {
		// The dereferenced COS object is the key, and the map compares by identity. An image drawn
		// under several names or from several forms is checked once.
		Object key = image.cosGetObject().dereference();
		// A non-null previous value means this image was already checked.
		if (processed.put(key, Boolean.TRUE) != null) {
			return;
		}
		basicProcessImage(image);
	}
}
