/*
 * Supplies the wizard preference page with the timestamp wizards, the preference node path and the
 * key of the toggle that hides success dialogs; the page itself is left to the base class.
 */
package com.rentatix.security.app.timestamp.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.app.timestamp.TimestampEnvironment;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreatorFactory;
import com.rentatix.security.document.timestamp.ui.DocumentTimestampCreatorSelectionWizardFactory;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A PreferencePage which contains settings of wizards of the timestamp
 * application
 *
 */
public class TimestampWizardPreferencePage extends CommonWizardPreferencePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public TimestampWizardPreferencePage() {
		super(Msg.getString("TimestampWizardPreferencePage.Title")); //$NON-NLS-1$
	}

	@Override
	protected List<IFactory> createWizardFactories() {
		// Builds the list in order: the document timestamp creator selection wizard comes first,
		// then one wizard for each creator factory in the environment's order. Any lookup that
		// returns null is skipped, so the list may be empty.
		List<IFactory> wizardFactories = new ArrayList<IFactory>();

		IFactory wizardFactory;

		// add timestamp
		wizardFactory = WizardTools.lookupWizardFactory(DocumentTimestampCreatorSelectionWizardFactory.ID);
		if (wizardFactory != null) {
			wizardFactories.add(wizardFactory);
		}

		// add some additional timestamp creators
		IDocumentTimestampCreatorFactory[] factories = TimestampEnvironment.get()
				.getDocumentTimestampCreatorFactories();
		for (int i = 0; i < factories.length; i++) {
			// Each creator factory is matched to the wizard whose target factory has that id,
			// which needs every creator factory to be an IFactory for the cast to succeed.
			wizardFactory = WizardTools.lookupWizardFactoryForTargetFactory(((IFactory) factories[i]).getId());
			if (wizardFactory != null) {
				wizardFactories.add(wizardFactory);
			}
		}
		return wizardFactories;

	}

	@Override
	protected String getPreferencesName() {
		return "/com.rentatix.prefs.security.timestamp.wizard/common"; //$NON-NLS-1$
	}

	@Override
	protected String getPrefNametoggleDontShowSuccess() {
		return "dlgToggleDontShowSuccess"; //$NON-NLS-1$
	}

}
