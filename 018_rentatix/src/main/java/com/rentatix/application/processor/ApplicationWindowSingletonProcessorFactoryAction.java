/*
 * Toggle-style action for a processor that exists once per application window. The factory id
 * comes from configuration. isChecked and perform both look the factory up through Outlet and key
 * the singleton by the window from the call arguments. isChecked only inspects an existing
 * singleton, while perform creates it if needed and then starts and activates it.
 */
package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class ApplicationWindowSingletonProcessorFactoryAction extends Action {

	static private final String PATH_PROCESSORFACTORY = "processorfactory";
	static private final String PATH_TARGETFACTORY = "targetfactory";

	static private final IMessageBundle Msg = PACKAGE.Messages;
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Id of the ApplicationWindowSingletonProcessorFactory to look up; it is null when neither
	 * configuration path is set.
	 */
	private String factoryId;

	public ApplicationWindowSingletonProcessorFactoryAction() {
		super();
	}

	public ApplicationWindowSingletonProcessorFactoryAction(Object layoutData) {
		super(layoutData);
	}

	public ApplicationWindowSingletonProcessorFactoryAction(Object layoutData,
			boolean autoActivate) {
		super(layoutData, autoActivate);
	}

	public ApplicationWindowSingletonProcessorFactoryAction(String id,
			Object layoutData) {
		super(id, layoutData);
	}

	public ApplicationWindowSingletonProcessorFactoryAction(String id,
			Object layoutData, boolean autoActivate) {
		super(id, layoutData, autoActivate);
	}

	/**
	 * 
	 * @see de.obvara.tools.action.Action#configure(IElement)
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// "targetfactory" wins; "processorfactory" is read only as its default.
		setFactoryId(ElementTools.getPathString(element, PATH_TARGETFACTORY,
				ElementTools.getPathString(element, PATH_PROCESSORFACTORY,
						null)));
	}

	public String getFactoryId() {
		return factoryId;
	}

	/**
	 * 
	 * @see de.obvara.tools.action.Action#isChecked(IFunctorCall)
	 */
	@Override
	public boolean isChecked(IFunctorCall call) {
		IApplicationWindow applicationWindow = ApplicationTools
				.getApplicationWindow(call.getArgs());
		ApplicationWindowSingletonProcessorFactory factory = (ApplicationWindowSingletonProcessorFactory) Outlet
				.get().lookupFactory(getFactoryId());
		// An unknown factory id shows as unchecked instead of raising an error.
		if (factory == null) {
			return false;
		}
		// getSingleton does not create the processor, so a window where the action never ran shows
		// unchecked. The processor must implement IActivateDeactivate.
		IActivateDeactivate command = (IActivateDeactivate) factory
				.getSingleton(applicationWindow);
		return (command != null && command.isActive());
	}

	/**
	 * 
	 * @see de.obvara.tools.action.Action#isEnabled(IFunctorCall)
	 */
	@Override
	public boolean isEnabled(IFunctorCall call) {
		// The action stays enabled even when the factory is missing; perform reports that case.
		return true;
	}

	/**
	 * 
	 * @see de.obvara.tools.action.Action#isPushStyle()
	 */
	public boolean isPushStyle() {
		return false;
	}

	/**
	 * 
	 * @see de.obvara.tools.action.Action#perform(IFunctorCall)
	 */
	@SuppressWarnings("unchecked")
	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow applicationWindow = ApplicationTools
				.getApplicationWindow(call.getArgs());
		ApplicationWindowSingletonProcessorFactory<IProcessor> factory = (ApplicationWindowSingletonProcessorFactory<IProcessor>) Outlet
				.get().lookupFactory(getFactoryId());
		if (factory != null) {
			try {
				// ensureSingleton returns the window's existing processor or creates one. start
				// comes before activate, and both run on every perform.
				IProcessor processor = factory.ensureSingleton(applicationWindow);
				processor.start();
				((IActivateDeactivate) processor).activate();
			} catch (ObjectCreationException e) {
				// A creation failure is logged and reported, and the action then returns normally.
				String title = Msg
						.getString("ApplicationWindowSingletonProcessorFactoryAction.ErrorTitle");
				String message = Msg
						.getString("ApplicationWindowSingletonProcessorFactoryAction.ErrorMsgPerform");
				Log.log(Level.SEVERE, "processor factory '" + getFactoryId()
						+ "' error creating instance");
				Reporter.get().reportError(title, message, e, 0);

			}
		} else {
			// A missing factory produces a message report rather than an error report.
			String title = Msg
					.getString("ApplicationWindowSingletonProcessorFactoryAction.ErrorTitle");
			String message = Msg
					.getString("ApplicationWindowSingletonProcessorFactoryAction.ErrorMsgPerform");
			Reporter.get().reportMessage(title, message, 0);
			Log.log(Level.SEVERE, "processor factory '" + getFactoryId()
					+ "' not found");
		}
		// The result is always null.
		return null;
	}

	public void setFactoryId(String factoryId) {
		this.factoryId = factoryId;
	}

}
