/*
 * Extends the signatures of a container through the inherited default processing, then saves the
 * underlying document if that processing is what changed it. Saving goes through a functor looked
 * up by its name, with the document passed as the named argument "document".
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.security.app.validation.standard.DefaultSignatureContainerExtender;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class PDFSignatureContainerExtender extends DefaultSignatureContainerExtender {

	private static final ILogger Log = com.rentatix.security.app.validation.PACKAGE.Log;

	private static final IMessageBundle Msg = com.rentatix.security.app.validation.PACKAGE.Messages;

	public PDFSignatureContainerExtender(IFactory factory,
			ISignatureContainer container) {
		super(factory, container);
	}

	@Override
	protected void process() throws Exception {
		// Captured before the parent runs, so a document that was already dirty beforehand is not
		// saved here.
		boolean modified = getDocument().isChanged();

		super.process();

		// save the document if extending changed it
		if (!modified && getDocument().isChanged()) {
			FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory",
					Args.createNamed("document", getDocument()));
		}
	}

}
