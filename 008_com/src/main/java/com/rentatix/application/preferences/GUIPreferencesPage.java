/*
 * Lets the user pick which view-part factory serves as the default sidebar, and stores the choice
 * under the preference key "defaultSidebar". createControl builds a label and a read-only combo,
 * then calls initializeValues. That method fills the combo from the lazily built factory Domain
 * and selects the item matching the stored value. pageCommit writes the selected item back through
 * commitValues before the base class commit runs.
 */
package com.rentatix.application.preferences;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.app.application.Application;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.util.stream.Stream;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GUIPreferencesPage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	final public static String NAME = "com.rentatix.application.preferences.GUIPreferences";

	private Composite composite;

	private ComboViewer cSidebar;

	/**
	 * Built on first use by getFactories and then reused for the life of the page, so factories
	 * registered later are not listed.
	 */
	private Domain<String> factories;

	public GUIPreferencesPage() {
		super();
	}

	/**
	 * A selection with no element stores null, otherwise whatever object the chosen Domain item
	 * holds.
	 */
	protected void commitValues() {
		IStructuredSelection selection = (IStructuredSelection) this.cSidebar.getSelection();
		var entry = (DomainItem<String>) selection.getFirstElement();
		String value = entry == null ? null : entry.getObject();
		getPreferences().put("defaultSidebar", value);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("GUIPreferencesPage.LabelDefaultSidebar")); //$NON-NLS-1$

		// Read-only, so the user can only choose one of the Domain items and cannot type a free
		// value.
		this.cSidebar = new ComboViewer(composite, SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
		this.cSidebar.getControl().setLayoutData(gridData);
		this.cSidebar.setContentProvider(new EnumerationContentProvider());
		this.cSidebar.setLabelProvider(new EnumerationLabelProvider());

		// Must come after cSidebar exists, because initializeValues sets its input and selection.
		initializeValues();
	}

	/**
	 * Builds the choice list once: a fixed first entry with key "" labelled as none, then one item
	 * per IViewPart factory keyed by factory id. Labels come from IPresentationSupport when the
	 * factory implements it, else the raw id is used.
	 */
	protected Domain<String> getFactories() {
		if (this.factories == null) {
			this.factories = new Domain<>();
			this.factories.setNullable(false);
			this.factories.setExtendable(true);
			// The empty key pairs with initializeValues, which maps a missing preference to "" so
			// that this entry is selected.
			this.factories.createItem("").setLabel(Msg.getString("GUIPreferencesPage.None"));
			Stream.of(Outlet.get().lookupFactories(IViewPart.class))

					.filter(f -> !DocumentViewPartProcessor.class.isAssignableFrom(f.getResultType())).forEach(f -> {
						var item = this.factories.createItem(f.getId());
						String label = f.getId();
						if (f instanceof IPresentationSupport) {
							label = ((IPresentationSupport) f).getLabel();
						}
						item.setLabel(label);
					});
		}
		return this.factories;
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return (IPreferencesSupport) Application.get();
	}

	protected void initializeValues() {
		String value = getPreferences().get("defaultSidebar");
		// A preference that was never stored becomes "", which selects the none entry.
		if (value == null) {
			value = "";
		}
		Domain domain = getFactories();
		// findItemOrDefault also covers a stored id that no longer matches any factory, for
		// example one left over after a factory was removed.
		var entry = domain.findItemOrDefault(value);
		this.cSidebar.setInput(domain);
		JFaceTools.setSelection(this.cSidebar, new Object[] { entry });
	}

	@Override
	protected boolean pageCommit() {
		// The value is written first so that it is already in the preferences when the base class
		// commit runs.
		commitValues();
		return super.pageCommit();
	}

}
