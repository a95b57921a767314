/*
 * Creates MultiSigner processors, each bound to this factory as its creator; ID holds the
 * factory's fully qualified class name.
 */
package com.rentatix.security.document.signing;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class MultiSignerFactory extends CommonProcessorFactory<MultiSigner> {

	static public final String ID = MultiSignerFactory.class.getName();

	static private final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected MultiSigner basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new MultiSigner(this);
	}
}
