/*
 * Signs a document by writing its XML signature into a separate container XML document rather than
 * into the document itself. basicSign opens the existing container when the destination exists and
 * append is requested; otherwise it creates a document with a single "container" root element and
 * saves it at the destination. It then builds a signature builder from a copy of the signer
 * arguments, adds the signed document as a binary target and signs into the container's DOM. The
 * container is saved, and is released in the finally block whenever it was opened or created, also
 * when signing fails. getLocatorCreationStrategy chooses the destination, defaulting the extension
 * to "xml".
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.document.xml.XMLDocument;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.DocumentSignerException;
import com.rentatix.security.document.signing.SignatureLocatorCreationStrategy;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.xml.signing.BinaryDocumentTarget;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signing.XMLSignerException;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates an XML signature for a document in a separate container document.
 * 
 */
public class XMLDocumentExternalSigner extends AbstractXMLDocumentSigner {

	public XMLDocumentExternalSigner(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected ISignatureContainer basicSign() throws DocumentSignerException {
		XMLDocument xmlDocument = null;
		try {
			IDocumentType type = DocumentOutlet.get().lookupDocumentType(
					"com.rentatix.document.xml.XMLDocumentType");
			ILocator locator = createDestinationLocator();
			try {
				// Reuse needs both conditions: if the destination is missing or append is off, a
				// fresh container is written to the locator instead.
				if (locator.exists() && AttachmentLocatorStrategy.isAppend(getArgs())) {
					xmlDocument = (XMLDocument) type.createFromLocator(locator, Args.create());
				} else {
					xmlDocument = (XMLDocument) type.createNew(Args.create());
					Document document = xmlDocument.getImpl();
					// The new container starts with one root element so the builder has a document
					// element to add the signature into.
					Element container = document.createElement("container"); 
					document.appendChild(container);
					xmlDocument.save(locator);
				}
			} catch (IOException e) {
				throw new DocumentSignerException(e.getLocalizedMessage(), e);
			}
			// A copy is extended so the builder-specific keys do not end up in the signer's own
			// arguments.
			IArgs args = getArgs().copy();
			args.put("signer", getDigestSigner());
			// The base URI is the file URI of the container's full path, so a container named
			// /tmp/a.xml gives file:/tmp/a.xml.
			args.put("baseUri", new File(
					locator.getFullName()).toURI().toString());
			args.put("digester", getDigester());
			args.put("timestampDevice", getTimestampDevice());
			args.put("attributeCertificates", getAttributeCertificates());			
			IXMLSignatureContainerBuilder builder;
			try {
				builder = (IXMLSignatureContainerBuilder) getXmlSignerFactory()
						.createInstance(args);
			} catch (ObjectCreationException e) {
				throw new DocumentSignerException(e.getLocalizedMessage(), e);
			}
			// The target points at the signed document's locator; the embed flag decides whether
			// its content goes into the container, and the MIME type comes from the document
			// type's default.
			BinaryDocumentTarget target = new BinaryDocumentTarget(getDocument().getLocator());
			target.setEmbed(isEmbedDocument());
			target.setMimeType(getDocument().getType().getDefaultMimeType());
			builder.addSignatureTarget(target);
			// The consistency check runs after the target is set up and before any signature is
			// produced, so a failing check leaves the container unsigned.
			checkSignedDocumentConsistency();
			XMLSignatureContainer signatureContainer;
			try {
				signatureContainer = builder.sign(xmlDocument
						.getW3CDocument());
				// The container records where the signed data lives, since that data is outside
				// it.
				signatureContainer.setExternalSignedDataLocator(getDocument().getLocator());
			} catch (XMLSignerException e) {
				throw new DocumentSignerException(e.getLocalizedMessage(), e);
			}
			// The signed DOM is written back to the container's own locator, and the returned
			// container points there.
			xmlDocument.save();
			signatureContainer.setLocator(xmlDocument.getLocator());
			return signatureContainer;
		} finally {
			if (xmlDocument != null) {
				xmlDocument.release(null);
			}
		}
	}

	@Override
	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		// The strategy is built from the signer arguments; the extension given in the arguments
		// takes precedence over the default.
		AttachmentLocatorStrategy strategy = AttachmentLocatorStrategy
				.create(getArgs());
		strategy.setExtension(AttachmentLocatorStrategy.getLocatorExtension(
				getArgs(), getLocatorExtensionDefault()));
		return strategy;
	}
	
	/**
	 * Subclasses can override this to change the default container extension.
	 */
	protected String getLocatorExtensionDefault() {
		return "xml";
	}
}
