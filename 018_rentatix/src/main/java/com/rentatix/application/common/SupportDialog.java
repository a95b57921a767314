/*
 * Shows a non-blocking modal window with support contact details read from the "support" node of
 * the main preferences. The static show() keeps at most one such window alive by checking whether
 * the last one's shell is gone. open() builds a two-column grid, with an icon on the left, a
 * column of link texts on the right and a close button spanning both beneath, then centres the
 * window on the primary monitor. Clicking a link target runs a registered action of that name or
 * hands the target to the system launcher.
 */
package com.rentatix.application.common;

import de.obvara.tools.action.ActionRegistry;
import de.obvara.tools.action.IAction;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A help dialog with support information - like email address, phone number,
 * etc.
 */
public class SupportDialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Last dialog created by show(); when it is null or its shell is disposed, a new dialog is
	 * made.
	 */
	private static SupportDialog dialog;

	/**
	 * Open a dialog showing support information. This is a singleton dialog -
	 * that is there can only be one open at a time. If an open dialog exists,
	 * this is a no-op.
	 * 
	 */
	public static void show() {
		if (dialog != null && !dialog.isDisposed()) {
			return;
		}
		dialog = new SupportDialog();
		dialog.open();
	}

	private Shell shell;

	/**
	 * Each label may contain link markup; the selected link's text becomes the lookup key.
	 */
	protected Link createLink(Composite parent, String label) {
		Link link = new Link(parent, SWT.WRAP);
		link.setFont(JFaceResources.getTextFont());
		link.setText(label);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String link = e.text;
				// Targets that match a registered action run in-process; any other text goes to
				// the operating system's default program.
				IAction action = ActionRegistry.get().lookupAction(link);
				if (action == null) {
					Program.launch(link);
				} else {
					// Actions are called without a target object and with empty arguments.
					FunctorCall call = new FunctorCall(null, Args.create());
					try {
						action.perform(call);
					} catch (FunctorException e1) {
						// ignore
					}
				}
			}
		});
		return link;
	}

	/**
	 * Dispose this dialog.
	 * 
	 */
	public void dispose() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * Also counts as disposed before open() has created the shell, which show() relies on.
	 */
	public boolean isDisposed() {
		return shell == null || shell.isDisposed();
	}

	/**
	 * Open this dialog. This operation does not block.
	 * 
	 */
	public void open() {
		if (shell == null || shell.isDisposed()) {
			// Parented to the currently active shell, so this must run on the SWT display thread,
			// where Display.getCurrent() is not null.
			shell = new Shell(Display.getCurrent().getActiveShell(),
					SWT.APPLICATION_MODAL | SWT.BORDER);
			SWTTools.configureShell(shell);
		}
		// Two columns: the icon cell and the text composite.
		shell.setLayout(new GridLayout(2, false));
		shell.setText(Msg.getString("SupportDialog.Title")); //$NON-NLS-1$

		IPreferences prefs = PreferencesFactory.get().getMain()
				.node("support");
		// A missing key gives null, and the matching contact line is then left out.
		String email = prefs.get("email");
		String phone = prefs.get("phone");
		String internet = prefs.get("internet");

		Label labelImage = new Label(shell, SWT.WRAP);
		Image image = SWTTools.getImage("icons/dialog.support.icon",
				getClass(), null, EnumIconSize.XLARGE, shell.getDisplay(),
				true);
		labelImage.setImage(image);
		Composite inner = new Composite(shell, SWT.NONE);
		inner.setLayout(new GridLayout(1, false));
		GridData layoutData = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		layoutData.horizontalIndent = 20;
		inner.setLayoutData(layoutData);
		createLink(inner, Msg.getString("SupportDialog.Message"));
		// Each contact line is added only when its preference is set, so with none set only the
		// general message remains.
		if (email != null) {
			createLink(inner,
					Msg.getString("SupportDialog.MessageEmail", email));
		}
		if (phone != null) {
			createLink(inner,
					Msg.getString("SupportDialog.MessagePhone", phone));
		}
		if (internet != null) {
			createLink(inner,
					Msg.getString("SupportDialog.MessageInternet", internet));
		}

		Button button = new Button(shell, SWT.PUSH);
		// Spans both grid columns so the button sits centred under the icon and the text.
		GridData layoutData2 = new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 2, 1);
		layoutData2.verticalIndent = 20;
		button.setLayoutData(layoutData2);
		button.setText(Msg.getString("SupportDialog.CloseLabel")); //$NON-NLS-1$
		button.setImage(SWTTools.getImage("icons/dialog.support.close",
				getClass(), null, EnumIconSize.MEDIUM, shell.getDisplay(),
				true));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (shell != null && !shell.isDisposed()) {
					shell.dispose();
				}
			}
		});

		// Packs to the preferred size first, so the centring below uses the real dimensions.
		shell.pack();
		Point size = shell.getSize();
		Rectangle workArea = shell.getDisplay().getPrimaryMonitor()
				.getClientArea();
		// For example, a 1920x1040 client area and a 400x300 shell place the window at (760, 370).
		shell.setLocation((workArea.width - size.x) / 2,
				(workArea.height - size.y) / 2);
		// Shell.open() runs no event loop, so this method returns at once.
		shell.open();
	}

}
