package de.obvara.tools.objectmodel;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.document.common.CommonDocument;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.MethodNotFoundException;

import org.junit.jupiter.api.Test;

/**
 * Methods invoked by name on a document, which hands them to the object model.
 */
class ObjectModelToolsTest {

	@Test
	void documentMethodWithoutRegisteredFunctorIsNotFound() {
		// Acquired before the calls and released in finally, even when an assertion fails.
		CommonDocument<Object> document = new CommonDocument<Object>(null, null, new Object()) {
		};
		document.acquire();
		try {
			// An unknown name called directly fails with MethodNotFoundException, while through
			// save it arrives wrapped in TunnelingException.
			assertThrows(MethodNotFoundException.class, () -> document.invoke("test_NoSuchAspect", Args.create()));
			// save(Object) is itself a java method "save" that invokes "save" again
			TunnelingException e = assertThrows(TunnelingException.class, () -> document.save("elsewhere"));
			assertInstanceOf(MethodNotFoundException.class, e.getCause());
		} finally {
			document.release(null);
		}
	}
}
