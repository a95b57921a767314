package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

/**
 * Visitor base: leaves do nothing, containers visit their children in order through
 * {@link #visitFromContainer(UIDLContainer)}.
 */
public class CommonUIDLVisitor implements IUIDLVisitor {

	public CommonUIDLVisitor() {
		super();
	}

	@Override
	public Object visitFromButton(UIDLButton uidlButton) {
		// Leaves render nothing here. Subclasses override the node types they support.
		return null;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox uidlCheckBox) {
		return null;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox uidlComboBox) {
		return null;
	}

	/**
	 * Visit the children of <code>uidlContainer</code>.
	 */
	protected void visitFromContainer(UIDLContainer uidlContainer) {
		// Visited in order. Child results are discarded.
		for (UIDLComponent child : uidlContainer.getChildren()) {
			child.accept(this);
		}
	}

	@Override
	public Object visitFromFill(UIDLFill uidlFill) {
		return null;
	}

	@Override
	public Object visitFromGroup(UIDLGroup uidlGroup) {
		visitFromContainer(uidlGroup);
		return null;
	}

	@Override
	public Object visitFromLabel(UIDLLabel uidlLabel) {
		return null;
	}

	@Override
	public Object visitFromPanel(UIDLPanel uidlPanel) {
		visitFromContainer(uidlPanel);
		return null;
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField uidlPasswordField) {
		return null;
	}

	@Override
	public Object visitFromTextField(UIDLTextField uidlTextField) {
		return null;
	}

	@Override
	public Object visitFromUI(UIDLUI uidlUI) {
		// Returns null. CommonUIDLRenderer overrides this to collect a result.
		visitFromContainer(uidlUI);
		return null;
	}

}
