/*
 * Copies the state of rendered SWT widgets back into the bindings of a UIDL tree. Each leaf visit
 * reads the widget stored on its node and writes the value through the node's binding in the
 * current scope. Containers push a child scope holding their own bound value, so their children's
 * bindings resolve against it. After all children are written, the value is told to store itself
 * if it is a preferences syncher.
 */
package com.rentatix.claptz.common.preferences.uidl.swt;

import com.rentatix.claptz.common.preferences.uidl.IPreferencesPageUpdateModel;

import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.visitor.CommonUIDLVisitor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * store changes made to view controls back to the configuration.
 */
public class PreferencesPageUpdateModel extends CommonUIDLVisitor implements IPreferencesPageUpdateModel {
	private static final ILogger Log = PACKAGE.Log;

	private UIDLScope scope;

	public UIDLScope getScope() {
		return scope;
	}

	@Override
	public void setScope(UIDLScope scope) {
		this.scope = scope;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox uidl) {
		super.visitFromCheckBox(uidl);
		// A node without a stored widget is skipped, and nothing is written for it.
		Button component = (Button) uidl.getImpl();
		if (component == null) {
			return null;
		}
		// The selection is autoboxed so the binding receives a Boolean.
		Boolean newValue = component.getSelection();
		uidl.getSelected().setValue(scope, newValue);
		return null;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox uidl) {
		super.visitFromComboBox(uidl);
		Combo component = (Combo) uidl.getImpl();
		if (component == null) {
			return null;
		}
		int newValue = component.getSelectionIndex();
		String newSelectedItem = null;
		// Index -1 means nothing is selected, so null is written; otherwise the item's text is
		// stored. For example, items a and b with index 1 store b.
		if (newValue == -1) {
			newSelectedItem = null;
		} else {
			newSelectedItem = component.getItem(newValue);
		}
		uidl.getSelectedItem().setValue(scope, newSelectedItem);
		return null;
	}

	@Override
	protected void visitFromContainer(UIDLContainer uidl) {
		// A container without a value binding still pushes a scope, holding null.
		Object value = uidl.getValue() == null ? null : uidl.getValue().getValue(scope);
		scope = new UIDLScope(scope, value, null);
		try {
			super.visitFromContainer(uidl);
			// The store runs only after the children have written into the value, so the syncher
			// sees the updated values.
			if (value instanceof IPreferencesSyncher) {
				((IPreferencesSyncher) value).preferencesStore();
			}
		} finally {
			// The scope is restored in finally so that a failing child walk leaves it as it was on
			// entry.
			scope = scope.getParentScope();
		}
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField uidl) {
		super.visitFromPasswordField(uidl);
		Text component = (Text) uidl.getImpl();
		if (component == null) {
			return null;
		}
		String newValue = component.getText();
		uidl.getText().setValue(scope, newValue);
		return null;
	}

	@Override
	public Object visitFromTextField(UIDLTextField uidl) {
		super.visitFromTextField(uidl);
		Text component = (Text) uidl.getImpl();
		if (component == null) {
			return null;
		}
		String newValue = component.getText();
		uidl.getText().setValue(scope, newValue);
		return null;
	}

}
