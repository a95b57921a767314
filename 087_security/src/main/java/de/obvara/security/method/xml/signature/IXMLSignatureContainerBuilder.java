package de.obvara.security.method.xml.signature;

import de.obvara.tools.conversation.IConversation;

import org.w3c.dom.Document;

/**
 * Builds an XML signature over a set of targets into a document.
 */
public interface IXMLSignatureContainerBuilder {

	/**
	 * The base URI against which relative references are resolved.
	 */
	String ARG_BASEURI = "baseUri"; //$NON-NLS-1$

	/**
	 * The digester (or digest algorithm name) for the references.
	 */
	String ARG_DIGESTER = "digester"; //$NON-NLS-1$

	/**
	 * A map of namespace prefix to namespace URI used for the signature elements.
	 */
	String ARG_NAMESPACES = "namespaces"; //$NON-NLS-1$

	/**
	 * An XPath to the node below which the signature element is placed.
	 */
	String ARG_PARENTNODELOOKUP = "parentNodeLookup"; //$NON-NLS-1$

	/**
	 * The Id of the signature element.
	 */
	String ARG_SIGNATUREELEMENTID = "signatureElementId"; //$NON-NLS-1$

	/**
	 * The signer argument.
	 */
	String ARG_SIGNER = "signer"; //$NON-NLS-1$

	/**
	 * Each target gives one reference, in the order added. Targets stay registered across calls to
	 * sign; they are never removed.
	 */
	public void addSignatureTarget(ISignatureTarget target);

	/**
	 * Sign the targets into <code>document</code>.
	 *
	 * @return The container of the signatures in <code>document</code>, when signing is done.
	 */
	public IConversation<XMLSignatureContainer> sign(Document document);
}
