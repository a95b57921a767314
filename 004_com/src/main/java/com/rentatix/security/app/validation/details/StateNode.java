package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Base implementation of {@link IStateNode} upon {@link IValidationState}
 */
public abstract class StateNode implements IStateNode, IPresentationSupport {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * a special image cache so decorating works in any case.
	 */
	protected static ImageCache Images = new SWTImageCache();
	private String name;
	private IValidationState state;

	protected StateNode(IValidationState state) {
		this.state = state;
	}
	
	protected StateNode(String name, IValidationState state) {
		setName(name);
		this.state = state;
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#accept(com.rentatix.security.app.validation.details.IStateNodeVisitor)
	 */
	@Override
	public void accept(IStateNodeVisitor visitor) {
		visitor.visit(this);
	}

	protected String basicGetIconName() {
		return null;
	}
	
	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public IStateControl createControl(Composite composite) {
		return new DefaultStateControl(composite, this);
	}
	
	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#createInfoControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public IStateControl createInfoControl(Composite composite) {
		return null;
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getAllErrors()
	 */
	@Override
	public List<IValidationMessage> getAllErrors() {
		return getAllMessages(IValidationState.SEVERITY_ERROR);
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getAllInfos()
	 */
	@Override
	public List<IValidationMessage> getAllInfos() {
		return getAllMessages(IValidationState.SEVERITY_INFO);
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getAllMessages()
	 */
	@Override
	public List<IValidationMessage> getAllMessages() {
		// Collects messages from this node and all descendants whose state severity lies between 0
		// and 1, at any message severity.
		MessageCollector messageCollector = new MessageCollector();
		messageCollector.setMinStateSeverity(IValidationState.SEVERITY_ERROR);
		messageCollector.setMaxStateSeverity(IValidationState.SEVERITY_WARNING);
		accept(messageCollector);
		return messageCollector.getMessages();

	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getAllMessages(int)
	 */
	@Override
	public List<IValidationMessage> getAllMessages(int severity) {
		// Same traversal as getAllMessages(), narrowed to messages whose severity equals the
		// argument exactly; errors use 0, warnings 1, infos 2.
		MessageCollector messageCollector = new MessageCollector();
		messageCollector.setMinStateSeverity(IValidationState.SEVERITY_ERROR);
		messageCollector.setMaxStateSeverity(IValidationState.SEVERITY_WARNING);
		messageCollector.setMinMessageSeverity(severity);
		messageCollector.setMaxMessageSeverity(severity);
		accept(messageCollector);
		return messageCollector.getMessages();
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getAllWarnings()
	 */
	@Override
	public List<IValidationMessage> getAllWarnings() {
		return getAllMessages(IValidationState.SEVERITY_WARNING);

	}

	/**
	 * Each aspect's state is wrapped by the active factory; an aspect whose node has an empty
	 * label takes the aspect's name, but only when the node is a StateNode.
	 */
	protected List<IStateNode> getAspectNodes() {
		return getState().getAspects().stream().map(
				aspect -> {
						IStateNode node = StateNodeTools.createNode(aspect.getState());
						if( StringTools.isEmpty(node.getLabel()) && node instanceof StateNode) {
							((StateNode)node).setName(aspect.getName());
						}
						return node;
						}).collect(Collectors.toList());
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getChildren()
	 */
	@Override
	public List<IStateNode> getChildren() {
		return getAspectNodes();
	}

	/**
	 * Decorate baseIcon with {@link #basicGetIconName()}
	 * 
	 * @param baseIcon
	 *            the icon to be decorated
	 * @return the decorated icon (if {@link #basicGetIconName()} is not
	 *         <code>null</code>)
	 */
	protected String getDecoratedIcon(String baseIcon) {
		String overlayIcon = basicGetIconName();
		if (overlayIcon == null) {
			return baseIcon;
		}
		return baseIcon + "+" + overlayIcon;
	}

	protected abstract String getDefaultName();

	public String getDescription() {
		return getLabel();
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getDisplayMessage()
	 */
	@Override
	public String getDisplayMessage() {
		// A valid state with warnings and an unknown state both wrap the primary message in an
		// extra template; every other state shows the primary message as it is.
		String primaryMessage = getPrimaryMessage();
		if (getState().isValid() && isWarning()) {
			return Msg.getString(
					"StateNode.DisplayMessageValidWarn", primaryMessage);
		} else if (getState().isUnknown()) {
			return Msg.getString(
					"StateNode.DisplayMessageUnknown", primaryMessage);
		}
		return primaryMessage;
	}

	protected String getIconInvalid() {
		return getDecoratedIcon("icons/invalid");
	}

	public String getIconName() {
		// state codes: 0 valid, 3 invalid, 2 unknown, -1 undefined
		switch (getState().getState()) {
		case IValidationState.STATE_VALID:
			if (isWarning()) {
				return getIconWarning();
			} else {
				return getIconValid();
			}
		case IValidationState.STATE_INVALID:
			return getIconInvalid();
		case IValidationState.STATE_UNKNOWN:
			return getIconUnknown();
		case IValidationState.STATE_UNDEFINED:
			return getIconUndefined();
		default:
			return getIconUnknown();
		}
	}

	protected String getIconUndefined() {
		return getDecoratedIcon("icons/info");
	}

	protected String getIconUnknown() {
		return getDecoratedIcon("icons/unknown");
	}

	protected String getIconValid() {
		return getDecoratedIcon("icons/ok");
	}

	protected String getIconWarning() {
		return getDecoratedIcon("icons/warning");
	}

	/**
	 * Return an image for the receiver.
	 * 
	 * An optional decoration will automatically render a shared image for the
	 * decoration and put it aside the receiver's image.
	 * 
	 * @param size
	 * @param display
	 */
	public Image getImage(EnumIconSize size, Display display) {
		// A null icon name yields no image rather than a lookup failure.
		String iconName = getIconName();
		if (iconName == null) {
			return null;
		}
		return SWTTools.getImage(iconName, getClass(),
				getClass().getClassLoader(), size, display, false);
	}

	/**
	 * Return an image for the receiver.
	 * 
	 * An optional decoration will automatically render a shared image for the
	 * decoration and put it aside the receiver's image.
	 * 
	 * @param size
	 * @param display
	 */
	public Image getImage(int size, Display display) {
		String iconName = getIconName();
		if (iconName == null) {
			return null;
		}
		// The smallest standard icon size holding <code>size</code> pixels, else the largest.
		EnumIconSize iconSize = null;
		for (EnumIconSize item : EnumIconSize.META.getItems()) {
			if (iconSize == null || (item.getSize() >= size
					? iconSize.getSize() < size || item.getSize() < iconSize.getSize()
					: iconSize.getSize() < size && item.getSize() > iconSize.getSize())) {
				iconSize = item;
			}
		}
		return SWTTools.getImage(iconName, getClass(),
				getClass().getClassLoader(), iconSize, display, false);
	}


	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getLabel()
	 */
	@Override
	public String getLabel() {
		return getName();
	}

	/**
	 * 
	 * @return A human readable name for this state
	 */
	@Override
	public String getName() {
		// The default name is fetched lazily and cached, so a later setName(null) makes the next
		// call fetch the default again.
		if( name == null ) {
			name = getDefaultName();
		}
		return name;
	}

	protected String getPrimaryInvalidMessage() {
		return Msg.getString(
				"StateNode.PrimaryMessageInvalid", getName());
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getPrimaryMessage()
	 */
	@Override
	public String getPrimaryMessage() {
		// Mirrors the state codes used in getIconName(); unlisted codes fall back to the unknown
		// message.
		switch (getState().getState()) {
		case IValidationState.STATE_VALID:
			return getPrimaryValidMessage();
		case IValidationState.STATE_INVALID:
			return getPrimaryInvalidMessage();
		case IValidationState.STATE_UNKNOWN:
			return getPrimaryUnknownMessage();
		case IValidationState.STATE_UNDEFINED:
			return getPrimaryUndefinedMessage();
		default:
			return getPrimaryUnknownMessage();
		}
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg.getString(
				"StateNode.PrimaryMessageUndefined", getName());
	}

	protected String getPrimaryUnknownMessage() {
		return Msg.getString(
				"StateNode.PrimaryMessageUnknown", getName());
	}

	protected String getPrimaryValidMessage() {
		return Msg.getString(
				"StateNode.PrimaryMessageValid", getName());
	}

	/**
	 * Return the validation state the receiver is initiated from
	 * 
	 * @return The validation state the receiver is initiated from
	 */
	@Override
	public IValidationState getState() {
		return state;
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getTip()
	 */
	@Override
	public String getTip() {
		return getLabel();
	}

	/**
	 * 
	 * @see com.rentatix.security.app.validation.details.IStateNode#getWidgetId()
	 */
	@Override
	public String getWidgetId() {
		return null;
	}

	/**
	 * 
	 * @return <code>true</code> if the receiver has a message of severity 0
	 *         or 1, or any child not of severity 2 reports a warning.
	 */
	@Override
	public boolean isWarning() {
		// A message of severity 0 or 1 on this node alone is enough to flag a warning.
		for (IValidationMessage message : getState().getMessages()) {
			if (message.getSeverity() == IValidationState.SEVERITY_ERROR
					|| message.getSeverity() == IValidationState.SEVERITY_WARNING) {
				return true;
			}
		}
		// Recurses through the children; a child whose state severity is 2 is ignored even when it
		// reports a warning.
		for (IStateNode child : getChildren()) {
			if (child.isWarning()
					&& child.getState().getSeverity() != IValidationState.SEVERITY_INFO) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
