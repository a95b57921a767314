/*
 * Declares a builder that collects a signer, a digest, attribute encoders and post-processors,
 * then produces a CMS signature container through run, together with the argument keys its
 * factories read.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.cms.attribute.encoder.IAttributeEncoder;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigest;

/**
 * A CMS signature container builder is responsible to create cms signatures.
 * 
 */
public interface ICMSSignatureContainerBuilder extends ISignatureContainerBuilder {

	public static final String ARG_HASH = "hash";

	/**
	 * Key for the content to sign; the common factory resolves it to a locator and defaults to
	 * null.
	 */
	public static final String ARG_CONTENT = "content";

	/**
	 * Key for the content type string, also defaulting to null when absent.
	 */
	public static final String ARG_CONTENTTYPE = "contentType";
	
	public static final String ARG_FORMAT = "format";

	public void addAttributeProvider(IAttributeEncoder attributeEncoder);

	public void addPostProcessor(ISignatureContainerEntryProcessor processor);

	public IDigest getDigest();

	public ISigner getSigner();

	public void removeAttributeProvider(IAttributeEncoder attributeEncoder);

	/**
	 * Returns a conversation whose result is the finished CMS signature container.
	 */
	public IConversation<CMSSignatureContainer> run();

	public void setIncludeCertificates(boolean includeCertificates);

}
