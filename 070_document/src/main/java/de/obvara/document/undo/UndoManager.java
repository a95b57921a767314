package de.obvara.document.undo;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.LinkedList;

/**
 * The undo and redo stacks of a context (a document or its model).
 * <p>
 * The manager is attached to the context as an attribute upon first {@link #get(Object)}, so a
 * document and a model sharing their attributes share one manager.
 */
public class UndoManager implements INotificationSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private static final Attribute ATTR_UNDO_MANAGER = new Attribute("undoManager");

	/**
	 * Get the undo manager for context.
	 *
	 * @return The undo manager, or null if context is null or can hold no attributes.
	 */
	public static UndoManager get(Object context) {
		if (!(context instanceof IAttributeSupport)) {
			return null;
		}
		IAttributeSupport attributeSupport = (IAttributeSupport) context;
		// Locking the context makes check-and-create atomic, so concurrent callers get one
		// manager. Only this lookup is locked; the stacks are not.
		synchronized (attributeSupport) {
			UndoManager manager = (UndoManager) attributeSupport.getAttribute(ATTR_UNDO_MANAGER);
			if (manager == null) {
				manager = new UndoManager();
				attributeSupport.setAttribute(ATTR_UNDO_MANAGER, manager);
			}
			return manager;
		}
	}

	/**
	 * Shown when there is nothing to redo.
	 */
	public static String getLabelRedoDefault() {
		return Msg.getString("UndoManager.TooltipRedoDefault");
	}

	/**
	 * Shown when there is nothing to undo.
	 */
	public static String getLabelUndoDefault() {
		return Msg.getString("UndoManager.TooltipUndoDefault");
	}

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * The last element is the most recent action.
	 */
	private final LinkedList<IUndoAction> undos = new LinkedList<IUndoAction>();

	private final LinkedList<IUndoAction> redos = new LinkedList<IUndoAction>();

	protected UndoManager() {
		super();
	}

	@Override
	public void addNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Forget all actions, for example after the document was saved.
	 */
	public void clear() {
		undos.clear();
		redos.clear();
		// Old and new values are null here, while pushUndo and popUndo pass the action.
		triggerEvent(new AttributeChangedEvent(this, "undos", null, null));
	}

	public String getLabelRedo() {
		if (redos.isEmpty()) {
			return getLabelRedoDefault();
		}
		return Msg.getString("UndoManager.TooltipRedo", labelOf(redos.getLast()));
	}

	public String getLabelUndo() {
		if (undos.isEmpty()) {
			return getLabelUndoDefault();
		}
		return Msg.getString("UndoManager.TooltipUndo", labelOf(undos.getLast()));
	}

	public boolean hasRedos() {
		return !redos.isEmpty();
	}

	public boolean hasUndos() {
		return !undos.isEmpty();
	}

	protected String labelOf(IUndoAction action) {
		// A null label becomes "" so the tooltip text does not show "null".
		return action.getLabel() == null ? "" : action.getLabel();
	}

	/**
	 * Take the most recent action from the undo stack without undoing it.
	 *
	 * @return The action, or null if there is none.
	 */
	public IUndoAction popUndo() {
		if (undos.isEmpty()) {
			return null;
		}
		IUndoAction action = undos.removeLast();
		// Only the undo stack changes. The action is neither undone nor moved to the redo stack,
		// so it is gone unless the caller pushes it again.
		triggerEvent(new AttributeChangedEvent(this, "undos", action, null));
		return action;
	}

	/**
	 * Record a new action; the actions that could be redone are dropped.
	 */
	public void pushUndo(IUndoAction action) {
		undos.add(action);
		// A new action invalidates what could be redone. For example: undo A, push B, and A can no
		// longer be redone.
		redos.clear();
		triggerEvent(new AttributeChangedEvent(this, "undos", null, action));
	}

	/**
	 * Redo the most recently undone action; nothing happens if there is none.
	 */
	public void redo() {
		if (redos.isEmpty()) {
			return;
		}
		IUndoAction action = redos.removeLast();
		// Runs before the action moves. If redo throws, the action has already left the redo stack
		// and is not added to the undos.
		action.redo();
		undos.add(action);
		// Undo and redo raise UndoEvent, not AttributeChangedEvent, so listeners for every stack
		// change must register for both types.
		triggerEvent(new UndoEvent(this));
	}

	@Override
	public void removeNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	protected void triggerEvent(Event event) {
		try {
			// Listener failures are logged, not thrown, so the caller is not aborted after the
			// stacks have already changed.
			dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	/**
	 * Undo the most recent action; nothing happens if there is none.
	 */
	public void undo() {
		if (undos.isEmpty()) {
			return;
		}
		IUndoAction action = undos.removeLast();
		// Runs before the action moves. If undo throws, the action has already left the undo stack
		// and is not added to the redos.
		action.undo();
		redos.add(action);
		triggerEvent(new UndoEvent(this));
	}

}
