/*
 * Disposes the widgets listed by path when a widget definition is visited, guarded by an optional
 * condition functor. configure reads the condition and the deactivate paths from an element. The
 * context must be set before configure, because the condition functor is created with
 * getContext(). During a visit the condition is evaluated once, then each stored path is resolved
 * relative to the visited definition and the widget found there is disposed.
 */
package de.obvara.widget.common;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetDefinitionContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetScript extends CommonWidgetDefinitionVisitor implements IElementConfigurable, IContextSupport {

	private static final Logger Log = LoggerFactory.getLogger(WidgetScript.class);

	/**
	 * A null condition counts as true, so the deactivations always run.
	 */
	private IFunctor condition;

	/**
	 * Path strings in document order; duplicates are kept and resolved each time.
	 */
	private List deactivate;

	private Object context;

	public WidgetScript() {
		deactivate = new ArrayList();
	}

	@Override
	protected void basicVisitBefore(IWidgetDefinition definition) {
		if (!evaluateCondition()) {
			return;
		}

		Iterator i = deactivate.iterator();
		while (i.hasNext()) {
			String path = (String) i.next();
			deactivateWidget(path, definition);
		}
	}

	@Override
	protected void basicVisitChildren(IWidgetDefinition definition) {
		// don't visit children
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			IElement conditionElement = element.element("condition");
			IFunctor tempFunctor = ElementTools.createFunctor(getContext(), conditionElement, null, getContext());
			setCondition(tempFunctor);
		} catch (ObjectCreationException e) {
			Log.warn("error creating codeexit", e);
			// On failure the commands are not read, so the deactivate list stays empty and visits
			// do nothing.
			return;
		}
		IElement eCommands = element.element("commands");
		if (eCommands == null) {
			Log.warn("element 'commands' missing");
			// Without a commands element, the deactivate entries are read directly from the
			// configuration element.
			eCommands = element;
		}
		readCommands(eCommands);
	}

	protected void deactivateWidget(String path, IWidgetDefinitionContainer registry) {
		IWidgetDefinition widget = registry.getWidgetDefinition(path);
		if (widget == null) {
			Log.warn("WidgetDeactivator: widget path '" + path + "' not found");
			return;
		}
		widget.dispose();
	}

	protected boolean evaluateCondition() {
		if (getCondition() == null) {
			return true;
		}

		// The request event reaches the condition as a facade under 'event' and as the raw object
		// under both 'jevent' and 'jEvent'.
		RequestEvent event = new RequestEvent(this);
		Args args = Args.create();
		args.put("event", FacadeTools.createFacade(event));
		args.put("jevent", event);
		args.put("jEvent", event);
		try {
			// Only a FunctorException is caught and treated as false; the result must be a
			// Boolean.
			return (Boolean) getCondition().perform(new FunctorCall(null, args));
		} catch (FunctorException e) {
			Log.warn("error evaluating condition", e);
			return false;
		}
	}

	public IFunctor getCondition() {
		return condition;
	}

	@Override
	public Object getContext() {
		return context;
	}

	protected void readCommands(IElement element) {
		Iterator<IElement> nDeactivateList = element.elementIterator("deactivate");
		while (nDeactivateList.hasNext()) {
			IElement nDeactivate = nDeactivateList.next();
			String pathValue = nDeactivate.attributeValue("path", null);
			// entries without a path are ignored
			if (!StringTools.isEmpty(pathValue)) {
				deactivate.add(pathValue);
			}
		}
	}

	public void setCondition(IFunctor condition) {
		this.condition = condition;
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}
}
