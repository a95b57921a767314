package de.obvara.pdf.signature.signing;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectProxy;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

/**
 * Reserves space for Contents and ByteRange while saving, then fills both once the final file
 * layout is known.
 */
public abstract class AbstractStoreSignatureField implements IStoreSignatureField {

	class COSByteRangeProxy extends COSObjectProxy {

		public COSByteRangeProxy() {
			// Fixed space for the four ByteRange integers; the array written later must fit in it.
			reserveData(64);
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess writer) throws IOException {
			// the byte range is written when the content proxy ends, so the
			// positions of the content entry are known here
			COSArray array = COSArray.create();
			// The byte range covers everything except the Contents value: from 0 up to the
			// Contents position, then from the end of Contents to the end of the file.
			long firstPos = 0;
			long firstLength = getContentProxy().getPosition();
			// Example: Contents at 1000 with reserved length 8194 in a 20000 byte file gives [0
			// 1000 9194 10806].
			long secondPos = firstPos + firstLength + getContentProxy().getLength();
			long secondLength = writer.getLength() - secondPos;

			array.add(COSInteger.create(firstPos));
			array.add(COSInteger.create(firstLength));
			array.add(COSInteger.create(secondPos));
			array.add(COSInteger.create(secondLength));

			return array;
		}

		/**
		 * Writing is deferred until the content proxy ends.
		 * 
		 */
		@Override
		public void ended(COSWriter writer) {
		}

		/**
		 * Called only from the content proxy, so the byte range is written just before Contents is
		 * filled.
		 */
		public void writeByteRange(COSWriter writer) throws IOException {
			super.ended(writer);
		}

	}

	class COSContentProxy extends COSObjectProxy {

		public COSContentProxy() {
			// Hex encoding needs two characters per byte plus the enclosing angle brackets, so a
			// content size of 4096 reserves 8194.
			reserveData(2 * getContentSize() + 2);
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess writer) throws IOException {
			return COSString.createHex(createContents(writer));
		}

		@Override
		public void ended(COSWriter writer) throws IOException {
			// fill byteRange directly when we write the Contents entry
			getByteRangeProxy().writeByteRange(writer);
			super.ended(writer);
		}

		@Override
		public void setObject(COSObject object) {
			super.setObject(object);
		}

	}

	public final static COSName CN_ADOBE_PPKLITE = COSName
			.constant("Adobe.PPKLite");

	public final static COSName CN_ADOBE_PPKMS = COSName.constant("Adobe.PPKMS");

	public final static COSName CN_ASIGN_ECDSA = COSName.constant("asign.ECDSA");

	private PDSignature pdSignature;

	private final COSName filterName;

	private COSContentProxy contentProxy;

	private COSByteRangeProxy byteRangeProxy;

	public AbstractStoreSignatureField() {
		this(CN_ADOBE_PPKLITE);
	}

	public AbstractStoreSignatureField(COSName filterName) {
		super();
		this.filterName = filterName;
	}

	/**
	 * Create the contents of an encoder field from the current signature context
	 * 
	 * @param writer
	 * @return The byte value of the signature container
	 * @throws IOException
	 */
	protected byte[] createContents(IRandomAccess writer) throws IOException {
		// Signing reads the written file through the byte range, so this runs only after
		// everything except Contents is written.
		return encodeContent(signByteRange(writer));
	}

	/**
	 * Encode the signed content.
	 * 
	 * @param signedContent
	 *          the signature container bytes
	 * @return The encoded signature as byte[].
	 * @throws IOException
	 */
	protected abstract byte[] encodeContent(byte[] signedContent)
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

	/**
	 * The size of contents required (may be estimated)
	 * 
	 * @return
	 */
	protected abstract int getContentSize();

	public COSName getFilterName() {
		return filterName;
	}

	public PDSignature getPdSignature() {
		return pdSignature;
	}

	public abstract COSName getSubFilterName();

	@Override
	public void initialize(PDSignature pdSignature) {
		this.pdSignature = pdSignature;
		this.contentProxy = new COSContentProxy();
		this.byteRangeProxy = new COSByteRangeProxy();

		getPdSignature().cosSetField(PDSignature.DK_Contents, contentProxy);
		getPdSignature().cosSetField(PDSignature.DK_ByteRange, byteRangeProxy);
		getPdSignature().setFilter(getFilterName());
		getPdSignature().setSubFilter(getSubFilterName());
		getPdSignature().setDate(new CDSDate());

		PDBuildProperties buildProps = getPdSignature().getBuildProperties();
		if (buildProps != null && buildProps.getFilter() != null) {
			// let the self description match our implementation
			buildProps.getFilter().setName(getFilterName().stringValue());
		}

	}

	protected void setReplacementContent(COSObject o) {
		this.contentProxy.setObject(o);
	}

	/**
	 * Create the content to be signed
	 * 
	 * @param writer
	 * @return the byte representation of the signature
	 * @throws IOException
	 */
	protected byte[] signByteRange(IRandomAccess writer) throws IOException {
		// Rewinds the writer so the byte range is read from the start of the file.
		writer.seek(0);
		PDSignatureByteRange byteRange = new PDSignatureByteRange(getByteRange(),
				writer);
		ISignatureContainer signatureContainer = null;
		try {
			signatureContainer = signByteRange(byteRange);
		} catch (SecurityApplicationException e) {
			// Signing failures surface as IOException with the original kept as cause, since the
			// proxy callback may only throw IOException.
			IOException ex = new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
		return StreamTools.toByteArray(signatureContainer.getLocator()
				.getInputStream());
	}

	/**
	 * Do the "real" signing of the bytes given in byteRange.
	 * 
	 * @param byteRange
	 * @return the signature container
	 * @throws SecurityApplicationException
	 * @throws IOException
	 */
	protected abstract ISignatureContainer signByteRange(
			PDSignatureByteRange byteRange) throws SecurityApplicationException,
			IOException;

}
