/*
 * Provides a preference page with one read-only drop-down for the size of the signature state
 * icon. createControl builds a two-column grid holding a label and a combo. It fills the combo
 * from the EnumIconSize META input and preselects the size currently held by SignatureEnvironment.
 * pageCommit later reads the chosen size from the combo viewer, writes it back to that same
 * environment, asks the environment to store its preferences and then hands on to the base commit.
 * The viewer field links the two methods, so createControl must have run before a commit.
 */
package com.rentatix.security.app.digsig.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.signing.SignatureEnvironment;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignaturePreferencePage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer iconSizeViewer;

	private Composite composite;

	public SignaturePreferencePage() {
		super(Msg.getString("SignaturePreferencePage.TitlePage")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout compositeLayout = new GridLayout(2, false);
		SWTTools.configureLayout(compositeLayout, false);
		composite.setLayout(compositeLayout);

		Label iconSize = new Label(composite, SWT.NONE);
		iconSize.setText(Msg.getString("SignaturePreferencePage.stateIconSizeLabel")); //$NON-NLS-1$
		iconSize.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// READ_ONLY stops the user from typing free text, so the selection can only be one of the
		// entries the viewer supplies.
		Combo iconSizeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		iconSizeCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		iconSizeViewer = new ComboViewer(iconSizeCombo);
		iconSizeViewer.setContentProvider(new EnumerationContentProvider());
		iconSizeViewer.setLabelProvider(new EnumerationLabelProvider());
		iconSizeViewer.setInput(EnumIconSize.META);
		// The combo shows the stored size when the page opens, so committing without a change
		// writes that same size back.
		EnumIconSize current = SignatureEnvironment.get().getStateIconSize();
		iconSizeViewer.setSelection(new StructuredSelection(current));
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return SignatureEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// The viewer's input is the enumeration, so the first selected element is cast straight to
		// EnumIconSize.
		EnumIconSize size = (EnumIconSize) ((IStructuredSelection) iconSizeViewer
				.getSelection()).getFirstElement();
		SignatureEnvironment.get().setStateIconSize(size);
		// preferencesStore is invoked right after the setter and before the base commit runs.
		SignatureEnvironment.get().preferencesStore();
		return super.pageCommit();
	}

}
