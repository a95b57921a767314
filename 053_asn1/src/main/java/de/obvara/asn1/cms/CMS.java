/*
 * Wraps a CMS ContentInfo sequence: child 0 is the content type identifier and child 1 is the
 * explicitly tagged content. Parsing goes through the factory, which rejects non-sequences, and
 * the static creators turn that rejection into an IOException. Readers test the content type with
 * the is* methods and then decode child 1 with the matching content factory. Each typed get*
 * method returns null when the type does not match. Setters first make the type match and then
 * store the content, so type and content stay in step.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/**
 * The content construct for all objects defined in CMS (PKCS#7).
 * 
 * <p>
 * If you know what you want (e.g. because you created the ContentInfo), use the
 * specific access methods available for each content object.
 * </p>
 * 
 */
public class CMS extends ContentInfo {
	public static class Factory<T extends CMS> extends ContentInfo.Factory<T> {
		@Override
		protected T basicCreate(ASN1Encodable object)
				throws ObjectCreationException {
			// Only a SEQUENCE is accepted here; anything else is rejected before the generic
			// creation runs.
			if (!ASN1Tools.isASN1Sequence(object)) {
				throw new IllegalArgumentException();
			}
			return super.basicCreate(object);
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	static final public Factory<CMS> FACTORY = new Factory<CMS>();

	public static CMS createFromInputStream(InputStream in) throws IOException {
		try {
			// An IllegalArgumentException from parsing, such as the non-sequence check in the
			// factory, is reported as an IOException with the unknown-object message. Callers then
			// only handle one exception type.
			return ASN1BasedTools.create(FACTORY, in);
		} catch (IllegalArgumentException e) {
			throw new IOException(Msg.getString("CMS.errorUnknownObject")); //$NON-NLS-1$
		}
	}

	/**
	 * Create a CMS object from the data provided by the locator.
	 * 
	 * @param locator
	 * @return The CMS object.
	 * @throws IOException
	 *             if the object couldn't be created for any reason
	 */
	public static CMS createFromLocator(ILocator locator) throws IOException {
		InputStream in = null;
		try {
			in = locator.getInputStream();
			CMS structure = createFromInputStream(in);
			// A null result is treated like an unparsable object.
			if (structure == null) {
				throw new IOException(
						Msg.getString("CMS.errorUnknownObject")); //$NON-NLS-1$
			}
			return structure;
		} catch (IllegalArgumentException e) {
			throw new IOException(Msg.getString("CMS.errorUnknownObject")); //$NON-NLS-1$
		} finally {
			// The stream is closed on every path, including both exception branches.
			StreamTools.close(in);
		}
	}

	public CMS copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	protected void ensureContentType(ASN1ObjectIdentifier oid) {
		// With no type yet, a new one is created from the OID. An existing type is rewritten in
		// place only when its identifier differs; for example, a data type becomes signedData when
		// setSignedData is called.
		if (getContentType() == null) {
			setContentType(ContentType.FACTORY.create(oid));
		} else {
			if (!getContentType().equalsId(oid)) {
				getContentType().setIdentifier(oid.getId());
			}
		}
	}

	/**
	 * The content object contained in this CMS object. If the contentType is
	 * undefined (or a value not defined in PKCS7) return an UnknownContent
	 * object.
	 * 
	 * @return The content object contained in this CMS object.
	 */
	public CMSContent getContentObject() {
		// Each is* test is tried in turn, and when none matches the content falls through to
		// UnknownContent.
		if (isData()) {
			return getData();
		} else if (isDigestedData()) {
			return getDigestedData();
		} else if (isEncryptedData()) {
			return getEncryptedData();
		} else if (isEnvelopedData()) {
			return getEnvelopedData();
		} else if (isSignedAndEnvelopedData()) {
			return getSignedAndEnvelopedData();
		} else if (isSignedData()) {
			return getSignedData();
		} else {
			return getUnknownContent();
		}
	}

	protected <U extends CMSContent> U getContentObject(
			de.obvara.asn1.model.ASN1Based.Factory<U> factory) {
		// Without a second child there is no content, so null is returned instead of reading past
		// the end.
		if (getValueHolder().size() < 2) {
			return null;
		}
		ASN1ValueHolder content = getValueHolder().getChild(1);
		// The content sits inside an explicit tag, and marking it explicit before getChild makes
		// the factory receive the inner value.
		content.setExplicit(true);
		return factory.create(content.getChild());
	}

	public Data getData() {
		if (isData()) {
			return getContentObject(Data.FACTORY);
		}
		return null;
	}

	public DigestedData getDigestedData() {
		if (isDigestedData()) {
			return getContentObject(DigestedData.FACTORY);
		}
		return null;
	}

	public EncryptedData getEncryptedData() {
		if (isEncryptedData()) {
			return getContentObject(EncryptedData.FACTORY);
		}
		return null;
	}

	public EnvelopedData getEnvelopedData() {
		if (isEnvelopedData()) {
			return getContentObject(EnvelopedData.FACTORY);
		}
		return null;
	}

	public SignedAndEnvelopedData getSignedAndEnvelopedData() {
		if (isSignedAndEnvelopedData()) {
			return getContentObject(SignedAndEnvelopedData.FACTORY);
		}
		return null;
	}

	public SignedData getSignedData() {
		if (isSignedData()) {
			return getContentObject(SignedData.FACTORY);
		}
		return null;
	}

	public UnknownContent getUnknownContent() {
		// Unlike the other getters, this one does not check the content type, so it decodes any
		// present content generically.
		return getContentObject(UnknownContent.FACTORY);
	}

	public boolean isContentTypeId(ASN1ObjectIdentifier oid) {
		// A missing content type counts as no match instead of an error.
		ContentType ct = getContentType();
		if (ct == null) {
			return false;
		}
		return ct.equalsId(oid);
	}

	public boolean isData() {
		return isContentTypeId(CMSObjectIdentifiers.data);
	}

	public boolean isDigestedData() {
		return isContentTypeId(CMSObjectIdentifiers.digestedData);
	}

	public boolean isEncryptedData() {
		return isContentTypeId(CMSObjectIdentifiers.encryptedData);
	}

	public boolean isEnvelopedData() {
		return isContentTypeId(CMSObjectIdentifiers.envelopedData);
	}

	public boolean isSignedAndEnvelopedData() {
		return isContentTypeId(CMSObjectIdentifiers.signedAndEnvelopedData);
	}

	public boolean isSignedData() {
		return isContentTypeId(CMSObjectIdentifiers.signedData);
	}

	public void setData(Data data) {
		// The type is fixed before the content is stored, keeping child 0 in line with what
		// setContent writes into child 1.
		ensureContentType(CMSObjectIdentifiers.data);
		setContent(data);
	}

	public void setDigestedData(DigestedData digestedData) {
		ensureContentType(CMSObjectIdentifiers.digestedData);
		setContent(digestedData);
	}

	public void setEncryptedData(EncryptedData encryptedData) {
		ensureContentType(CMSObjectIdentifiers.encryptedData);
		setContent(encryptedData);
	}

	public void setEnvelopedData(EnvelopedData envelopedData) {
		ensureContentType(CMSObjectIdentifiers.envelopedData);
		setContent(envelopedData);
	}

	public void setSignedAndEnvelopedData(
			SignedAndEnvelopedData signedAndEnvelopedData) {
		ensureContentType(CMSObjectIdentifiers.signedAndEnvelopedData);
		setContent(signedAndEnvelopedData);
	}

	public void setSignedData(SignedData signedData) {
		ensureContentType(CMSObjectIdentifiers.signedData);
		setContent(signedData);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("contentType", getValueHolder().getChild(0), null); //$NON-NLS-1$
		String contentTypeId = getContentTypeId();
		// findFactory returns UnknownContent.FACTORY when no known factory claims the identifier,
		// so cmsFactory is never null.
		CMSContent.Factory cmsFactory = CMSContent.findFactory(contentTypeId);
		// Content is printed only when a second child exists.
		if (getValueHolder().size() > 1) {
			ASN1ValueHolder vhContent = getValueHolder().getChild(1);
			// As in getContentObject, setExplicit is called here before getChild.
			vhContent.setExplicit(true);
			ASN1Based content = cmsFactory.create(vhContent.getChild());
			pp.appendMember("content", content, null); //$NON-NLS-1$
		}
	}
}
