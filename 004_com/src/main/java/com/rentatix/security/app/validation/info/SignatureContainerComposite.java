/*
 * Concrete signature container panel that shows one bordered block per signature entry of a
 * verified container. The entries are copied from the container state and sorted by creation date,
 * with undated entries first. Each block holds the info control built by StateNodeTools for its
 * entry, and that control gets the entry's popup menu. A container without entries shows a yellow
 * "no signatures" box instead.
 */
package com.rentatix.security.app.validation.info;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.processor.model.IProcessor;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * This widget shows information about a signature container. <br />
 * If the corresponding signature container instance has been verified detail information about it is shown.
 *
 */
public class SignatureContainerComposite extends CommonSignatureContainerComposite {

	/**
	 * Supplies the text shown when a verified container has no entries.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureContainerComposite(Composite parent, int style,
			ISignatureContainer container, IProcessor signatureInfoProcessor) {
		super(parent, style, container, signatureInfoProcessor);
	}

	/**
	 * Runs from the superclass constructor, before this class's constructor body.
	 */
	@Override
	protected void createVerifiedControl(Composite parent,
			IVSSignatureContainer state) {
		// Sorts a copy, so the order of the state's own entry collection is not changed.
		List<IVSSignatureContainerEntry> signatures = new ArrayList<IVSSignatureContainerEntry>(
				state.getEntryStates());
		if (signatures.isEmpty()) {
			String message = Msg
					.getString("SignatureInfo.document.no_signatures");
			// The no-signatures text uses the superclass's yellow color, so it matches the
			// not-verified box.
			Text noSignaturesText = new Text(parent, SWT.BORDER | SWT.WRAP
					| SWT.READ_ONLY | SWT.NO_FOCUS);
			noSignaturesText.setText(message);
			noSignaturesText.setBackground(getColorYellow());
			noSignaturesText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			return;
		}
		// order by creation date, entries without a date first
		Collections.sort(signatures, new Comparator<IVSSignatureContainerEntry>() {

			@Override
			public int compare(IVSSignatureContainerEntry first, IVSSignatureContainerEntry second) {
				Date firstDate = first.getCreationDate();
				Date secondDate = second.getCreationDate();
				// Dates are compared with null treated as the earliest value, e.g. entries dated
				// March, none and January come out as none, January, March.
				if (firstDate == null) {
					if (secondDate == null) {
						return 0;
					}
					return -1;
				}
				if (secondDate == null) {
					return 1;
				}
				// Entries with equal dates keep their relative order, as Collections.sort is
				// stable.
				return firstDate.compareTo(secondDate);
			}
		});
		for (IVSSignatureContainerEntry signature : signatures) {
			Composite entryComposite = new Composite(parent, SWT.BORDER);
			GridLayout composite2Layout = new GridLayout();
			// Unlike the superclass layouts, this entry layout is configured with margins.
			SWTTools.configureLayout(composite2Layout, true);
			entryComposite.setLayout(composite2Layout);
			entryComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));

			// The factory decides how an entry is drawn; a null control leaves the bordered entry
			// composite empty and without a popup.
			IStateControl stateControl = StateNodeTools.createNode(signature)
					.createInfoControl(entryComposite);
			if (stateControl != null) {
				Control control = stateControl.getImpl();
				control.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
						true, false));
				//we should throw an exception or log something when no stateControl was build
				// probably better to move this to stateControl
				addPopup(signature, control);
			}
		}
	}
}
