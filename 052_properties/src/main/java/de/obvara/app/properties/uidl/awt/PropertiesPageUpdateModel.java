/*
 * Copies what the user entered in the Swing controls back into the UIDL models. Each control visit
 * reads the widget linked to its node and writes the widget's value through the node's model in
 * the current scope. Container visits evaluate the container's value model and push a child scope
 * around that object for their children, then pop it afterwards. The root scope must be set
 * through setScope before visiting.
 */
package de.obvara.app.properties.uidl.awt;

import de.obvara.app.properties.uidl.IPropertiesPageUpdateModel;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.visitor.CommonUIDLVisitor;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PropertiesPageUpdateModel extends CommonUIDLVisitor implements
		IPropertiesPageUpdateModel {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Innermost scope; it is replaced by a child scope for each container visit and restored
	 * afterwards.
	 */
	private UIDLScope scope;

	public PropertiesPageUpdateModel() {
		super();
	}

	public UIDLScope getScope() {
		return scope;
	}

	@Override
	public void setScope(UIDLScope scope) {
		this.scope = scope;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox uidlCheckBox) {
		super.visitFromCheckBox(uidlCheckBox);
		JCheckBox swtAction = (JCheckBox) uidlCheckBox.getImpl();
		// No widget means the node was never rendered, so nothing is written.
		if (swtAction == null) {
			return null;
		}
		// isSelected is boxed, so the model always receives TRUE or FALSE, never null.
		Boolean value = swtAction.isSelected();
		uidlCheckBox.getSelected().setValue(scope, value);
		return null;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox uidlCombo) {
		super.visitFromComboBox(uidlCombo);
		JComboBox swtAction = (JComboBox) uidlCombo.getImpl();
		if (swtAction == null) {
			return null;
		}
		// JComboBox returns null when nothing is selected, and that null is written through
		// unchanged.
		Object value = swtAction.getSelectedItem();
		uidlCombo.getSelectedItem().setValue(scope, value);
		return null;
	}

	@Override
	protected void visitFromContainer(UIDLContainer uidlContainer) {
		// A container without a value model gets a child scope whose object is null.
		Object object = uidlContainer.getValue() == null ? null : uidlContainer
				.getValue().getValue(scope);
		scope = new UIDLScope(scope, object, null);
		try {
			super.visitFromContainer(uidlContainer);
			// Preferences are stored only after every child has written its value into the object.
			if (object instanceof IPreferencesSyncher) {
				((IPreferencesSyncher) object).preferencesStore();
			}
		} finally {
			// Popping in finally keeps the scope chain balanced when a child visit throws.
			scope = scope.getParentScope();
		}
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField uidlField) {
		super.visitFromPasswordField(uidlField);
		JPasswordField swtAction = (JPasswordField) uidlField.getImpl();
		if (swtAction == null) {
			return null;
		}
		// The password reaches the model as a char array, whereas text fields pass a String.
		char[] value = swtAction.getPassword();
		uidlField.getText().setValue(scope, value);
		return null;
	}

	@Override
	public Object visitFromTextField(UIDLTextField uidlField) {
		super.visitFromTextField(uidlField);
		JTextField swtAction = (JTextField) uidlField.getImpl();
		if (swtAction == null) {
			return null;
		}
		String value = swtAction.getText();
		uidlField.getText().setValue(scope, value);
		return null;
	}

}
