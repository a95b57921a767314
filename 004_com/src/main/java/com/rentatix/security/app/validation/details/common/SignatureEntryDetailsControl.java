/*
 * Shows the details of one signature entry as label/value rows. The signing time always comes
 * first. If the entry also implements IAdditionalInfoSet, one row follows for each additional info
 * item, in the order its definition iterates them. The rows come from the createInfoSet() override
 * of InfoSetBasedControl.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetBasedControl;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SignatureEntryDetailsControl extends InfoSetBasedControl {
	static final private IMessageBundle Msg = PACKAGE.Messages;
	private ISignatureEntry signatureEntry;

	/**
	 * One formatter is created when the class loads and shared by all instances. It uses the JVM's
	 * default locale with the default date and time styles.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateTimeInstance();

	public SignatureEntryDetailsControl(Composite parent,
			ISignatureEntry signatureEntry) {
		super(parent, SWT.NONE);
		this.signatureEntry = signatureEntry;

		// The entry is assigned before initialize() runs, so anything initialize() triggers can
		// read it through getSignatureEntry().
		initialize();
	}

	@Override
	protected IInfoSet createInfoSet() {
		InfoSet detailsModel = new InfoSet();

		detailsModel.addInfo(new Info(Msg.getString(
				"SignatureEntryDetailsControl.LabelDate", new Object[0]), //$NON-NLS-1$
				getDate()));

		// Entries that are not also an IAdditionalInfoSet get only the date row.
		if (getSignatureEntry() instanceof IAdditionalInfoSet) {
			IAdditionalInfoSet infoSet = (IAdditionalInfoSet) getSignatureEntry();
			for (Iterator iterator = infoSet.getDefinition().iterator(); iterator
					.hasNext();) {
				IAdditionalInfo info = (IAdditionalInfo) iterator.next();
				String label = info.getLocalizedName();
				String value = infoSet.getValue(info);
				// The value is already a String, so this only passes null through as null, which
				// gives that row a null text.
				String kvText = value == null ? null : value.toString();
				detailsModel.addInfo(new Info(label, kvText));
			}
		}
		return detailsModel;
	}

	/**
	 * Formats the date with this control's default date/time format.
	 */
	protected String format(Date date) {
		return DATE_FORMAT.format(date);
	}

	protected String getDate() {
		Date date = getSignatureEntry().getSigningTime();
		// A missing signing time gives an empty string, so the date row is still shown with a
		// blank value.
		if (date == null) {
			return ""; //$NON-NLS-1$
		}
		return DATE_FORMAT.format(date);
	}

	public ISignatureEntry getSignatureEntry() {
		return signatureEntry;
	}

}
