/*
 * Shows a procuration attribute as two read-only info tables stacked in one column, using only the
 * attribute's first procuration syntax. initialize() first turns that syntax into two InfoSets.
 * One holds the country and the type of substitution. The other describes the third person the
 * signer acts for. Each set is then handed to an InfoSetControl, and the second sits inside a
 * titled group on its own base composite. The attribute is stored before initialize() runs, so the
 * create methods can reach it through getProcuration().
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetControl;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.certificate.attribute.ProcurationAttribute;
import de.obvara.security.certificate.attribute.ProcurationSyntax;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ProcurationControl extends Composite {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ProcurationAttribute procuration;

	public ProcurationControl(Composite parent, ProcurationAttribute procuration) {
		super(parent, SWT.NONE);
		this.procuration = procuration;
		initialize();
	}

	protected void initialize() {
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		setLayout(layout);

		// only display first syntax
		ProcurationSyntax syntax = getProcuration().getProcurationSyntax(0);

		// build info sets
		IInfoSet thirdPersonInfoSet = createSubjectInfoSet(syntax);
		// Both info sets are filled before any child widget exists, so an exception while reading
		// the syntax leaves this composite without children.
		IInfoSet infoSet = createCommonInfoSet(syntax);

		// common info
		InfoSetControl commonInfo = new InfoSetControl(this, infoSet, false);
		// Fills the width but keeps its preferred height, so the third person base below, laid out
		// with FILL_BOTH, takes any extra vertical space.
		commonInfo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// third person info
		Composite thirdPersonGroupBase = new Composite(this, SWT.NONE);
		layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, true);
		thirdPersonGroupBase.setLayout(layout);
		thirdPersonGroupBase.setLayoutData(new GridData(GridData.FILL_BOTH));
		Group thirdPersonGroup = new Group(thirdPersonGroupBase, SWT.NONE);
		thirdPersonGroup.setText(Msg.getString("ProcurationControl.LabelThirdPersonInfo")); //$NON-NLS-1$
		thirdPersonGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// A vertical FillLayout lets the single InfoSetControl added next take the whole client
		// area of the group.
		thirdPersonGroup.setLayout(new FillLayout(SWT.VERTICAL));
		new InfoSetControl(thirdPersonGroup, thirdPersonInfoSet, false);
	}

	public ProcurationAttribute getProcuration() {
		return procuration;
	}

	protected IInfoSet createCommonInfoSet(ProcurationSyntax syntax) {
		InfoSet commonInfoSet = new InfoSet();

		commonInfoSet.addInfo(new Info(Msg.getString("ProcurationControl.LabelCountry"), syntax.getCountry())); //$NON-NLS-1$
		commonInfoSet.addInfo(new Info(Msg.getString("ProcurationControl.LabelTypeOfSubstitution"), syntax.getTypeOfSubstitution())); //$NON-NLS-1$

		return commonInfoSet;
	}

	protected IInfoSet createSubjectInfoSet(ProcurationSyntax syntax) {
		InfoSet thirdPersonInfoSet = new InfoSet();

		// The third person is named either by issuer and serial of a certificate or, otherwise, by
		// a general name; only one branch runs, giving two rows or one.
		if (syntax.isSigningForIssuerSerial()) {
			IssuerSerial is = syntax.getSigningForIssuerSerial();
			// Only the issuer's first general name is shown, even if the issuer holds more.
			GeneralName name = is.getIssuer().getName(0);
			thirdPersonInfoSet.addInfo(new Info(Msg.getString("ProcurationControl.LabelThirdPersonIssuer"), name //$NON-NLS-1$
					.getString()));
			// The serial row shows the toString() form of the serial's value.
			thirdPersonInfoSet.addInfo(new Info(Msg.getString("ProcurationControl.LabelThirdPersonSerial"), is //$NON-NLS-1$
					.getSerial().getValue().toString()));
		} else {
			// In this branch the general name is dereferenced directly, so it must be present
			// whenever the issuer serial is not.
			String subject = syntax.getSigningForGeneralName().getString();
			thirdPersonInfoSet.addInfo(new Info(Msg
					.getString("ProcurationControl.LabelThirdPersonSubject"), subject)); //$NON-NLS-1$
		}

		return thirdPersonInfoSet;
	}
}
