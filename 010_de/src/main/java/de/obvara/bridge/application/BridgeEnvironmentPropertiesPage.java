package de.obvara.bridge.application;

import de.obvara.app.properties.awt.CommonPropertiesPageAWT;
import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerRegistry;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.string.StringTools;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The page of the settings of the bridge ({@link BridgeEnvironment}): the visibility of the user
 * interface, the autostart of the service container, the identity and the service container run
 * by the bridge. The values are kept in the preferences of the bridge.
 */
public class BridgeEnvironmentPropertiesPage extends CommonPropertiesPageAWT<BridgeEnvironment> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A stored visibility not in this list cannot be selected in the non-editable combo, which
	 * then keeps its current item.
	 */
	private static final String[] VISIBILITIES = { "basic", "advanced", "expert" };

	private JCheckBox checkAutostart;

	private JComboBox<String> comboServiceContainer;

	private JComboBox<String> comboVisibility;

	private JTextField textIdentity;

	@Override
	protected Component basicCreateComponent() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		comboVisibility = new JComboBox<>(VISIBILITIES);
		addLabelAndComponent(Msg.getString("BridgeEnvironmentPropertiesPage.visibility.label"),
				comboVisibility, panel);
		checkAutostart = new JCheckBox(Msg.getString("BridgeEnvironmentPropertiesPage.autostart.label"));
		// Empty label so the check box lines up in the component column.
		addLabelAndComponent("", checkAutostart, panel);
		textIdentity = new JTextField();
		addLabelAndComponent(Msg.getString("BridgeEnvironmentPropertiesPage.identity.label"), textIdentity,
				panel);
		comboServiceContainer = new JComboBox<>();
		// Editable so an id that is not registered can still be typed in.
		comboServiceContainer.setEditable(true);
		// The empty entry means no stored container; saving it removes the preference, so the
		// first registered container applies.
		comboServiceContainer.addItem("");
		IServiceContainerRegistry registry = ServiceContainerRegistry.get();
		if (registry != null) {
			for (IServiceContainerContainer container : registry.getServiceContainers()) {
				comboServiceContainer.addItem(container.getId());
			}
		}
		addLabelAndComponent(Msg.getString("BridgeEnvironmentPropertiesPage.serviceContainer.label"),
				comboServiceContainer, panel);
		addFill(panel);
		updateView();
		return panel;
	}

	@Override
	protected void basicUpdateModel() {
		// Nothing to write before the components exist.
		if (checkAutostart == null) {
			return;
		}
		BridgeEnvironment environment = getObject();
		IPreferences preferences = environment.getPreferences();
		// Written to the preferences; a visibility set for this run with setVisibility still takes
		// precedence in getVisibility.
		preferences.put(BridgeEnvironment.PREF_VISIBILITY, (String) comboVisibility.getSelectedItem());
		environment.setAutostart(checkAutostart.isSelected());
		preferences.put(BridgeEnvironment.PREF_IDENTITY, textIdentity.getText().trim());
		String serviceContainer = (String) comboServiceContainer.getSelectedItem();
		// An empty choice removes the key rather than storing an empty id, which would otherwise
		// be looked up as a name.
		if (StringTools.isEmpty(serviceContainer)) {
			preferences.remove(BridgeEnvironment.PREF_SERVICE_CONTAINER);
		} else {
			preferences.put(BridgeEnvironment.PREF_SERVICE_CONTAINER, serviceContainer.trim());
		}
	}

	@Override
	protected void basicUpdateView() {
		if (checkAutostart == null || getObject() == null) {
			return;
		}
		BridgeEnvironment environment = getObject();
		IPreferences preferences = environment.getPreferences();
		// Reads the preference, not getVisibility, so a run-level override is neither shown nor
		// saved.
		comboVisibility.setSelectedItem(preferences.get(BridgeEnvironment.PREF_VISIBILITY,
				BridgeEnvironment.DEFAULT_VISIBILITY));
		checkAutostart.setSelected(environment.isAutostart());
		textIdentity.setText(preferences.get(BridgeEnvironment.PREF_IDENTITY, BridgeEnvironment.DEFAULT_IDENTITY));
		comboServiceContainer.setSelectedItem(preferences.get(BridgeEnvironment.PREF_SERVICE_CONTAINER, ""));
	}

	/**
	 * Only the settings of the bridge.
	 */
	@Override
	public boolean supports(IPropertiesEditor<BridgeEnvironment> activity) {
		return activity.getObject() instanceof BridgeEnvironment;
	}

}
