package de.obvara.security.device.csc.util;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class MoreArgTools {

	/**
	 * Make an object from the arguments specified by the given key.
	 * 
	 * @param args the arguments of the containing object.
	 * @param name the key of the arguments containing instance specification
	 * @param type the type to create
	 * @return An object built from the specification, or null if the key is not
	 *         in the args, or the value is null.
	 * @throws ObjectCreationException if no instance specification for the given
	 *                                 type can be made from the arguments, or
	 *                                 the object creation fails for any
	 *                                 reason.
	 */
	public static <T> T createInstance(IArgs args, String name, Class<T> type) throws ObjectCreationException {
		// An object of the type itself is taken as it is.
		if (args != null && type.isInstance(args.get(name))) {
			return type.cast(args.get(name));
		}
		// An absent key or a null value yields null rather than an error.
		IArgs specArgs = ArgTools.getArgs(args, name, null);
		if (specArgs == null) {
			return null;
		}
		// A null spec means the args could not be turned into an instance of this type, which is
		// reported as an error instead of returning null.
		InstanceSpec<T> spec = InstanceSpec.createFromArgs(type, specArgs);
		if (spec == null) {
			throw new ObjectCreationException(String.format("Do not know how to make a %s from argument %s", type, name));
		}
		// Runtime failures are wrapped too, so callers only ever handle ObjectCreationException,
		// with the type and key in the message.
		try {
			return spec.createInstance();
		} catch (RuntimeException | ObjectCreationException exception) {
			throw new ObjectCreationException(String.format("Failed to make a %s from argument %s", type, name), exception);
		}
	}

	private MoreArgTools() {

	}

}
