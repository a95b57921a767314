/*
 * Edits general application settings: three check boxes, a toolbar icon size choice and the log
 * level. createControl reads every current value as it builds each widget, so no separate load
 * step exists. pageCommit writes the check boxes and the icon size id to the preferences. The log
 * level is not stored as a preference; it is applied straight to the LoggingEnvironment. isDefault
 * returns true, so the base class can treat this page as the default one.
 */
package com.rentatix.application.preferences;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.app.application.Application;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.common.EnumLogLevel;
import de.obvara.tools.yalf.common.LoggingEnvironment;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GeneralPreferencesPage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button minimizeWhenEmpty;

	private Button warnIfProfileInUse;

	private Button resident;

	private ComboViewer tbIconSizeViewer;

	private EnumViewer<EnumLogLevel> viewerLogLevel;

	private Composite composite;

	public GeneralPreferencesPage() {
		super();
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		// Two columns: each check box spans both of them, while the icon size and log level rows
		// each pair a label with a control.
		GridLayoutTools.applyLayout(composite, 2, false);

		minimizeWhenEmpty = new Button(composite, SWT.CHECK);
		// A horizontal span of 2 keeps the check box on a row of its own.
		minimizeWhenEmpty.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		minimizeWhenEmpty.setText(Msg.getString("GeneralPreferencesPage.LabelMinimize")); //$NON-NLS-1$
		minimizeWhenEmpty.setSelection(getPreferences().getBoolean("minimizeWhenEmpty"));

		resident = new Button(composite, SWT.CHECK);
		resident.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		resident.setText(Msg.getString("GeneralPreferencesPage.LabelResident")); //$NON-NLS-1$
		resident.setSelection(getPreferences().getBoolean("resident"));

		warnIfProfileInUse = new Button(composite, SWT.CHECK);
		warnIfProfileInUse.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		warnIfProfileInUse.setText(Msg.getString("GeneralPreferencesPage.LabelWarnIfProfileInUse")); //$NON-NLS-1$
		// This is the only flag with an explicit default, so a missing entry shows it checked.
		// minimizeWhenEmpty and resident rely on getBoolean's own default.
		warnIfProfileInUse.setSelection(getPreferences().getBoolean("warnIfProfileInUse", true));

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("GeneralPreferencesPage.LabelIconSize")); //$NON-NLS-1$

		Combo combo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		this.tbIconSizeViewer = new ComboViewer(combo);
		// getElements ignores its input and always returns exactly three sizes, so the combo lists
		// only SMALL, MEDIUM and LARGE whatever the META domain holds.
		this.tbIconSizeViewer.setContentProvider(new EnumerationContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return new Object[] { EnumIconSize.SMALL, EnumIconSize.MEDIUM, EnumIconSize.LARGE };
			}
		});
		this.tbIconSizeViewer.setLabelProvider(new EnumerationLabelProvider());
		this.tbIconSizeViewer.setInput(EnumIconSize.META);
		String sizeId = getPreferences().get("toolbarIconSize");
		// getItemOrDefault resolves the stored id, which is null when nothing has been saved yet,
		// to the domain's fallback item so that the combo still gets a selection.
		EnumItem size = EnumIconSize.META.getItemOrDefault(sizeId);
		this.tbIconSizeViewer.setSelection(new StructuredSelection(size));

		label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("GeneralPreferencesPage.LogLevel.Label")); //$NON-NLS-1$

		viewerLogLevel = new EnumViewer<EnumLogLevel>(composite);
		viewerLogLevel.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Both the choices and the current value come from the running logging environment, not
		// from the preferences.
		viewerLogLevel.setEnumMeta(LoggingEnvironment.get().getLogLevelDomain());
		viewerLogLevel.setValue(LoggingEnvironment.get().getLogLevel());

	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return (CommonApplication) Application.get();
	}

	@Override
	public boolean isDefault() {
		return true;
	}

	/**
	 * Reads each widget's state and writes it out. The icon size is stored by its id, matching the
	 * lookup in createControl. The log level goes to LoggingEnvironment and takes effect
	 * immediately.
	 */
	@Override
	protected boolean pageCommit() {
		IPreferences preferences = getPreferences();
		preferences.put("minimizeWhenEmpty", minimizeWhenEmpty.getSelection());
		preferences.put("resident", resident.getSelection());
		preferences.put("warnIfProfileInUse", warnIfProfileInUse.getSelection());
		IStructuredSelection selection = (IStructuredSelection) tbIconSizeViewer.getSelection();
		EnumIconSize size = (EnumIconSize) selection.getFirstElement();
		getPreferences().put("toolbarIconSize", size.getId());
		// The cast goes through Object so the compiler accepts converting the viewer's item type
		// to EnumLogLevel.
		EnumLogLevel logLevel = (EnumLogLevel) (Object) viewerLogLevel.getEnumItem();
		LoggingEnvironment.get().setLogLevel(logLevel);
		return super.pageCommit();
	}

}
