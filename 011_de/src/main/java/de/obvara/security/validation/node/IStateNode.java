package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.List;

/**
 * A GUI interface for the Beans.
 * 
 * 
 */
public interface IStateNode extends IPresentationSupport {

	/** Accept a {@link IStateNodeVisitor}. */
	public void accept(IStateNodeVisitor visitor);

	/**
	 * This method is deprecated.
	 * 
	 * 
	 * @return The list of all error messages at this node.
	 */
	@Deprecated
	public List<IValidationMessage> getAllErrors();

	/**
	 * This method is deprecated.
	 * 
	 * 
	 * @return The list of all info messages at this node.
	 */
	@Deprecated
	public List<IValidationMessage> getAllInfos();

	/**
	 * This method is deprecated.
	 * 
	 * 
	 * @return The list of all messages at this node.
	 */
	@Deprecated
	public List<IValidationMessage> getAllMessages();

	/**
	 * This method is deprecated.
	 * 
	 * @param level
	 *            The severity of messages to retrieve.
	 * @return A list of messages.
	 */
	@Deprecated
	public List<IValidationMessage> getAllMessages(int level);

	/**
	 * This method is deprecated.
	 * 
	 * 
	 * @return The list of all warnings at this node.
	 */
	@Deprecated
	public List<IValidationMessage> getAllWarnings();

	/**
	 * @return The list of children nodes of this node.
	 */
	public List<IStateNode> getChildren();

	/**
	 * @return The display message for this node. This result may be prefixed
	 *         with messages regarding the unknown state of this node or one of
	 *         its children.
	 */
	public String getDisplayMessage();

	/**
	 * 
	 * 
	 * @return The name of this node.
	 */
	public String getName();

	/**
	 * 
	 * 
	 * @return The primary message for this node. This message does not consider
	 *         the unknown state of this node or one of its children.
	 */
	public String getPrimaryMessage();

	/**
	 * @return The state from which this node is derived.
	 */
	public IValidationState getState();

	/**
	 * Return the widget id to refer to this node.
	 * 
	 * @return The widget id.
	 */
	public String getWidgetId();

	/**
	 * @return True if there are items of this tree that may carry a warning.
	 */
	public boolean hasWarnings();
}
