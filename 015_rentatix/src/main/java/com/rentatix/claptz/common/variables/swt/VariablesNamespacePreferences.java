/*
 * Preferences page that edits the variables of one namespace, which it fetches by name from the
 * VariableNamespaces registry on every access. configure supplies the name from the "namespace"
 * attribute, so it must run before createControl. createControl shows the namespace variables in a
 * map viewer and holds them in a working map. For a VariableNamespace it also adds a reset button,
 * which swaps in that namespace's basic variables. pageCommit writes the working map back,
 * changing entries that differ and putting null for keys no longer present.
 */
package com.rentatix.claptz.common.variables.swt;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.swt.viewer.common.StringMapViewer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.variable.IVariableNamespace;
import de.obvara.tools.variable.VariableNamespace;
import de.obvara.tools.variable.VariableNamespaces;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Preferences page editing the variables of a single namespace.
 * 
 */
public class VariablesNamespacePreferences extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key for the registry lookup in getNamespace; stays null when the config has no "namespace"
	 * attribute.
	 */
	private String namespaceName;

	private Composite composite;

	private StringMapViewer mapControl;

	// the map while we work on it
	private Map<String, String> workMap;

	public VariablesNamespacePreferences() {
		// The title is built here without a namespace name; configure sets the label again once
		// the name is known.
		super(Msg.getString("VariablesNamespacePreferences.TitlePage", //$NON-NLS-1$
				""));
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		setNamespaceName(config.attributeValue("namespace", null)); //$NON-NLS-1$
		setLabel(Msg.getString("VariablesNamespacePreferences.TitlePage", //$NON-NLS-1$
				namespaceName));
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		initializeDialogUnits(composite);
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		composite.setLayout(layout);

		mapControl = new StringMapViewer(composite, SWT.NONE);
		// The viewer spans both grid columns and takes all spare space, so the optional reset
		// button and its wrapping label share the row below it.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		mapControl.getControl().setLayoutData(gridData);
		// Reset is only offered for VariableNamespace, because onReset needs its
		// basicGetVariables.
		if (getNamespace() instanceof VariableNamespace) {
			Button resetButton = new Button(composite, SWT.NONE);
			resetButton.setText(Msg
					.getString("VariablesNamespacePreferences.ButtonResetLabel")); //$NON-NLS-1$
			resetButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					onReset();
				}
			});
			resetButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false));
			Label label = GridLayoutTools.createWrappingLabel(composite,
					SWT.NONE);
			label.setText(Msg
					.getString("VariablesNamespacePreferences.LabelResetLabel")); //$NON-NLS-1$
		}
		// the map to work on
		workMap = getNamespace().getVariables();
		// Must run after mapControl is created, since update writes straight into the viewer.
		update();
	}

	protected IVariableNamespace getNamespace() {
		// Looked up on each call rather than cached, so every method sees whatever instance is
		// registered under the name at that moment.
		return VariableNamespaces.get().getNamespace(getNamespaceName());
	}

	public String getNamespaceName() {
		return namespaceName;
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// A namespace that supports preferences itself is used for persistence; otherwise the
		// page's default support applies.
		if (getNamespace() instanceof IPreferencesSupport) {
			return (IPreferencesSupport) getNamespace();
		}
		return super.getPreferencesSupport();
	}

	protected void onReset() {
		if (getNamespace() instanceof VariableNamespace) {
			// Only the working map and viewer change here; the namespace itself is not touched
			// until pageCommit.
			workMap = ((VariableNamespace) getNamespace())
					.basicGetVariables();
			update();
		}
	}

	@Override
	protected boolean pageCommit() {
		// write back changes
		if (getNamespace() instanceof VariableNamespace) {
			((VariableNamespace) getNamespace()).reset();
		}
		// Starts as every key the namespace holds after the reset; keys seen in workMap are
		// removed below, so the keys left are the ones the user deleted.
		Set<String> additional = new HashSet<String>(getNamespace()
				.getVariables().keySet());
		for (String variable : workMap.keySet()) {
			String oldValue = getNamespace().getVariable(variable);
			String newValue = workMap.get(variable);
			// Writes only new or changed values; for example old "a" and new "a" is skipped, while
			// a key with no old value is always put.
			if (oldValue == null || !oldValue.equals(newValue)) {
				getNamespace().putVariable(variable, newValue);
			}
			additional.remove(variable);
		}
		for (String variable : additional) {
			// Keys missing from the working map are put with a null value.
			getNamespace().putVariable(variable, null);
		}
		return super.pageCommit();
	}

	public void setNamespaceName(String namespaceName) {
		this.namespaceName = namespaceName;
	}

	protected void update() {
		// Replaces the viewer's content with the current working map.
		mapControl.setValue(workMap);
	}
}
