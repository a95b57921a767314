/*
 * Turns four optional child elements of the configuration (init, destroy, method, error) into
 * functors and hands them to the FunctorServiceImpl base through the getter overrides. configure
 * must run before the getters return anything other than null. For every call, createArgs adds a
 * fresh RequestEvent to the base arguments so each functor can reach the request.
 */
package de.obvara.web.service.server.codeexit;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.web.service.server.base.FunctorServiceImpl;

import org.dom4j.DocumentException;

/**
 * The service type supporting code exits for all functions.
 * 
 * 
 */
@Deprecated
public class CodeExitServiceImpl extends FunctorServiceImpl {

	private static final String INITPARAM_DESTROY = "destroy";

	private static final String INITPARAM_ERROR = "error";

	private static final String INITPARAM_INIT = "init";

	private static final String INITPARAM_METHOD = "method";

	private IFunctor destroyFunctor;

	private IFunctor errorFunctor;

	private IFunctor initFunctor;

	private IFunctor serviceFunctor;

	@Override
	public void configure(IElement configurer) throws ConfigurationException {
		super.configure(configurer);
		// Each missing child element leaves its functor null instead of failing, so any subset of
		// the four exits may be configured.
		try {
			initFunctor = createFunctor(configurer.element(INITPARAM_INIT));
			destroyFunctor = createFunctor(configurer
					.element(INITPARAM_DESTROY));
			serviceFunctor = createFunctor(configurer
					.element(INITPARAM_METHOD));
			errorFunctor = createFunctor(configurer.element(INITPARAM_ERROR));
		} catch (DocumentException e) {
			throw new ConfigurationException(e);
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	@Override
	protected IArgs createArgs(IArgs baseArgs) {
		// Each call builds a new RequestEvent, so events are never shared between argument sets.
		IArgs args = super.createArgs(baseArgs);
		RequestEvent event = new RequestEvent(this);
		// The same event is bound three times: once under "event" as a facade, and twice as the
		// raw object under "jevent" and "jEvent", so scripts using either spelling find it.
		args.put("event", FacadeTools.createFacade(event));
		args.put("jevent", event);
		args.put("jEvent", event);
		return args;
	}

	protected IFunctor createFunctor(IElement configurer)
			throws DocumentException, ObjectCreationException {
		if (configurer == null) {
			return null;
		}
		// The functor is bound to this service and to whatever getContext() returns while
		// configure runs.
		return ElementTools.createFunctor(this, configurer, null, getContext());
	}

	@Override
	public IFunctor getDestroyFunctor() {
		return destroyFunctor;
	}

	@Override
	public IFunctor getErrorFunctor() {
		return errorFunctor;
	}

	@Override
	public IFunctor getInitFunctor() {
		return initFunctor;
	}

	@Override
	public IFunctor getServiceFunctor() {
		return serviceFunctor;
	}
}
