/*
 * Base for the tree nodes that present an IValidationState: each node wraps one state, derives its
 * name, icon and message text from that state's code and messages, and builds its children on
 * demand from the state's aspects. Message queries run a fresh MessageCollector over the node
 * through accept. hasWarnings recurses into freshly built children. Subclasses supply
 * getDefaultName and may override the icon suffix, the primary message for each state code,
 * getChildren, and a narrowed getState.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.util.List;
import java.util.stream.Collectors;

public abstract class CommonStateNode implements IStateNode, IPresentationSupport {
	/**
	 * Shared bundle of this package; the template keys used here are all prefixed CommonStateNode.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until it is set or first read; getName then fills it from getDefaultName and caches it.
	 */
	private String name;

	/**
	 * Fixed for the life of the node; every message, icon and child in this class is computed from
	 * it on demand.
	 */
	private final IValidationState state;

	protected CommonStateNode(final IValidationState state) {
		super();
		this.state = state;
	}

	protected CommonStateNode(final String name, final IValidationState state) {
		super();
		setName(name);
		this.state = state;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.node.IStateNode#accept(de.obvara.
	 * security.validation.node.IStateNodeVisitor)
	 */
	@Override
	public void accept(final IStateNodeVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Suffix that getDecoratedIcon appends to the base icon name; null, the default here, leaves
	 * the base name bare.
	 */
	protected String basicGetIconName() {
		return null;
	}

	@Override
	public List<IValidationMessage> getAllErrors() {
		// Same as getAllMessages(level) with level 0; getAllWarnings passes 1 and getAllInfos
		// passes 2.
		return getAllMessages(0);
	}

	@Override
	public List<IValidationMessage> getAllInfos() {
		return getAllMessages(2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.validation.node.IStateNode#getAllMessages()
	 */
	@Override
	public List<IValidationMessage> getAllMessages() {
		// Only the state range is set, so the collector keeps its default message range of 0 to 2,
		// and children are descended into only when their state severity is 0 or 1.
		MessageCollector messageCollector = new MessageCollector();
		messageCollector.setMinStateSeverity(0);
		messageCollector.setMaxStateSeverity(1);
		accept(messageCollector);
		return messageCollector.getMessages();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.validation.node.IStateNode#getAllMessages(int)
	 */
	@Override
	public List<IValidationMessage> getAllMessages(final int level) {
		MessageCollector messageCollector = new MessageCollector();
		messageCollector.setMinStateSeverity(0);
		messageCollector.setMaxStateSeverity(1);
		// Setting both message bounds to level keeps only messages of exactly that severity; for
		// example, level 1 drops messages of severity 0 and 2.
		messageCollector.setMinMessageSeverity(level);
		messageCollector.setMaxMessageSeverity(level);
		accept(messageCollector);
		return messageCollector.getMessages();
	}

	@Override
	public List<IValidationMessage> getAllWarnings() {
		return getAllMessages(1);
	}

	public List<IStateNode> getAspectNodes() {
		return getState()
				.getAspects()
				.stream()
				.map(aspect -> {
					IStateNode node = StateNodeTools.createNode(aspect.getState());
					// getLabel falls back to the default name, so this branch runs only when the
					// node's own name or default name is empty; the aspect's name then labels the
					// node. Nodes that are not CommonStateNode keep their label.
					if (StringTools.isEmpty(node.getLabel())
							&& node instanceof CommonStateNode) {
						((CommonStateNode) node).setName(aspect.getName());
					}
					return node;
				})
				.collect(Collectors.toList());
	}

	@Override
	public List<IStateNode> getChildren() {
		// Children are the aspect nodes only; the certificate and path subclasses override this
		// with their own lists.
		return getAspectNodes();
	}

	protected String getDecoratedIcon(final String name) {
		// For example, an SNCRL node with base "ok" yields "ok+crl"; with no suffix the result is
		// just "ok".
		String iconName = basicGetIconName();
		if (iconName == null) {
			return name;
		}
		return name + "+" + iconName;
	}

	/**
	 * Called lazily from getName, not from the constructors, so subclass instance fields are
	 * initialized before it runs.
	 */
	protected abstract String getDefaultName();

	public String getDescription() {
		// Description and tip both reduce to getName through getLabel.
		return getLabel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.validation.node.IStateNode#getDisplayMessage()
	 */
	@Override
	public String getDisplayMessage() {
		// The valid-with-warnings check comes first; an invalid or undefined state returns the
		// bare primary message. Both templates take the primary message as their argument.
		String primaryMessage = getPrimaryMessage();
		if (getState().isValid() && hasWarnings()) {
			return Msg.getString("CommonStateNode.DisplayMessageValidWarn",
					primaryMessage);
		} else if (getState().isUnknown()) {
			return Msg.getString("CommonStateNode.DisplayMessageUnknown",
					primaryMessage);
		} else {
			return primaryMessage;
		}
	}

	protected String getIconInvalid() {
		return getDecoratedIcon("invalid");
	}

	/**
	 * Final, so subclasses vary only the per-state icon methods. A valid state for which
	 * hasWarnings is true, which also covers error messages, shows the warning icon instead of the
	 * ok icon.
	 */
	public final String getIconName() {
		// Any other state code falls through to the unknown icon.
		switch (getState().getState()) {
		case IValidationState.STATE_UNDEFINED:
			return getIconUndefined();
		case IValidationState.STATE_VALID:
			if (hasWarnings()) {
				return getIconWarning();
			} else {
				return getIconValid();
			}
		case IValidationState.STATE_INVALID:
			return getIconInvalid();
		case IValidationState.STATE_UNKNOWN:
			return getIconUnknown();
		}
		return getIconUnknown();
	}

	protected String getIconUndefined() {
		return getDecoratedIcon("info");
	}

	protected String getIconUnknown() {
		return getDecoratedIcon("unknown");
	}

	protected String getIconValid() {
		return getDecoratedIcon("ok");
	}

	protected String getIconWarning() {
		return getDecoratedIcon("warning");
	}

	@Override
	public String getLabel() {
		return getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.node.IStateNode#getName()
	 */
	@Override
	public String getName() {
		// Caches the default name on first read; after setName(null), the next read computes it
		// again.
		if (name == null) {
			name = getDefaultName();
		}
		return name;
	}

	protected String getPrimaryInvalidMessage() {
		return Msg.getString("CommonStateNode.PrimaryMessageInvalid",
				getName());
	}

	@Override
	public final String getPrimaryMessage() {
		// Same dispatch as getIconName but without the warning case; codes not listed also fall
		// back to the unknown message.
		switch (getState().getState()) {
		case IValidationState.STATE_UNDEFINED:
			return getPrimaryUndefinedMessage();
		case IValidationState.STATE_VALID:
			return getPrimaryValidMessage();
		case IValidationState.STATE_INVALID:
			return getPrimaryInvalidMessage();
		case IValidationState.STATE_UNKNOWN:
			return getPrimaryUnknownMessage();
		}
		return getPrimaryUnknownMessage();
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("CommonStateNode.PrimaryMessageUndefined",
				getName());
	}

	protected String getPrimaryUnknownMessage() {
		return Msg.getString("CommonStateNode.PrimaryMessageUnknown", getName());
	}

	protected String getPrimaryValidMessage() {
		return Msg.getString("CommonStateNode.PrimaryMessageValid", getName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.node.IStateNode#getState()
	 */
	@Override
	public IValidationState getState() {
		return state;
	}

	/**
	 * @return Returns the tip.
	 */
	public String getTip() {
		return getLabel();
	}

	@Override
	public String getWidgetId() {
		// No widget id by default; subclasses may return one.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.node.IStateNode#hasWarnings()
	 */
	@Override
	public boolean hasWarnings() {
		// This node's own messages are checked before any child is built, so a match here avoids
		// building the children.
		List<IValidationMessage> messages = getState().getMessages();
		for (IValidationMessage validationMessage : messages) {
			// Error and warning messages both count here.
			if (validationMessage.getSeverity() == IValidationState.SEVERITY_ERROR) {
				return true;
			} else if (validationMessage.getSeverity() == IValidationState.SEVERITY_WARNING) {
				return true;
			}
		}
		for (IStateNode child : getChildren()) {
			// Children whose state severity is info are skipped. This recursion also builds the
			// child nodes anew on each call.
			if (child.getState().getSeverity() != IValidationState.SEVERITY_INFO) {
				if (child.hasWarnings()) {
					return true;
				}
			}
		}
		return false;
	}

	public void setName(final String name) {
		// getAspectNodes also calls this to label aspect nodes after construction; passing null
		// restores the lazy default.
		this.name = name;
	}

}
