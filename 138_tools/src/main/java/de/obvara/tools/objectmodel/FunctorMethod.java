package de.obvara.tools.objectmodel;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A method of the object model implemented by a functor; the call's receiver is the object the
 * method is invoked on.
 */
public class FunctorMethod {

	private IClass declaringClass;

	private final IFunctor<?> functor;

	private final String name;

	public FunctorMethod(String name, IFunctor<?> functor) {
		super();
		this.name = name;
		this.functor = functor;
	}

	/**
	 * Set by ObjectModelTools.registerMethod only when still null, so the first registration names
	 * the class.
	 */
	public IClass getDeclaringClass() {
		return declaringClass;
	}

	public IFunctor<?> getFunctor() {
		return functor;
	}

	public String getName() {
		return name;
	}

	/**
	 * The call's receiver is the target object; failures of the functor propagate unchanged.
	 */
	public Object perform(IFunctorCall call) throws FunctorException {
		return functor.perform(call);
	}

	public void setDeclaringClass(IClass declaringClass) {
		this.declaringClass = declaringClass;
	}

	@Override
	public String toString() {
		// Prints "Class.method", or just the name while no class is set.
		return (declaringClass == null ? "" : declaringClass.getName() + ".") + name;
	}

}
