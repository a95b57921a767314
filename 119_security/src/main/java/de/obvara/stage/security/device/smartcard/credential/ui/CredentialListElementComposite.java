/*
 * Draws one list entry for a smartcard PIN from its PinView. It shows a bold PIN label, then a
 * state text, and a retries text only when retries remain. Each label spans both grid columns, so
 * every label sits on its own row.
 */
package de.obvara.stage.security.device.smartcard.credential.ui;

import de.obvara.security.smartcard.common.PinTools;
import de.obvara.security.smartcard.model.PinView;
import de.obvara.swt.control.list.AbstractListElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CredentialListElementComposite extends AbstractListElement {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set before initialize() runs, because the label builders read it through getPinView().
	 */
	private final PinView pinView;

	public CredentialListElementComposite(Composite parent, int style,
			PinView pinView) {
		super(parent, style);
		this.pinView = pinView;
		initialize();
	}

	protected void addPinLabel() {
		Label pinLabel = new Label(this, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
		pinLabel.setLayoutData(gridData);

		pinLabel.setText(StringTools.capitalize(getPinView().getPinInfo()
				.getLabel()));
		// the bold font is released together with the label
		FontData[] fD = pinLabel.getFont().getFontData();
		final Font boldFont = new Font(getDisplay(), fD[0].getName(),
				fD[0].getHeight(), SWT.BOLD);
		pinLabel.setFont(boldFont);
		pinLabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Fonts created in code are not freed automatically by SWT, so this one is
				// disposed when the label is.
				boldFont.dispose();
			}
		});
	}

	protected void addPinStateLabel() {
		Label pinStateLabel = new Label(this, SWT.WRAP);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
		pinStateLabel.setLayoutData(gridData);

		// The state text also uses the resetting PIN's info and state.
		pinStateLabel.setText(PinTools.getPinStateLabel(
				getPinView().getPinInfo(), getPinView().getPinState(),
				getPinView().getPinInfo().getResettingPinInfo(),
				getPinView().getResettingPinState()));

		// The retries line appears only for a positive retry count, so a count of 0 or a negative
		// one adds no label.
		if (getPinView().getPinState().getRetries() != 0
				&& getPinView().getPinState().getRetries() > 0) {
			Label pinRetriesLabel = new Label(this, SWT.WRAP);
			gridData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
			pinRetriesLabel.setLayoutData(gridData);

			pinRetriesLabel.setText(PinTools.getPinRetriesLabel(
					getPinView().getPinInfo(), getPinView().getPinState()));

		}

	}

	public PinView getPinView() {
		return pinView;
	}

	protected void initialize() {
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		// A vertical spacing of 3 keeps the stacked label rows close together.
		gridLayout.verticalSpacing = 3;
		setLayout(gridLayout);

		// The PIN label goes first and the state label below it, because labels fill the grid in
		// the order they are created.
		addPinLabel();
		addPinStateLabel();
	}

}
