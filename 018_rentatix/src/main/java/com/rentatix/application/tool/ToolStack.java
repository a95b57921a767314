package com.rentatix.application.tool;

import com.rentatix.application.tool.activation.IToolActivationStrategy;
import com.rentatix.application.tool.activation.ToolActivationStrategy;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Per-window stack of started tools, kept as a window attribute and created lazily on the first
 * get.
 */
public class ToolStack implements INotificationSupport {

	private static final Attribute toolStack = new Attribute("toolStack"); //$NON-NLS-1$

	public static ToolStack get(IApplicationWindow applicationWindow) {
		ToolStack res = (ToolStack) applicationWindow.getAttribute(toolStack);
		if (res == null) {
			res = new ToolStack();
			applicationWindow.setAttribute(toolStack, res);
		}
		return res;
	}

	private final Stack<ITool> stack = new Stack<ITool>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * A tool that stops itself reaches stopTool through this listener, so its removal and the
	 * StoppedEvent happen without any explicit call into the stack.
	 */
	private INotificationListener listenToolStopped = new INotificationListener() {
		public void handleEvent(Event theEvent) {
			ITool tool = (ITool) theEvent.getSource();
			stopTool(tool);
		}
	};

	private IToolActivationStrategy activationStrategy;

	protected ToolStack() {
		super();
	}

	protected void addListeners(ITool tool) {
		if (tool instanceof INotificationSupport) {
			INotificationSupport source = (INotificationSupport) tool;
			source.addNotificationListener(StoppedEvent.ID, listenToolStopped);
		}
	}

	public void addNotificationListener(EventType eventType, INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	public IToolActivationStrategy getActivationStrategy() {
		// Resolved lazily from the global strategy on first use; a strategy set globally later is
		// not picked up once this field is filled.
		if (activationStrategy == null) {			
			activationStrategy = ToolActivationStrategy.get();
		}
		return activationStrategy;
	}

	public List<ITool> getTools() {
		// Returns a copy so callers may iterate while tools start or stop and change the stack.
		return new ArrayList<ITool>(stack);
	}

	/**
	 * return <code>true</code> if the {@link ITool} tool is currently active.
	 * 
	 * @param tool
	 * @return
	 */
	public boolean isActive(ITool tool) {
		Iterator<ITool> it = stack.iterator();
		while (it.hasNext()) {
			ITool activeTool =  it.next();
			// Compares by identity, not equals.
			if (activeTool == tool) {
				return true;
			}
		}
		return false;
	}

	protected void removeListeners(ITool tool) {
		if (tool instanceof INotificationSupport) {
			INotificationSupport source = (INotificationSupport) tool;
			source.removeNotificationListener(StoppedEvent.ID, listenToolStopped);
		}
	}

	public void removeNotificationListener(EventType eventType, INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	public void setActivationStrategy(IToolActivationStrategy activationStrategy) {
		this.activationStrategy = activationStrategy;
	}

	/**
	 * Add the tool to the stack of active (working) tools. All tools exluded by
	 * startTool will be stopped. Although all tools started after this tool
	 * will be stopped implicitly, they will not be removed from the stack. This
	 * is done when <em>this</em> tool is stopped (listener). So we actually
	 * create a stack with blocks of stopped tools ;-).
	 * 
	 * @param tool
	 */
	public void startTool(ITool tool) {
		// Excluded tools are stopped before the push, so the new tool is never tested against
		// itself.
		stopExcluded(tool);
		stack.push(tool);
		addListeners(tool);
		triggerEvent(new StartedEvent(tool));
	}

	/**
	 * Stop all tools which are exluded by this tool. This does not remove them
	 * from the stack.
	 * 
	 * @param tool
	 */
	protected void stopExcluded(ITool tool) {
		ITool exluded = null;
		Iterator<ITool> it = stack.iterator();
		while (it.hasNext()) {
			ITool activeTool =  it.next();
			// Only the first excluded tool, from the bottom of the stack, is stopped; stopping it
			// also unwinds every tool above it, which covers later exclusions in that range.
			if (getActivationStrategy().excludes(tool, activeTool)) {
				exluded = activeTool;
				break;
			}
		}
		if (exluded != null) {
			exluded.stop();
		}
	}

	/**
	 * ensure that this tool is stopped. All tools started after this tool will
	 * be stoppen (thus removed from the stack).
	 * <p>
	 * Please note that you can stop the stack in random order this will only
	 * remove the tool and every tool added after it regardless of the order of
	 * first removal.
	 * <p>
	 * We could spedify a recovery behaviour here, running over the stack and
	 * stopping only running tools.
	 * 
	 * @param tool
	 *            the tool to stop.
	 */
	protected void stopStacked(ITool tool) {
		// A tool not on the stack is ignored, which keeps repeated stops harmless.
		if (stack.indexOf(tool) < 0) {
			return;
		}
		ITool peekTool = stack.peek();
		// Each stop is expected to pop the top tool through the stopped listener; a top tool that
		// does not remove itself keeps this loop spinning.
		while (peekTool != tool) {
			peekTool.stop();
			peekTool = stack.peek();
		}
	}

	/**
	 * Stop the tool on the same level. Will stop (and remove from the stack)
	 * every tool on top of that tools successively).
	 * 
	 * @param tool
	 */
	public void stopTool(ITool tool) {
		stopStacked(tool);
		// Removal happens after the tools above it are gone, so the stack order below stays
		// intact.
		stack.remove(tool);
		removeListeners(tool);
		triggerEvent(new StoppedEvent(tool));
	}

	/**
	 * trigger an event on the dispatcher
	 * 
	 * @param theEvent
	 */
	public void triggerEvent(Event theEvent) {
		dispatcher.triggerEvent(theEvent);
	}

}
