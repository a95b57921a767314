/*
 * Node in a tree of validation states, giving its state, children, names and messages for display,
 * plus factories for its detail and info controls. accept lets a visitor walk the node;
 * CommonStateControl passes a MessageCollector to it and reads getState and isWarning to pick the
 * state label.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public interface IStateNode extends IPresentationSupport {

	public IStateControl createControl(Composite parent);

	public IStateControl createInfoControl(Composite parent);

	@Deprecated
	public List<IValidationMessage> getAllErrors();

	public List<IValidationMessage> getAllInfos();

	public List<IValidationMessage> getAllMessages();

	public List<IValidationMessage> getAllMessages(int severity);

	public List<IValidationMessage> getAllWarnings();

	public List<IStateNode> getChildren();

	public String getDisplayMessage();

	public String getName();

	public String getPrimaryMessage();

	public IValidationState getState();

	public String getWidgetId();

	public boolean isWarning();

	public void accept(IStateNodeVisitor visitor);
}
