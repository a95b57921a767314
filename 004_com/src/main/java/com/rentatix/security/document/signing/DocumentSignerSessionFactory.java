/*
 * Ignores the creation args and returns a new session bound to this factory. The session reads its
 * configuration when it starts.
 */
package com.rentatix.security.document.signing;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DocumentSignerSessionFactory extends CommonProcessorFactory {

	public static final String ID = DocumentSignerSessionFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new DocumentSignerSession(this);
	}

}
