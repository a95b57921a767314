/*
 * Base for controls that show one revocation request as an info table. createInfoSet first lets
 * populateSet add the leading rows, by default only the origin label, and then appends the
 * revocation state, date and reason where present.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetBasedControl;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class RevocationQueryControl extends InfoSetBasedControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

	private final IVSRevocationRequest query;

	protected RevocationQueryControl(Composite parent, IVSRevocationRequest query) {
		super(parent, SWT.NONE);
		// The query is set before initialize(); if a subclass overrides populateSet and it is
		// reached from there, it runs before the subclass constructor body, so the subclass's own
		// fields are not yet assigned.
		this.query = query;
		initialize();
	}

	@Override
	protected IInfoSet createInfoSet() {
		InfoSet inf = new InfoSet();

		// subclass extensions
		populateSet(inf);
		// revocation state
		if (getQuery().getRevocationState() != null) {
			// Without a revocation state no revocation rows appear. With one, the state is shown,
			// and date and reason follow only if a revocation date exists. A revoked request with
			// a date thus adds three rows after the subclass rows.
			inf.addInfo(new Info(Msg.getString("RevocationQueryControl.LabelState"), getQuery() //$NON-NLS-1$
					.getRevocationState()));
			if (getQuery().getRevocationDate() != null) {
				inf.addInfo(new Info(Msg
						.getString("RevocationQueryControl.LabelDate"), format(getQuery().getRevocationDate()))); //$NON-NLS-1$
				inf.addInfo(new Info(Msg.getString("RevocationQueryControl.LabelReason"), getQuery() //$NON-NLS-1$
						.getRevocationReasonAsString()));
			}
		}

		return inf;
	}

	/**
	 * Protected, so subclasses may change how the revocation date is rendered; by default it uses
	 * the shared date-time format of the default locale.
	 */
	protected String format(Date date) {
		return DATE_FORMAT.format(date);
	}

	public IVSRevocationRequest getQuery() {
		return query;
	}

	protected void populateSet(InfoSet inf) {
		// The origin must be present, since its label is read without a null check.
		inf.addInfo(new Info(Msg.getString("RevocationQueryControl.LabelOrigin"), getQuery() //$NON-NLS-1$
				.getOrigin().getLabel()));
	}
}
