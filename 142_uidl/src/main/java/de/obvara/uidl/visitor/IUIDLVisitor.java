package de.obvara.uidl.visitor;

import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLFill;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;

/**
 * A visitor of a UIDL tree, one method per node type.
 */
public interface IUIDLVisitor {

	/**
	 * Each node's accept calls exactly one of these. A new node type needs a method here and in
	 * every implementation.
	 */
	public Object visitFromButton(UIDLButton uidlButton);

	public Object visitFromCheckBox(UIDLCheckBox uidlCheckBox);

	public Object visitFromComboBox(UIDLComboBox uidlComboBox);

	public Object visitFromFill(UIDLFill uidlFill);

	public Object visitFromGroup(UIDLGroup uidlGroup);

	public Object visitFromLabel(UIDLLabel uidlLabel);

	public Object visitFromPanel(UIDLPanel uidlPanel);

	public Object visitFromPasswordField(UIDLPasswordField uidlPasswordField);

	public Object visitFromTextField(UIDLTextField uidlTextField);

	public Object visitFromUI(UIDLUI uidlUI);

}
