package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An image XObject (/Type /XObject /Subtype /Image).
 */
public class PDImage extends PDObject {

	/** Creates image XObjects; other objects give null. */
	public static final MetaClass<PDImage> META = new MetaClass<PDImage>(PDImage.class) {
		@Override
		protected Class<? extends PDImage> doResolveClass(COSObject object) {
			// Only streams can be images; a dictionary or array resolves to null, so createFromCos
			// returns null for it.
			if (object.asStream() == null) {
				return null;
			}
			COSName subtype = PDXObjectSupport.subtype(object);
			// A missing /Subtype is accepted as an image. Any other subtype, such as a form, gives
			// null.
			return subtype == null || CN_Subtype_Image.equals(subtype) ? PDImage.class : null;
		}

		@Override
		protected COSObject doCreateCosObject() {
			// New images are streams, not the default dictionary. The /Type and /Subtype returned
			// below are written into it by initializeFromScratch.
			return PDXObjectSupport.newStream();
		}
	};

	public static final COSName CN_Subtype_Image = COSName.constant("Image"); //$NON-NLS-1$

	public static final COSName DK_Width = COSName.constant("Width"); //$NON-NLS-1$

	public static final COSName DK_Height = COSName.constant("Height"); //$NON-NLS-1$

	public static final COSName DK_BitsPerComponent = COSName.constant("BitsPerComponent"); //$NON-NLS-1$

	public static final COSName DK_ColorSpace = COSName.constant("ColorSpace"); //$NON-NLS-1$

	public static final COSName DK_ImageMask = COSName.constant("ImageMask"); //$NON-NLS-1$

	public static final COSName DK_SMask = COSName.constant("SMask"); //$NON-NLS-1$

	public static final COSName DK_Mask = COSName.constant("Mask"); //$NON-NLS-1$

	public static final COSName DK_Decode = COSName.constant("Decode"); //$NON-NLS-1$

	public static final COSName DK_Interpolate = COSName.constant("Interpolate"); //$NON-NLS-1$

	protected PDImage(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return PDXObjectSupport.CN_Type_XObject;
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Image;
	}

	public int getWidth() {
		// A missing or non-numeric /Width reads as 0, not as an error, so check it before dividing
		// by it.
		return getFieldInt(DK_Width, 0);
	}

	public void setWidth(int width) {
		cosSetField(DK_Width, COSInteger.create(width));
	}

	public int getHeight() {
		return getFieldInt(DK_Height, 0);
	}

	public void setHeight(int height) {
		cosSetField(DK_Height, COSInteger.create(height));
	}

	public int getBitsPerComponent() {
		// The default depends on /ImageMask: 1 bit for a mask, 8 otherwise. An explicit
		// /BitsPerComponent always wins.
		return getFieldInt(DK_BitsPerComponent, isImageMask() ? 1 : 8);
	}

	public void setBitsPerComponent(int bits) {
		cosSetField(DK_BitsPerComponent, COSInteger.create(bits));
	}

	public boolean isImageMask() {
		return getFieldBoolean(DK_ImageMask, false);
	}

	public void setImageMask(boolean mask) {
		cosSetField(DK_ImageMask, COSBoolean.create(mask));
	}

	/**
	 * The color space, or null (image masks have none).
	 *
	 * @return the color space
	 */
	public PDColorSpace getColorSpace() {
		return PDColorSpace.META.createFromCos(cosGetField(DK_ColorSpace));
	}

	public void setColorSpace(PDColorSpace colorSpace) {
		cosSetField(DK_ColorSpace, colorSpace == null ? null : colorSpace.cosGetObject());
	}

	/**
	 * The soft mask image, or null.
	 *
	 * @return the mask
	 */
	public PDImage getSMask() {
		// Goes through META, so an /SMask that is not a stream, or has another subtype, reads as
		// null.
		return META.createFromCos(cosGetField(DK_SMask));
	}

	public void setSMask(PDImage mask) {
		cosSetField(DK_SMask, mask == null ? null : mask.cosGetObject());
	}

	/**
	 * The raw (encoded) image bytes.
	 *
	 * @return the bytes
	 * @throws java.io.IOException if reading fails
	 */
	public byte[] getEncodedBytes() throws java.io.IOException {
		return cosGetStream().getEncodedBytes();
	}

	/**
	 * The decoded image samples.
	 *
	 * @return the bytes
	 * @throws java.io.IOException if decoding fails
	 */
	public byte[] getDecodedBytes() throws java.io.IOException {
		return cosGetStream().getDecodedBytes();
	}
}
