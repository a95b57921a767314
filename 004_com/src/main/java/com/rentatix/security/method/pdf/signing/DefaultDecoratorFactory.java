/*
 * Creates DefaultDecorator instances and sets each render flag from the matching argument,
 * treating a missing argument as true. It reports the decorator interface as its result type.
 */
package com.rentatix.security.method.pdf.signing;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class DefaultDecoratorFactory extends CommonInstantiatingFactory<DefaultDecorator> {

	public static final String ID = DefaultDecoratorFactory.class.getName();

	private static IMessageBundle Msg = PACKAGE.Messages;

	public DefaultDecoratorFactory() {
		super();
	}

	@Override
	protected DefaultDecorator basicCreateInstance(IArgs args) throws ObjectCreationException {
		DefaultDecorator instance = new DefaultDecorator();
		// For example, args holding only "renderDate"=false give a decorator that hides the date
		// but still renders signer, issuer and signer name.
		instance.setRenderDate(ArgTools.getBool(args, DefaultDecorator.ARG_RENDER_DATE, true));
		instance.setRenderIssuer(ArgTools.getBool(args, DefaultDecorator.ARG_RENDER_ISSUER, true ));
		instance.setRenderSigner(ArgTools.getBool(args, DefaultDecorator.ARG_RENDER_SIGNER, true));
		instance.setRenderSignerName(ArgTools.getBool(args, DefaultDecorator.ARG_RENDER_SIGNERNAME, true));
		return instance;
	}

	@Override
	public Class getResultType() {
		// Reports the interface, not the concrete class, so callers see any decorator through
		// ISignatureDecorator.
		return ISignatureDecorator.class;
	}
}
