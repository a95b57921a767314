/*
 * Deactivates configured widget definitions only when a functor built from the "condition" element
 * returns true. configure must run after setContext, because the context is passed into the
 * functor creation. configure then reads the "deactivate" paths from the "commands" element.
 * configureWidgetDefinitions evaluates the condition on every call and hands over to the inherited
 * path loop only on a true result.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Deactivates the configured widget definitions if a condition evaluates to
 * true.
 */
public class ConditionalWidgetDeactivator extends
		CommonWidgetDefinitionConfigurator {

	private final static ILogger Log = PACKAGE.Log;

	private IFunctor condition;

	public ConditionalWidgetDeactivator() {
		super();
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		try {
			IElement eCondition = config.element("condition");
			setCondition(ElementTools.createFunctor(getContext(), eCondition,
					null, getContext()));
		} catch (ObjectCreationException e) {
			// If the functor cannot be created, commands are never read, so this deactivator does
			// nothing later.
			Log.log(Level.WARN, "error creating codeexit", new Object[] { e });
			return;
		}
		IElement eCommands = config.element("commands");
		if (eCommands == null) {
			Log.log(Level.WARN, "element 'commands' missing");
			return;
		}
		readCommands(eCommands);
	}

	/*
	 * Configure the widget definitions in {container) if the condition
	 * evaluates to true.
	 * 
	 * @see com.rentatix.claptz.common.widget.CommonWidgetDefinitionConfigurator
	 * #configureWidgetDefinitions
	 * (com.rentatix.claptz.common.widget.IWidgetDefinitionContainer)
	 */
	@Override
	public void configureWidgetDefinitions(IWidgetDefinitionContainer container) {
		// A missing condition counts as false, so nothing is deactivated.
		if (getCondition() == null || !evaluateCondition()) {
			return;
		}
		super.configureWidgetDefinitions(container);
	}

	protected boolean evaluateCondition() {
		// Each evaluation builds a fresh request event with this deactivator as source. It is
		// exposed to the functor as a facade under "event" and directly under both "jevent" and
		// "jEvent".
		RequestEvent event = new RequestEvent(this);
		Args args = Args.create();
		args.put("event", FacadeTools.createFacade(event));
		args.put("jevent", event);
		args.put("jEvent", event);
		try {
			return (Boolean) getCondition().perform(new FunctorCall(null, args));
		} catch (FunctorException e) {
			Log.log(Level.WARN, "error evaluating condition",
					new Object[] { e });
		}
		// A failing functor is logged and treated as false.
		return false;
	}

	public IFunctor getCondition() {
		return condition;
	}

	public void setCondition(IFunctor condition) {
		this.condition = condition;
	}

}
