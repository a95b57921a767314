/*
 * Refreshes the Swing controls from the UIDL models, the reverse of the model-update visitor. Each
 * visit evaluates the node's models in the current scope and converts the results through
 * ConverterRegistry to the type the widget needs before setting them. A failed conversion is
 * logged as a warning and skips the rest of that try block. Container visits push a scope around
 * the container's value object for their children. Buttons get an action listener bound to the
 * scope in effect during their visit.
 */
package de.obvara.app.properties.uidl.awt;

import de.obvara.app.properties.uidl.IPropertiesPageUpdateView;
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PropertiesPageUpdateView extends CommonUIDLVisitor implements
		IPropertiesPageUpdateView {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Client property key under which a button keeps the listener installed by this visitor, so
	 * the next visit can find and remove it.
	 */
	private static final String ACTION_LISTENER_KEY = PropertiesPageUpdateView.class.getName()
			+ ".onSelection";

	/**
	 * Innermost scope; the root comes from setScope, and containers push and pop child scopes
	 * beneath it.
	 */
	private UIDLScope scope;

	public PropertiesPageUpdateView() {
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
	public Object visitFromButton(UIDLButton uidlButton) {
		super.visitFromButton(uidlButton);
		final JButton swtButton = (JButton) uidlButton.getImpl();
		if (swtButton == null) {
			return null;
		}
		try {
			Object text = uidlButton.getText().getValue(scope);
			// A failed conversion here also skips the tooltip and listener steps, since they share
			// this try block.
			swtButton.setText(ConverterRegistry.get().convert(text,
					String.class));
			UIDLModel tooltipModel = uidlButton.getTooltip();
			if (tooltipModel != null) {
				Object tooltip = tooltipModel.getValue(scope);
				swtButton.setToolTipText(ConverterRegistry.get()
						.convert(tooltip, String.class));
			}
			final UIDLModel mOnSelection = uidlButton.getOnSelection();
			// Only a listener stored under this key is removed; listeners added to the button
			// elsewhere stay.
			Object previous = swtButton.getClientProperty(ACTION_LISTENER_KEY);
			if (previous instanceof ActionListener) {
				swtButton.removeActionListener((ActionListener) previous);
				swtButton.putClientProperty(ACTION_LISTENER_KEY, null);
			}
			if (mOnSelection != null) {
				// The listener of a previous visit is replaced, so visiting again still makes one
				// click run the action once.
				final UIDLScope actionScope = scope;
				ActionListener listener = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Runs against the scope that was active while the button was visited.
						mOnSelection.perform(actionScope, Args.create());
					}
				};
				swtButton.addActionListener(listener);
				swtButton.putClientProperty(ACTION_LISTENER_KEY, listener);
			}
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox uidlCheckBox) {
		super.visitFromCheckBox(uidlCheckBox);
		final JCheckBox swtCheckBox = (JCheckBox) uidlCheckBox
				.getImpl();
		if (swtCheckBox == null) {
			return null;
		}
		try {
			Object text = null;
			// Text is optional for check boxes; a missing model or a null value leaves the current
			// text.
			if (uidlCheckBox.getText() != null) {
				text = uidlCheckBox.getText().getValue(scope);
			}
			if (text != null) {
				swtCheckBox.setText(ConverterRegistry.get().convert(
						text, String.class));
			}
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		try {
			// Selection has its own try, so a failed text conversion still lets the selected state
			// update; a null value leaves the state unchanged.
			Object selected = uidlCheckBox.getSelected().getValue(scope);
			if (selected != null) {
				swtCheckBox
						.setSelected(ConverterRegistry.get().convert(
								selected, Boolean.class));
			}
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox uidlCombo) {
		super.visitFromComboBox(uidlCombo);
		JComboBox swtCombo = (JComboBox) uidlCombo.getImpl();
		if (swtCombo == null) {
			return null;
		}
		try {
			Object domain = uidlCombo.getDomain().getValue(scope);
			// Each visit replaces the combo's model with a new one built from a copy of the
			// converted list, so old items are dropped.
			List values = ConverterRegistry.get().convert(domain,
					List.class);
			swtCombo.setModel(new DefaultComboBoxModel(new Vector(values)));
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		// Selection is set outside the try, so it still runs against the old items when converting
		// the domain fails.
		swtCombo.setSelectedItem(uidlCombo.getSelectedItem().getValue(scope));
		return null;
	}

	@Override
	protected void visitFromContainer(UIDLContainer uidlContainer) {
		// Children see a scope whose object is this container's value, or null when there is no
		// value model; the parent scope is restored after them.
		Object object = uidlContainer.getValue() == null ? null : uidlContainer
				.getValue().getValue(scope);
		scope = new UIDLScope(scope, object, null);
		super.visitFromContainer(uidlContainer);
		scope = scope.getParentScope();
	}

	@Override
	public Object visitFromGroup(UIDLGroup uidlGroup) {
		super.visitFromGroup(uidlGroup);
		JPanel swtGroup = (JPanel) uidlGroup.getImpl();
		if (swtGroup == null) {
			return null;
		}
		try {
			Object text = uidlGroup.getText().getValue(scope);
			// The converted text becomes a titled border, replacing any border the panel had.
			swtGroup.setBorder(BorderFactory.createTitledBorder(ConverterRegistry.get().convert(text, String.class)));
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromLabel(UIDLLabel uidlLabel) {
		super.visitFromLabel(uidlLabel);
		JLabel swtLabel = (JLabel) uidlLabel.getImpl();
		if (swtLabel == null) {
			return null;
		}
		try {
			Object text = uidlLabel.getText().getValue(scope);
			swtLabel.setText(ConverterRegistry.get().convert(text,
					String.class));
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField uidlField) {
		super.visitFromPasswordField(uidlField);
		JPasswordField swtField = (JPasswordField) uidlField.getImpl();
		if (swtField == null) {
			return null;
		}
		try {
			Object text = uidlField.getText().getValue(scope);
			// The field's whole content is replaced by the converted text.
			swtField.setText(ConverterRegistry.get().convert(text, String.class));
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}

	@Override
	public Object visitFromTextField(UIDLTextField uidlField) {
		super.visitFromTextField(uidlField);
		JTextField swtField = (JTextField) uidlField.getImpl();
		if (swtField == null) {
			return null;
		}
		try {
			Object text = uidlField.getText().getValue(scope);
			// As for password fields, the converted text replaces the field's whole content.
			swtField.setText(ConverterRegistry.get().convert(text,
					String.class));
		} catch (ConversionException e) {
			Log.warn("conversion failed", e);
		}
		return null;
	}
}
