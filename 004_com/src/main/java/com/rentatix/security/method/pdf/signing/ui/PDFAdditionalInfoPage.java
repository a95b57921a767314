/*
 * Builds a skippable wizard page with one input per additional-info entry found in the signer
 * args, and writes the entered values back when the page commits. createControlBodyScrolled
 * fetches the info set, adds a Combo for entries with predefined values and a Text for the rest,
 * and attaches each entry to its control with setData. pageCommit walks those controls, sets each
 * value on the set and puts the set into the args under "additionalInfoSet". pageVisible focuses
 * the first input.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.method.pdf.signature.PDDocumentSignerTools;
import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoDefinition;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A page that collects <code>AdditionalInfo</code> values.
 * 
 */
public class PDFAdditionalInfoPage extends
		AbstractSecurityWizardPage<PDFDocumentSignerWizard> {

	public static final String ID = PDFAdditionalInfoPage.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Assigned from the args in createControlBodyScrolled, so it is null until that method runs
	 * and stays null when the args hold no set.
	 */
	private IAdditionalInfoSet additionalInfoSet;

	/**
	 * Filled in createControlBodyScrolled in definition order; pageCommit relies on each control
	 * carrying its IAdditionalInfo as data.
	 */
	private List<Control> controls;

	public PDFAdditionalInfoPage(final String pageName) {
		super(pageName);
		setTitle(Msg.getString("PDFAdditionalInfoPage.Title"));
		setDescription(Msg.getString("PDFAdditionalInfoPage.Description"));
		controls = new ArrayList<Control>();
		setMayBeSkipped(true);
	}

	@Override
	protected Composite createControlBodyScrolled(final Composite parent) {
		Composite composite = (Composite) super
				.createControlBodyScrolled(parent);

		additionalInfoSet = PDDocumentSignerTools.getAdditionalInfoSet(getArgs());
		// Without an info set no inputs are built and controls stays empty.
		if (getAdditionalInfoSet() == null) {
			return composite;
		}
		IAdditionalInfoDefinition info = getAdditionalInfoSet()
				.getDefinition();

		Label label = GridLayoutTools.createWrappingLabel(composite, SWT.NONE);
		label.setText(Msg.getString("PDFAdditionalInfoPage.Explanation"));

		for (Iterator<IAdditionalInfo> i = info.iterator(); i.hasNext();) {
			IAdditionalInfo additionalInfo = i.next();
			Label l = new Label(composite, SWT.NONE);
			l.setText(additionalInfo.getLocalizedName() + ":");
			l.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			if (additionalInfo.hasPredefinedValues()) {
				// DROP_DOWN without READ_ONLY lets the user pick a predefined value or type a
				// different one.
				final Combo combo = new Combo(composite, SWT.DROP_DOWN);
				combo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
						false));
				combo.setItems((String[]) additionalInfo.getPredefinedValues().toArray(
						new String[0]));
				combo.setData(additionalInfo);
				controls.add(combo);
				// is there already a value?
				String value = additionalInfoSet.getValue(additionalInfo);
				if (value != null) {
					combo.setText(value);
				}
			} else {
				final Text t = new Text(composite, SWT.SINGLE | SWT.BORDER);
				t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				t.setData(additionalInfo);
				controls.add(t);
				// is there already a value?
				String value = additionalInfoSet.getValue(additionalInfo);
				if (value != null) {
					t.setText(value);
				}
			}
		}

		return composite;
	}

	protected IAdditionalInfoSet getAdditionalInfoSet() {
		return additionalInfoSet;
	}

	public String getSkipPageLabel() {
		return Msg.getString("PDFAdditionalInfoPage.SkipPageLabel");
	}

	@Override
	protected boolean pageCommit() {

		for (Iterator<Control> iter = controls.iterator(); iter.hasNext();) {
			Control control = iter.next();
			// Every control was built as either a Combo or a Text, so the else branch can cast to
			// Text. An empty field is stored as an empty string, not null.
			IAdditionalInfo info = (IAdditionalInfo) control.getData();
			String value = null;
			if (control instanceof Combo) {
				value = ((Combo) control).getText();
			} else {
				value = ((Text) control).getText();
			}
			getAdditionalInfoSet().setValue(info, value);
		}

		getArgs().put(
				"additionalInfoSet",
				getAdditionalInfoSet());

		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// No controls exist when no info set was found, so focus is only set when there is at
		// least one input.
		if (controls.size() > 0) {
			Control control = controls.get(0);
			control.setFocus();
		}
	}
}
