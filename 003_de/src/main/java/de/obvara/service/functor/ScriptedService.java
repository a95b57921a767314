/*
 * A service whose lifecycle steps are scripts looked up in one folder. createWrappedService builds
 * a FunctorService and fills its init, invoke, error and destroy functors with script code exits,
 * leaving any missing script null. It is also an IFunctor, so perform lets it be called directly.
 * perform makes sure a service context is attached, initializes the service on first use with a
 * NoopServiceConfig, and runs invoke with a new request and response, returning the response
 * value.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceContext;
import de.obvara.service.common.ServiceWrapper;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.common.LogTools;

/**
 * A simple service using scripts as functor implementations
 * 
 * This service is a wrapper for a {@link FunctorService} that initializes the
 * {@link CodeExit}s and wraps them to {@link IFunctor}s.
 * 
 * It tries to find the following scripts in the given script directory:
 * <ul>
 * <li>init
 * <li>destroy
 * <li>invoke
 * <li>error
 * </ul>
 * 
 */
public class ScriptedService extends ServiceWrapper implements IFunctor<Object> {

	/**
	 * Set from the scriptdir attribute; an empty or null value falls back to a folder named after
	 * the class.
	 */
	private String scriptDirName;

	/**
	 * Set only after basicInit finishes, so a failed init leaves it false and the next perform
	 * retries.
	 */
	private boolean initialized = false;

	public ScriptedService() {
		super();
	}

	public ScriptedService(IFactory factory) {
		super(factory);
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		setScriptDirName(config.attributeValue("scriptdir", getScriptDirName())); //$NON-NLS-1$
	}

	protected CodeExit createCodeExit(String scriptFolderName, String name)
			throws ServiceException {
		CodeExit codeExit = new CodeExit(getCodeExitOwner());
		codeExit.setType("Script"); //$NON-NLS-1$
		// For example, folder myScripts and name init give the source myScripts/init.
		codeExit.setSource(scriptFolderName + "/" + name); //$NON-NLS-1$
		// A missing script becomes null, which createWrappedService passes on as an absent
		// functor.
		if (!codeExit.exists()) {
			codeExit = null;
		}
		return codeExit;
	}

	@Override
	protected IService createWrappedService() throws ServiceException {
		FunctorService functorService = new FunctorService();
		String scriptFolderName = getScriptFolderName();
		functorService.setInitFunctor((IFunctor) createCodeExit(scriptFolderName, "init")); //$NON-NLS-1$
		functorService
				.setInvokeFunctor((IFunctor) createCodeExit(scriptFolderName, "invoke")); //$NON-NLS-1$
		functorService
				.setErrorFunctor((IFunctor) createCodeExit(scriptFolderName, "error")); //$NON-NLS-1$
		functorService
				.setDestroyFunctor((IFunctor) createCodeExit(scriptFolderName, "destroy")); //$NON-NLS-1$
		return functorService;
	}

	protected Object getCodeExitOwner() {
		return this;
	}

	public String getScriptDirName() {
		return scriptDirName;
	}

	protected String getScriptFolderName() {
		if (StringTools.isEmpty(getScriptDirName())) {
			// For ScriptedService itself this gives
			// de.obvara.service.functor.ScriptedService/scripts; a subclass gets its own runtime
			// class name.
			return getClass().getName() + "/scripts"; //$NON-NLS-1$
		}
		return getScriptDirName();
	}

	@Override
	protected void basicInit(IServiceConfig config) throws ServiceException {
		super.basicInit(config);
		initialized = true;
	}

	@Override
	public Object perform(IFunctorCall functorCall) throws FunctorException {
		boolean needsDetach = false;
		// Attaches only when no service is current, and records that so the finally detaches only
		// what this call attached.
		if (ServiceContext.getService() == null) {
			// we call the service via IFunctor interface directly
			// not via obtaining a service context.
			ServiceContext.attach(this, null);
			needsDetach = true;
		}
		try {
			if (!initialized) {
				init(new NoopServiceConfig());
			}
			FunctorServiceRequest request = new FunctorServiceRequest(
					getLabel());
			// The request gets the result of copy() on the caller's args rather than the args
			// object itself.
			request.setArgs(functorCall.getArgs().copy());
			// Logger named after the unqualified class name, set as the request attribute logger.
			request.setAttribute(
					"logger", LogTools.getLogger(ClassTools //$NON-NLS-1$
							.getUnqualifiedName(getClass())));
			FunctorServiceResponse response = new FunctorServiceResponse();
			invoke(request, response);
			return response.getValue();
		} catch (ServiceException e) {
			// perform does not declare ServiceException, so it is rethrown wrapped in a
			// FunctorExecutionException.
			throw new FunctorExecutionException(e);
		} finally {
			if (needsDetach) {
				ServiceContext.detach();
			}
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setAttributeValue("scriptdir", getScriptDirName());
	}

	public void setScriptDirName(String scriptDirName) {
		this.scriptDirName = scriptDirName;
	}

}
