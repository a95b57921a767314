/*
 * Shows a small, always-on-top, non-blocking title-area dialog with Back, Next, Finish and Cancel
 * buttons. Its title, description, image, parent shell and button enablement come from an
 * IContext, and every button press goes back to that context. open places the window at the parent
 * shell's location, sets the title and then calls context.opened; close calls context.closed after
 * the shell closes, and disposing the shell also routes through close. WizardPageContextAdapter
 * answers from an IWizardPage and closes the window on every button.
 * CommonWizardIntermediateAdapter also hides the owning wizard dialog while the window is open,
 * shows it again on close and forwards Cancel and Finish to it.
 */
package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MiniWizardWindow extends TitleAreaDialog {

	/**
	 * Supplies what the window shows and receives each button press plus the opened and closed
	 * notifications; the window passes itself to each callback.
	 */
	public static interface IContext {

		public void backPressed(MiniWizardWindow window);

		public void cancelPressed(MiniWizardWindow window);

		public void closed(MiniWizardWindow window);

		public void finishPressed(MiniWizardWindow window);

		public String getDescription();

		public Image getImage();

		public Shell getShell();

		public String getTitle();

		public boolean isBackButtonEnabled();

		public boolean isFinishButtonEnabled();

		public boolean isNextButtonEnabled();

		public void nextPressed(MiniWizardWindow window);

		public void opened(MiniWizardWindow window);

	}

	/**
	 * Title, description and image come from the page. Back is always enabled, Next only when the
	 * page has a next page, and Finish when the page's wizard can finish. Each button press just
	 * closes the window.
	 */
	public static abstract class WizardPageContextAdapter implements IContext {

		private IWizardPage page;

		public WizardPageContextAdapter(IWizardPage page) {
			super();
			this.page = page;
		}

		public void backPressed(MiniWizardWindow window) {
			close(window);
		}

		public void cancelPressed(MiniWizardWindow window) {
			close(window);
		}

		public void close(MiniWizardWindow window) {
			window.close();
		}

		public void closed(MiniWizardWindow window) {
		}

		public void finishPressed(MiniWizardWindow window) {
			close(window);
		}

		public String getDescription() {
			return getPage().getDescription();
		}

		public Image getImage() {
			return getPage().getImage();
		}

		public IWizardPage getPage() {
			return page;
		}

		/**
		 * Null means the dialog gets no parent shell, so open leaves it at its default location.
		 */
		public Shell getShell() {
			return null;
		}

		public String getTitle() {
			return getPage().getTitle();
		}

		public boolean isBackButtonEnabled() {
			return true;
		}

		public boolean isFinishButtonEnabled() {
			return getPage().getWizard().canFinish();
		}

		public boolean isNextButtonEnabled() {
			return getPage().getNextPage() != null;
		}

		public void nextPressed(MiniWizardWindow window) {
			close(window);
		}

		public void opened(MiniWizardWindow window) {
		}
	}

	/**
	 * Hides the wizard dialog that owns the page while the mini window is open, and passes Cancel
	 * and Finish on to that dialog.
	 */
	public static class CommonWizardIntermediateAdapter extends WizardPageContextAdapter {

		public CommonWizardIntermediateAdapter(IWizardPage page) {
			super(page);
		}

		@Override
		public void cancelPressed(MiniWizardWindow window) {
			// Closing the mini window first triggers closed, which shows the wizard shell again
			// before the wizard handles the cancel.
			super.cancelPressed(window);
			if (getContainer() == null) {
				return;
			}
			getContainer().doCancelPressed();
		}

		@Override
		public void closed(MiniWizardWindow window) {
			if (getContainer() == null) {
				return;
			}
			getContainer().getShell().setVisible(true);
		}

		@Override
		public void finishPressed(MiniWizardWindow window) {
			super.finishPressed(window);
			if (getContainer() == null) {
				return;
			}
			getContainer().doFinishPressed();
		}

		protected ExtendedWizardDialog getContainer() {
			return (ExtendedWizardDialog) getPage().getWizard().getContainer();
		}

		@Override
		public Shell getShell() {
			return SWTStageTools.getParentShellOrDefault();
		}

		@Override
		public void opened(MiniWizardWindow window) {
			final Shell shell = getContainer().getShell();
			// If the wizard shell is not yet visible, a listener that removes itself after the
			// first activation hides it then.
			if (shell.isVisible()) {
				shell.setVisible(false);
			} else {
				// hide the wizard shell as soon as it gets activated
				shell.addShellListener(new ShellAdapter() {
					@Override
					public void shellActivated(ShellEvent e) {
						final Shell finalShell = (Shell) e.getSource();
						finalShell.removeShellListener(this);
						// Hiding is deferred with asyncExec so it runs after the activation event
						// has been handled rather than inside it.
						finalShell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								finalShell.setVisible(false);
							}
						});
					}
				});
			}
		}
	}

	private IContext context;

	public MiniWizardWindow(IContext context) {
		// The context's shell becomes the parent; with setBlockOnOpen(false), open returns at once
		// instead of running an event loop.
		super(context.getShell());
		this.context = context;
		int shellStyle = SWT.ON_TOP | SWT.BORDER | SWT.CLOSE | SWT.TITLE
				| SWT.RESIZE;
		setShellStyle(shellStyle | getDefaultOrientation());
		setBlockOnOpen(false);
		setTitleImage(context.getImage());
	}

	protected void buttonPressed(int buttonId) {
		// Maps the four wizard button ids to context callbacks; any other id is ignored, and the
		// superclass's default OK/Cancel handling never runs.
		if (buttonId == IDialogConstants.NEXT_ID) {
			getContext().nextPressed(this);
		} else if (buttonId == IDialogConstants.BACK_ID) {
			getContext().backPressed(this);
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			getContext().cancelPressed(this);
		} else if (buttonId == IDialogConstants.FINISH_ID) {
			getContext().finishPressed(this);
		} 
	}

	@Override
	public boolean close() {
		boolean ret = super.close();
		// The context is notified after the shell is closed, whatever super.close returned.
		getContext().closed(this);
		return ret;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		SWTTools.configureShell(newShell);
		// Disposing the shell by other means also goes through close, so the context still gets
		// its closed callback.
		newShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	protected Button createButton(Composite parent, int id, String label) {
		// increment the number of columns in the button bar
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		// The id is stored on the widget so the shared listener can recover it in buttonPressed.
		button.setData(new Integer(id));
		setButtonLayoutData(button);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				buttonPressed((Integer) event.widget.getData());
			}
		});
		return button;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 0; // this is incremented by createButton
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		composite.setLayout(layout);
		// Places the button bar at the right end of the dialog.
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END
				| GridData.VERTICAL_ALIGN_CENTER));
		composite.setFont(parent.getFont());

		createButtonsForButtonBar(composite);

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		createPrevAndNextButtons(parent);
		// Enablement is read from the context once, when the button is created.
		createButton(parent, IDialogConstants.FINISH_ID,
				IDialogConstants.FINISH_LABEL).setEnabled(
				getContext().isFinishButtonEnabled());
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL);
	}

	protected void createDescription(Composite parent) {
		// Without a description no widget is created and the content composite stays empty.
		if (getContext().getDescription() == null) {
			return;
		}
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		GridData legalsGridData = new GridData(GridData.BEGINNING,
				GridData.BEGINNING, false, false);
		// Wraps the description at 320 pixels so long text grows downward instead of widening the
		// dialog.
		legalsGridData.widthHint = 320;

		Label text = new Label(composite, SWT.WRAP);
		text.setText(getContext().getDescription());
		text.setLayoutData(legalsGridData);
	};

	@Override
	protected Control createDialogArea(Composite parent) {
		{
			// The separators go straight into parent, so the creation order puts one above the
			// content composite and one below it.
			Label topBar = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			topBar.setLayoutData(gridData);
		}
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		applyDialogFont(composite);
		createDescription(composite);
		{
			Label bottomBar = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			bottomBar.setLayoutData(gridData);
		}
		return composite;
	}

	protected void createPrevAndNextButtons(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 0; // this is incremented by createButton
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER
				| GridData.VERTICAL_ALIGN_CENTER));
		composite.setFont(parent.getFont());

		createButton(composite, IDialogConstants.BACK_ID,
				IDialogConstants.BACK_LABEL).setEnabled(
				getContext().isBackButtonEnabled());
		createButton(composite, IDialogConstants.NEXT_ID,
				IDialogConstants.NEXT_LABEL).setEnabled(
				getContext().isNextButtonEnabled());
	}

	protected IContext getContext() {
		return context;
	}

	/**
	 * Never smaller than 160 by 140 dialog units. For example, if 160 units convert to 240 pixels
	 * and the computed or stored width is 200, the width becomes 240, while a width of 300 is
	 * kept.
	 */
	protected Point getInitialSize() {
		Point defaultSize = getInitialSizeD();
		int width = convertHorizontalDLUsToPixels(160);
		int height = convertVerticalDLUsToPixels(140);
		return new Point(Math.max(width, defaultSize.x), Math.max(
				height, defaultSize.y));
	}

	/**
	 * Starts from the shell's computed size. A persisted width or height replaces it only when
	 * size persistence is enabled, settings exist and the stored font name matches the current
	 * dialog font. A stored -1 or an unparsable value keeps the computed size.
	 */
	protected Point getInitialSizeD() {
		Point defaultSize = getInitialSizeW();
		if ((getDialogBoundsStrategy() & Dialog.DIALOG_PERSISTSIZE) == 0)
			return defaultSize;
		IDialogSettings s = getDialogBoundsSettings();
		if (s == null)
			return defaultSize;
		// check to make sure the font is the same
		boolean sameFont = true;
		String fontName = s.get("DIALOG_FONT_NAME");
		if (fontName != null && fontName.length() > 0) {
			// check to make sure we have the same font name
			FontData[] datas = JFaceResources.getDialogFont().getFontData();
			if (datas.length > 0) {
				sameFont = datas[0].toString().equalsIgnoreCase(fontName);
			}
		}
		if (sameFont) {
			try {
				int x = s.getInt("DIALOG_WIDTH");
				if (x != -1) {
					defaultSize.x = x;
				}
				int y = s.getInt("DIALOG_HEIGHT");
				if (y != -1) {
					defaultSize.y = y;
				}
			} catch (NumberFormatException e) {
				// if the dialog settings has invalid values, go with defaults
			}
		}
		return defaultSize;
	}

	protected Point getInitialSizeW() {
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	}

	protected void onDispose() {
		close();
	}

	@Override
	public int open() {
		// Because the dialog does not block, super.open returns right after the shell is shown,
		// and the remaining setup runs on the visible window.
		int ret = super.open();
		// position active dialog with same window location as window shell
		Shell windowShell = getParentShell();
		// Without a parent shell the dialog keeps its default location.
		if (windowShell != null) {
			Point xy = windowShell.getLocation();
			getShell().setLocation(xy);
		}
		// The title is set after super.open, once the dialog's contents exist.
		setTitle(getContext().getTitle());
		constrainShellSize();
		// The context is told last, after size and position are final; the intermediate adapter
		// hides the wizard shell at this point.
		getContext().opened(this);
		return ret;
	}

	protected void setButtonLayoutData(Button button) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Buttons are at least the standard dialog button width, and wider if their label needs
		// it.
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true).x);
		button.setLayoutData(data);
	}
}
