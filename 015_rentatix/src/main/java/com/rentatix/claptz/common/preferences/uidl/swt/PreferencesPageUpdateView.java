/*
 * Fills rendered SWT widgets from the bindings of a UIDL tree. Each visit evaluates a node's
 * bindings in the current scope, converts the value through the converter registry, and applies it
 * to the widget stored on the node, skipping nodes without one. Conversion failures are logged as
 * warnings and the walk continues. Containers push a child scope holding their bound value while
 * their children are visited. Buttons get a selection listener that runs the node's action in that
 * scope, and since the walk may repeat, the listener is tracked on the widget.
 */
package com.rentatix.claptz.common.preferences.uidl.swt;

import com.rentatix.claptz.common.preferences.uidl.IPreferencesPageUpdateView;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLModel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.visitor.CommonUIDLVisitor;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * update SWT controls w.r.t. configuration items
 */
public class PreferencesPageUpdateView extends CommonUIDLVisitor implements IPreferencesPageUpdateView {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Widget data key under which the current selection listener is kept, so the next visit can
	 * find and remove it.
	 */
	private static final String SELECTION_LISTENER_KEY = PreferencesPageUpdateView.class.getName() + ".onSelection";

	private UIDLScope scope;

	public UIDLScope getScope() {
		return scope;
	}

	@Override
	public void setScope(UIDLScope scope) {
		this.scope = scope;
	}

	@Override
	public Object visitFromButton(UIDLButton uidl) {
		super.visitFromButton(uidl);
		Button component = (Button) uidl.getImpl();
		if (component == null) {
			return null;
		}
		try {
			// The text is converted to a String before it is set. A failed conversion jumps to the
			// catch, which also skips the listener update below.
			Object value = uidl.getText().getValue(scope);
			String converted = ConverterRegistry.get().convert(value, String.class);
			component.setText(converted);
			final UIDLModel mOnSelection = uidl.getOnSelection();
			Object previous = component.getData(SELECTION_LISTENER_KEY);
			// The old listener is removed even when the node no longer has an action.
			if (previous instanceof SelectionListener) {
				component.removeSelectionListener((SelectionListener) previous);
				component.setData(SELECTION_LISTENER_KEY, null);
			}
			if (mOnSelection != null) {
				// The listener of a previous visit is replaced, so repeated view updates register
				// the action only once.
				final UIDLScope actionScope = scope;
				SelectionListener listener = new SelectionListener() {

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						// The action runs with the nested scope that was active during the visit.
						mOnSelection.perform(actionScope, Args.create());
					}

				};
				component.addSelectionListener(listener);
				component.setData(SELECTION_LISTENER_KEY, listener);
			}
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox uidl) {
		super.visitFromCheckBox(uidl);
		Button component = (Button) uidl.getImpl();
		if (component == null) {
			return null;
		}
		try {
			// The text binding is optional, and a missing binding or a null value leaves the
			// widget's label as it is.
			Object textValue = null;
			if (uidl.getText() != null) {
				textValue = uidl.getText().getValue(scope);
			}
			if (textValue != null) {
				String converted = ConverterRegistry.get().convert(textValue, String.class);
				component.setText(converted);
			}
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		// A separate try lets the selection update run even when the text conversion failed.
		try {
			Object value = uidl.getSelected().getValue(scope);
			// convert to output
			if (value != null) {
				// A null value leaves the check state untouched instead of clearing it.
				Boolean converted = ConverterRegistry.get().convert(value, Boolean.class);
				component.setSelection(converted);
			}
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox uidl) {
		super.visitFromComboBox(uidl);
		Combo component = (Combo) uidl.getImpl();
		if (component == null) {
			return null;
		}
		try {
			Object value = uidl.getDomain().getValue(scope);
			// convert domain to list
			List converted = ConverterRegistry.get().convert(value, List.class);
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		Object value = uidl.getSelectedItem().getValue(scope);

		return null;
	}

	@Override
	protected void visitFromContainer(UIDLContainer uidl) {
		// Uses the same scope push as the model updater, so bindings resolve identically in both
		// directions.
		Object value = uidl.getValue() == null ? null : uidl.getValue().getValue(scope);
		scope = new UIDLScope(scope, value, null);
		super.visitFromContainer(uidl);
		scope = scope.getParentScope();
	}

	@Override
	public Object visitFromGroup(UIDLGroup uidl) {
		super.visitFromGroup(uidl);
		Group component = (Group) uidl.getImpl();
		if (component == null) {
			return null;
		}
		try {
			Object value = uidl.getText().getValue(scope);
			String converted = ConverterRegistry.get().convert(value, String.class);
			component.setText(converted);
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromLabel(UIDLLabel uidl) {
		super.visitFromLabel(uidl);
		Label component = (Label) uidl.getImpl();
		if (component == null) {
			return null;
		}
		try {
			Object value = uidl.getText().getValue(scope);
			String converted = ConverterRegistry.get().convert(value, String.class);
			component.setText(converted);
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField uidl) {
		super.visitFromPasswordField(uidl);
		Text component = (Text) uidl.getImpl();
		if (component == null) {
			return null;
		}
		try {
			Object value = uidl.getText().getValue(scope);
			// The binding's value is shown as text, and the echo character set by the renderer
			// masks it.
			String converted = ConverterRegistry.get().convert(value, String.class);
			component.setText(converted);
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromTextField(UIDLTextField uidl) {
		super.visitFromTextField(uidl);
		Text component = (Text) uidl.getImpl();
		if (component == null) {
			return null;
		}
		try {
			Object value = uidl.getText().getValue(scope);
			String converted = ConverterRegistry.get().convert(value, String.class);
			component.setText(converted);
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

}
