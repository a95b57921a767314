/*
 * Extends an XML signature container through the inherited extension step and then writes the
 * container's DOM back to the container's locator. The DOM is serialized with an identity
 * transformer to the locator's output stream, which is closed in the finally block whether or not
 * the transform succeeds.
 */
package com.rentatix.security.method.xml.validation;

import com.rentatix.security.app.validation.PACKAGE;
import com.rentatix.security.app.validation.standard.DefaultSignatureContainerExtender;

import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Extends an XML signature container and writes the resulting document back
 * to the container's locator.
 * 
 */
public class XMLSignatureContainerExtender extends
		DefaultSignatureContainerExtender {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public XMLSignatureContainerExtender(IFactory factory,
			ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	@Override
	protected void process() throws Exception {
		// The inherited step runs first so the serialized output already contains its changes.
		super.process();
		XMLSignatureContainer container = (XMLSignatureContainer) getSignatureContainer();
		Document impl = (Document) container.getImpl();
		// The stream is opened before the try, so the finally block closes it even when creating
		// the transformer fails.
		OutputStream out = container.getLocator().getOutputStream();
		try {
			// A transformer built without a stylesheet copies the DOM to the stream unchanged.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(impl), new StreamResult(out));
		} catch (TransformerException e) {
			// Transformer failures, including configuration errors, are rethrown wrapped in the
			// functor execution exception.
			throw new FunctorExecutionException(e);
		} finally {
			StreamTools.close(out);
		}
	}
}
