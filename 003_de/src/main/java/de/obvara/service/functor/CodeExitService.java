/*
 * Functor service whose init, invoke, error and destroy functors are CodeExit objects, read from
 * and written to child elements of the same names. The type comes from an explicit attribute or,
 * when that is absent, from the functors, and getType yields null when they disagree. The Source
 * and Type setter pairs build each functor step by step. They create it on demand with getOwner as
 * owner, and an empty value removes it entirely.
 */
package de.obvara.service.functor;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

public class CodeExitService extends FunctorService {

	/**
	 * Explicit type from configuration; null lets getType derive it from the functors.
	 */
	private String type;

	public CodeExitService() {
		super();
	}

	public CodeExitService(IFactory factory) {
		super(factory);
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);

		// A missing type attribute yields null.
		setType(config.attributeValue("type", null));

		try {
			IElement elemInit = config.element("init");
			// Every functor is created with getOwner as its owner, so overriding getOwner changes
			// the owner for all four.
			setInitFunctor(ElementTools.createFunctor(getOwner(), elemInit,
					null, getContext()));
			IElement elemInvoke = config.element("invoke");
			setInvokeFunctor(ElementTools.createFunctor(getOwner(), elemInvoke,
					null, getContext()));
			IElement elemError = config.element("error");
			setErrorFunctor(ElementTools.createFunctor(getOwner(), elemError,
					null, getContext()));
			IElement elemDestroy = config.element("destroy");
			setDestroyFunctor(ElementTools.createFunctor(getOwner(),
					elemDestroy, null, getContext()));
		} catch (Exception e) {
			// Any failure becomes a ConfigurationException, but functors set before the failing
			// element stay set.
			throw new ConfigurationException(e);
		}
	}

	@Override
	public String getLabel() {
		if (getInvokeFunctor() != null) {
			// The cast requires the invoke functor to be a CodeExit.
			return ((CodeExit) getInvokeFunctor()).getSource();
		}
		return super.getLabel();
	}

	protected Object getOwner() {
		return this;
	}

	public String getType() {
		// Each present functor must agree with the running result. For example, with no explicit
		// type, init "a", invoke "a" and error "b", the result becomes "a" and then null at error.
		// Absent functors are skipped, and with none present the explicit type, possibly null, is
		// returned.
		String result = type;
		if (getInitFunctor() != null) {
			if (result == null) {
				result = ((CodeExit) getInitFunctor()).getType();
			} else if (!result.equals(((CodeExit) getInitFunctor()).getType())) {
				return null;
			}
		}
		if (getInvokeFunctor() != null) {
			if (result == null) {
				result = ((CodeExit) getInvokeFunctor()).getType();
			} else if (!result
					.equals(((CodeExit) getInvokeFunctor()).getType())) {
				return null;
			}
		}
		if (getErrorFunctor() != null) {
			if (result == null) {
				result = ((CodeExit) getErrorFunctor()).getType();
			} else if (!result.equals(((CodeExit) getErrorFunctor()).getType())) {
				return null;
			}
		}
		if (getDestroyFunctor() != null) {
			if (result == null) {
				result = ((CodeExit) getDestroyFunctor()).getType();
			} else if (!result
					.equals(((CodeExit) getDestroyFunctor()).getType())) {
				return null;
			}
		}
		return result;
	}

	@Override
	public void serialize(IElement parent) throws ElementSerializationException {
		super.serialize(parent);

		// This is the combined type, so it is null when the functors disagree.
		parent.setAttributeValue("type", getType());

		// Child elements are written in the order init, error, destroy, invoke.
		CodeExit codeInit = (CodeExit) getInitFunctor();
		if (codeInit != null) {
			codeInit.serialize(parent.newElement("init"));
		}
		CodeExit codeError = (CodeExit) getErrorFunctor();
		if (codeError != null) {
			codeError.serialize(parent.newElement("error"));
		}
		CodeExit codeDestroy = (CodeExit) getDestroyFunctor();
		if (codeDestroy != null) {
			codeDestroy.serialize(parent.newElement("destroy"));
		}
		CodeExit codeInvoke = (CodeExit) getInvokeFunctor();
		if (codeInvoke != null) {
			codeInvoke.serialize(parent.newElement("invoke"));
		}
	}

	public void setDestroyFunctorSource(String source) {
		// An empty source drops the whole destroy functor, including its type.
		if (StringTools.isEmpty(source)) {
			setDestroyFunctor(null);
			return;
		}
		CodeExit functor = (CodeExit) getDestroyFunctor();
		if (functor == null) {
			functor = new CodeExit(getOwner());
			// getType runs before the new functor is installed, so it reflects only the explicit
			// type and the other functors.
			functor.setType(getType());
			setDestroyFunctor((IFunctor) functor);
		}
		functor.setSource(source);
	}

	/**
	 * Unlike the source setter, a functor created here gets no source until
	 * setDestroyFunctorSource is called.
	 */
	public void setDestroyFunctorType(String type) {
		if (StringTools.isEmpty(type)) {
			setDestroyFunctor(null);
			return;
		}
		CodeExit functor = (CodeExit) getDestroyFunctor();
		if (functor == null) {
			functor = new CodeExit(getOwner());
			setDestroyFunctor((IFunctor) functor);
		}
		functor.setType(type);
	}

	/**
	 * Same rules as the destroy setters, applied to the error functor.
	 */
	public void setErrorFunctorSource(String source) {
		if (StringTools.isEmpty(source)) {
			setErrorFunctor(null);
			return;
		}
		CodeExit functor = (CodeExit) getErrorFunctor();
		if (functor == null) {
			functor = new CodeExit(getOwner());
			functor.setType(getType());
			setErrorFunctor((IFunctor) functor);
		}
		functor.setSource(source);
	}

	public void setErrorFunctorType(String type) {
		if (StringTools.isEmpty(type)) {
			setErrorFunctor(null);
			return;
		}
		CodeExit functor = (CodeExit) getErrorFunctor();
		if (functor == null) {
			functor = new CodeExit(getOwner());
			setErrorFunctor((IFunctor) functor);
		}
		functor.setType(type);
	}

	/**
	 * Same rules as the destroy setters, applied to the init functor.
	 */
	public void setInitFunctorSource(String source) {
		if (StringTools.isEmpty(source)) {
			setInitFunctor(null);
			return;
		}
		CodeExit functor = (CodeExit) getInitFunctor();
		if (functor == null) {
			functor = new CodeExit(getOwner());
			functor.setType(getType());
			setInitFunctor((IFunctor) functor);
		}
		functor.setSource(source);
	}

	public void setInitFunctorType(String type) {
		if (StringTools.isEmpty(type)) {
			setInitFunctor(null);
			return;
		}
		CodeExit functor = (CodeExit) getInitFunctor();
		if (functor == null) {
			functor = new CodeExit(getOwner());
			setInitFunctor((IFunctor) functor);
		}
		functor.setType(type);
	}

	/**
	 * Same rules as the destroy setters; this source also becomes the label.
	 */
	public void setInvokeFunctorSource(String source) {
		if (StringTools.isEmpty(source)) {
			setInvokeFunctor(null);
			return;
		}
		CodeExit functor = (CodeExit) getInvokeFunctor();
		if (functor == null) {
			functor = new CodeExit(getOwner());
			functor.setType(getType());
			setInvokeFunctor((IFunctor) functor);
		}
		functor.setSource(source);
	}

	public void setInvokeFunctorType(String type) {
		if (StringTools.isEmpty(type)) {
			setInvokeFunctor(null);
			return;
		}
		CodeExit functor = (CodeExit) getInvokeFunctor();
		if (functor == null) {
			functor = new CodeExit(getOwner());
			setInvokeFunctor((IFunctor) functor);
		}
		functor.setType(type);
	}

	/**
	 * Existing functors keep their own types, so a new explicit value that differs from theirs
	 * makes getType return null.
	 */
	public void setType(String type) {
		this.type = type;
	}

}
