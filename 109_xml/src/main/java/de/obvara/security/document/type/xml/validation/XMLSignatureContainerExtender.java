/*
 * Runs the inherited container extension and then writes the container's W3C DOM document back to
 * the output stream of the container's locator. XMLSignatureContainerExtenderFactory creates it,
 * and XMLSignatureContainerFactory sets the locator it writes to.
 */
package de.obvara.security.document.type.xml.validation;

import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.processor.validation.standard.DefaultSignatureContainerExtender;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class XMLSignatureContainerExtender extends
		DefaultSignatureContainerExtender {

	@SuppressWarnings("hiding")
	private static final Logger Log = LoggerFactory.getLogger(XMLSignatureContainerExtender.class);

	@SuppressWarnings("hiding")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param factory
	 */
	public XMLSignatureContainerExtender(IFactory factory,
			ISignatureContainer pSignatureContainer) {
		super(factory, pSignatureContainer);
	}

	/*
	 * Writes the extended XML document back to the container's locator.
	 */
	@Override
	protected void process() throws Exception {
		// The base step runs first, so the stream receives the DOM as it stands after that step.
		super.process();
		// The cast requires an XMLSignatureContainer, such as the one XMLSignatureContainerFactory
		// creates. Any other container type throws ClassCastException.
		XMLSignatureContainer xmlSignatureContainer = (XMLSignatureContainer) getSignatureContainer();
		Document xmlDocument = (Document) xmlSignatureContainer.getImpl();
		ILocator locator = xmlSignatureContainer.getLocator();
		OutputStream out = locator.getOutputStream();
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			// A transformer made without a stylesheet copies the DOM into the stream unchanged.
			Transformer trans = tf.newTransformer();
			trans.transform(new DOMSource(xmlDocument), new StreamResult(out));
		} catch (TransformerException e) {
			// Transform failures are rethrown wrapped as the functor framework's execution
			// exception.
			throw new FunctorExecutionException(e);
		} finally {
			// Once the stream has been obtained, it is closed whether or not the transform
			// succeeds.
			StreamTools.close(out);
		}
	}

}
