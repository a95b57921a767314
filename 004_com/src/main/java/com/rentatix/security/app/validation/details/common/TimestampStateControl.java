/*
 * Builds the full detail view for a timestamp node on top of CommonStateControl: an overview
 * section with the generation time and one issuer row per signer, plus a details tab and an
 * extensions tab. Both hooks first get the parsed timestamp from the node state through
 * getTimestamp and return early when it is null, so a missing token, or one whose info cannot be
 * read, leaves only the common parts. The timestamp info is derived again on every call rather
 * than cached.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.InfoSetControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TimestampStateControl extends CommonStateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Combined date-time formatter for the default locale, shared by all instances.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

	public TimestampStateControl(Composite parent, StateNode stateNode) {
		super(parent, stateNode);
	}

	@Override
	protected void createCustomTabs() {
		// Without parsed timestamp info no custom tab is created; otherwise the details tab is
		// created before the extensions tab.
		if (getTimestamp() == null) {
			return;
		}

		createTabDetails();
		createTabExtensions();
	}

	protected void createTabDetails() {
		Composite comp = createTabComposite(Msg
				.getString("TimestampStateControl.LabelDetails")); //$NON-NLS-1$
		// The details tab reuses TimestampDetailsControl and fills the tab in both directions.
		TimestampDetailsControl timestampDetailsControl = new TimestampDetailsControl(
				comp, getTimestamp());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		timestampDetailsControl.setLayoutData(gridData);
	}

	protected void createTabExtensions() {
		Composite comp = createTabComposite(Msg
				.getString("TimestampStateControl.LabelExtensions")); //$NON-NLS-1$
		// Extensions are read from the same parsed timestamp info that the details tab uses.
		ExtensionControl extensionControl = new ExtensionControl(comp,
				getTimestamp());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		extensionControl.setLayoutData(gridData);
	}

	@Override
	protected void customizeOverview(Composite parent) {
		if (getTimestamp() == null) {
			return;
		}

		Composite infoComp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		SWTTools.configureLayout(gridLayout, false);
		infoComp.setLayout(gridLayout);
		infoComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		InfoSet infoSet = new InfoSet();
		Info info = null;

		// generation time

		info = new Info(Msg
				.getString("TimestampStateControl.LabelGenTime"), //$NON-NLS-1$
				format(getTimestamp().getGenTime()));
		// format gives null for a missing generation time, so the row is still added but has no
		// text.
		infoSet.addInfo(info);

		// issuer

		if (getTimestampState() != null) {
			IVSSignatureContainer signatureState = getTimestampState().getSignatureState();
			if (signatureState != null) {
				for (IVSSignatureContainerEntry entryState : signatureState.getEntryStates()) {
					IVSCertificate certificateState = ((IVSSignatureEntry) entryState).getCertificateState();
					if (certificateState != null) {
						IVTCertificate validationTarget = (IVTCertificate) certificateState.getValidationTarget();
						if (validationTarget != null) {
							String commonName = validationTarget.getSubjectCommonName();
							if (commonName == null) {
								commonName = validationTarget.getSubjectName();
							}
							info = new Info(Msg.getString("TimestampStateControl.LabelIssuer")); //$NON-NLS-1$
							info.setText(commonName);
							infoSet.addInfo(info);
						}
					}
				}
			}
		}

		InfoSetControl infoControl = new InfoSetControl(infoComp, infoSet,
				false);
		infoControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected String format(Date date) {
		if (date == null) {
			return null;
		}
		return DATE_FORMAT.format(date);
	}

	/**
	 * Goes from state to token to parsed info; a missing step or an IOException while parsing
	 * yields null, which both hooks treat as nothing to show.
	 */
	protected ITimestampInfo getTimestamp() {
		IVSTimestamp stamp = getTimestampState();
		if (stamp == null) {
			return null;
		}
		ITimestampToken impl = stamp.getTimestamp();
		if (impl == null) {
			return null;
		}
		try {
			return impl.getTimestampInfo();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The node's state must be an IVSTimestamp or the cast fails; a null state is returned as
	 * null.
	 */
	protected IVSTimestamp getTimestampState() {
		return (IVSTimestamp) getNode().getState();
	}

}
