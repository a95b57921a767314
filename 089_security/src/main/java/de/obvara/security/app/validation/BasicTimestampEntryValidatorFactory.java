/*
 * Singleton factory that ignores both the timestamp entry and the args and returns a new
 * BasicTimestampEntryValidator on every call.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.IArgs;

@SingletonClass
public class BasicTimestampEntryValidatorFactory implements
		ITimestampEntryValidatorFactory {

	private static final BasicTimestampEntryValidatorFactory Instance = new BasicTimestampEntryValidatorFactory();

	public static BasicTimestampEntryValidatorFactory get() {
		return Instance;
	}

	/**
	 * The constructor is public, so instances besides the shared Instance can still be created.
	 */
	public BasicTimestampEntryValidatorFactory() {
		super();
	}

	@Override
	public ITimestampEntryValidator createValidator(ITimestampEntry timestamp,
			IArgs args) {
		return new BasicTimestampEntryValidator();
	}

}
