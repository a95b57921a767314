/*
 * Prepares a PDF signature dictionary for signing while the document is written. initialize
 * installs two placeholder objects, one for Contents and one for ByteRange, and sets Filter,
 * SubFilter, the signing date and the build-properties filter name. When the writer finishes the
 * content placeholder, the byte range is written first; the contents are then built by signing the
 * bytes that range covers and encoding the result through the subclass. Subclasses supply the
 * reserved content size, the device, the SubFilter name, the encoding and the signing itself.
 * initialize must run before any proxy accessor, since those fields stay null until then.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectProxy;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.date.TimeEnvironment;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.time.Instant;

/**
 * The common base of {@link IStoreSignatureField} implementations.
 */
public abstract class AbstractStoreSignatureField implements
		IStoreSignatureField {

	public static final COSName CN_ADOBE_PPKLITE = COSName
			.constant("Adobe.PPKLite");

	public static final COSName CN_ADOBE_PPKMS = COSName.constant("Adobe.PPKMS");

	public static final COSName CN_ASIGN_ECDSA = COSName
			.constant("asign.ECDSA");

	class COSByteRangeProxy extends COSObjectProxy {

		public COSByteRangeProxy() {
			super();

			// Fixed room for the four-integer array, because its values are only known once the
			// whole output, and so its length, exists.
			reserveData(64);
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess pRandomAccess)
				throws IOException {
			COSArray result = COSArray.create();
			// The range covers everything before and after the Contents value. Example: contents
			// at position 1000 with length 8194 in a 20000-byte output give [0 1000 9194 10806].
			long range = 0L;
			long next = (int) getContentProxy().getPosition();
			result.add(COSInteger.create(range));
			result.add(COSInteger.create(next));
			range = next + getContentProxy().getLength();
			next = pRandomAccess.getLength() - range;
			result.add(COSInteger.create(range));
			result.add(COSInteger.create(next));
			return result;
		}

		/**
		 * Does nothing when the writer reaches this placeholder, because the content proxy writes
		 * the byte range through writeByteRange instead.
		 */
		@Override
		public void ended(COSWriter cosWriter) {
			// the byte range is written by the content proxy
		}

		public void writeByteRange(COSWriter cosWriter) throws IOException {
			super.ended(cosWriter);
		}
	}

	class COSContentProxy extends COSObjectProxy {
		public COSContentProxy() {
			super();

			// Each content byte becomes two hex digits, and the enclosing angle brackets add two
			// more; a content size of 4096 reserves 8194 bytes.
			reserveData(getContentSize() * 2 + 2);
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess pRandomAccess)
				throws IOException {
			byte[] content = createContents(pRandomAccess);
			return COSString.createHex(content);
		}

		@Override
		public void ended(COSWriter cosWriter) throws IOException {
			// The byte range goes out first, so getByteRange can supply its values when
			// createContents signs.
			getByteRangeProxy().writeByteRange(cosWriter);
			super.ended(cosWriter);
		}

        @Override
        public void setObject(COSObject newObject) {
            super.setObject(newObject);
        }
	}

	private PDSignature pdSignature;

	private final COSName filterName;

	private COSContentProxy contentProxy;

	private COSByteRangeProxy byteRangeProxy;

	public AbstractStoreSignatureField() {
		this(CN_ADOBE_PPKLITE);
	}

	public AbstractStoreSignatureField(final COSName pFilterName) {
		filterName = pFilterName;
	}

	/**
	 * Create the content of the signature. The contents will be inserted in the
	 * final pdf document.
	 * 
	 * @return The bytes to be inserted
	 */
	protected byte[] createContents(IRandomAccess pRandomAccess)
			throws IOException {
		// sign results
		ISignatureData results = signByteRange(pRandomAccess);
		// true signature
		byte[] signature = results.getEncodedSignature();
		return encodeContent(signature);
	}

	protected abstract byte[] encodeContent(byte[] pSignature)
			throws IOException;

	protected COSArray getByteRange() {
		return (COSArray) byteRangeProxy.getObject();
	}

	protected COSByteRangeProxy getByteRangeProxy() {
		return byteRangeProxy;
	}

	public long getContentPosition() {
		return contentProxy.getPosition();
	}

	protected COSContentProxy getContentProxy() {
		return contentProxy;
	}

	protected abstract int getContentSize();

	protected abstract IDevice getDevice();

	public COSName getFilterName() {
		return filterName;
	}

	public PDSignature getPdSignature() {
		return pdSignature;
	}

    /**
	 * Get the offset of the signing time.
	 * 
	 * @return A time offset
	 */
	protected long getSignatureTimeOffset() {
		// A missing device, a missing value or any failure reading it, including a value that is
		// not a Long, yields an offset of 0 milliseconds.
		IDevice device = getDevice();
		if (device != null) {
			try {
				Long result = (Long) device.getValue("pdfSignatureTimeOffset");
				if (result == null) {
					return 0;
				}
				return result;
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * The "SubFilter" name of this signature type.
	 * 
	 * @return The "SubFilter" name of this signature type.
	 */
	abstract public COSName getSubFilterName();

	@Override
	public void initialize(PDSignature pPDSignature) {
		pdSignature = pPDSignature;
		contentProxy = new COSContentProxy();
		byteRangeProxy = new COSByteRangeProxy();
		getPdSignature().cosSetField(PDSignature.DK_Contents, contentProxy);
		getPdSignature().cosSetField(PDSignature.DK_ByteRange, byteRangeProxy);
		getPdSignature().setFilter(getFilterName());
		getPdSignature().setSubFilter(getSubFilterName());
		final long signatureTimeOffset = getSignatureTimeOffset();
		final Instant now = TimeEnvironment.get().now();
		// Example: an offset of 60000 dates the signature one minute after the TimeEnvironment
		// clock.
		getPdSignature().setDate(CDSDate.createFrom(now.plusMillis(signatureTimeOffset)));

		// The filter name is copied only when both the build properties and their filter entry
		// exist.
		PDBuildProperties bprop = getPdSignature().getBuildProperties();
		if (bprop != null) {
			if (bprop.getFilter() != null) {
				bprop.getFilter().setName(getFilterName().stringValue());
			}
		}
	}

    /**
     * Overrides what the contents placeholder will write; calling this before initialize fails,
     * because contentProxy is still null.
     */
    protected void setReplacementContent(COSObject newContent) {
        contentProxy.setObject(newContent);
	}

	/**
	 * Compute the signature results for this signature field based on pRandomAccess.
	 * 
	 * @param pRandomAccess
	 *            The random access medium to be signed
	 * @return The signature
	 */
	protected ISignatureData signByteRange(IRandomAccess pRandomAccess)
			throws IOException {
		// Rewinds the medium before the byte range reads from it.
		pRandomAccess.seek(0);
		PDSignatureByteRange br = new PDSignatureByteRange(getByteRange(), pRandomAccess);
        try {
            return signByteRange(br);
        } catch (SecurityApplicationException e) {
            // Rewrapped because the proxy callback declares only IOException; both the message and
            // the cause are kept.
            throw new IOException(e.getMessage(), e);
        }
	}

	protected abstract ISignatureData signByteRange(PDSignatureByteRange pSignatureByteRange) throws SecurityApplicationException, IOException;

}
