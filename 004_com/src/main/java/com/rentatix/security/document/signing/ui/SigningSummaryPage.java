/*
 * Summary page for signing wizards with a button that opens a document viewer before finishing.
 * Clicking runs startViewer, which prefers a trusted viewer from CommonDocumentSignerWizard, falls
 * back to a DocumentViewerFactory instance, and shows a MiniWizardWindow. The window's title and
 * description depend on which kind of viewer was used. The window's back, cancel, finish and next
 * handlers each stop the viewer first. stopViewer then passes the wizard's own document viewer
 * back to FunctorTools.asResult. viewer and trusted are the state shared by these methods.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.application.processor.ViewerTools;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.wizard.swt.SummaryPage;
import com.rentatix.security.device.common.signing.MiniWizardWindow;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SigningSummaryPage extends SummaryPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * Holds the viewer opened by startViewer until stopViewer clears it.
	 */
	private IViewer viewer;
	/**
	 * True when the current viewer came from createTrustedViewer; selects the mini window's texts.
	 */
	private boolean trusted;

	public SigningSummaryPage(String pageName) {
		super(pageName);
		setSummaryPreamble(Msg.getString(
				"SigningSummaryPage.SummaryPreamble",
				new Object[] { IDialogConstants.FINISH_LABEL }));
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite body = (Composite) super.createControlBody(parent);
		IDocument document = getWizard().getDocument();
		Button buttonOpenViewer = new Button(body, SWT.PUSH);
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		buttonOpenViewer.setLayoutData(gd);
		buttonOpenViewer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onOpenViewerSelected();
			}
		});
		// A trusted viewer is created here only to pick the button label; the field is reset to
		// null below in either branch, so startViewer creates its own viewer on click.
		viewer = CommonDocumentSignerWizard.createTrustedViewer(document);
		if (viewer == null) {
			buttonOpenViewer.setText(Msg.getString(
					"SigningSummaryPage.ButtonViewer.Label", new Object[0]));
			IViewer documentViewer = ViewerTools.getViewer(document);
			// The button is disabled when an existing viewer for the document already has a
			// component.
			if (documentViewer != null
					&& ((IViewPart) documentViewer).getComponent() != null) {
				buttonOpenViewer.setEnabled(false);
			}
		} else {
			viewer = null;
			buttonOpenViewer.setText(Msg.getString(
					"SigningSummaryPage.ButtonTrustedViewer.Label",
					new Object[0]));
		}
		return body;
	}

	@Override
	public CommonDocumentSignerWizard getWizard() {
		return (CommonDocumentSignerWizard) super.getWizard();
	}

	protected void onOpenViewerSelected() {
		startViewer();
	}

	protected void startMiniWizard() {
		MiniWizardWindow.CommonWizardIntermediateAdapter adapter = new MiniWizardWindow.CommonWizardIntermediateAdapter(
				this) {

			@Override
			public void backPressed(MiniWizardWindow page) {
				stopViewer();
				super.backPressed(page);
			}

			@Override
			public void cancelPressed(MiniWizardWindow page) {
				stopViewer();
				super.cancelPressed(page);
			}

			@Override
			public void finishPressed(MiniWizardWindow page) {
				stopViewer();
				super.finishPressed(page);
			}

			@Override
			public String getDescription() {
				if (trusted) {
					return Msg.getString(
							"SigningSummaryPage.TrustedViewerPage.Description",
							new Object[0]);
				} else {
					return Msg.getString(
							"SigningSummaryPage.ViewerPage.Description",
							new Object[0]);
				}
			}

			@Override
			public String getTitle() {
				if (trusted) {
					return Msg.getString(
							"SigningSummaryPage.TrustedViewerPage.Title",
							new Object[0]);
				} else {
					return Msg.getString(
							"SigningSummaryPage.ViewerPage.Title",
							new Object[0]);
				}
			}

			// Next stays disabled, leaving back, cancel and finish as the ways out of the mini
			// window.
			@Override
			public boolean isNextButtonEnabled() {
				return false;
			}

			@Override
			public void nextPressed(MiniWizardWindow page) {
				stopViewer();
				super.nextPressed(page);
			}

		};
		MiniWizardWindow page = new MiniWizardWindow(adapter);
		page.open();
	}

	protected void startViewer() {
		IDocument document = getWizard().getDocument();
		// Assumed trusted first and reset to false only when the fallback viewer is used.
		trusted = true;
		viewer = CommonDocumentSignerWizard.createTrustedViewer(document);
		if (viewer == null) {
			trusted = false;
			Args args = Args.create();
			args.put("document", document);
			try {
				// A creation failure leaves viewer null, so no mini window opens.
				viewer = (IViewer) FactoryTools.createInstance(
						DocumentViewerFactory.ID, args);
			} catch (ObjectCreationException ignore) {
			}
		}
		if (viewer != null) {
			try {
				// The mini window opens only if FunctorTools.asResult accepts the viewer; a
				// FunctorException skips it silently.
				FunctorTools.asResult(viewer);
				startMiniWizard();
			} catch (FunctorException e) {
			}
		}
	}

	protected void stopViewer() {
		if (viewer != null) {
			viewer.stop();
			// Cleared so later stopViewer calls do nothing until a new viewer is started.
			viewer = null;
			IViewer wizardViewer = ViewerTools.getViewer(getWizard()
					.getDocument());
			try {
				// After stopping, the wizard's viewer for the document is passed to
				// FunctorTools.asResult; errors there are ignored.
				FunctorTools.asResult(wizardViewer);
			} catch (FunctorException e) {
			}
		}
	}

}
