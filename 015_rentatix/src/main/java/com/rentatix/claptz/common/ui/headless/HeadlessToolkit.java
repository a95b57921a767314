package com.rentatix.claptz.common.ui.headless;

import de.obvara.app.activity.common.CommonDialogRenderer;
import de.obvara.app.activity.common.Dialog;
import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.IDialogRenderer;
import de.obvara.tools.ui.CommonToolkit;
import de.obvara.tools.ui.Toolkit;

/**
 * The toolkit of the applications that run without a user interface (headless, housekeeping).
 * There is no user interface thread, so code runs on the calling thread; dialogs are not shown,
 * they are only logged and keep their default answers.
 * <p>
 * Constructing this class installs it as the global {@link Toolkit} and installs its
 * {@link DialogMapper}.
 */
public class HeadlessToolkit extends CommonToolkit {

	/**
	 * Hands each dialog to a renderer that only logs it.
	 */
	protected static class HeadlessDialogMapper extends DialogMapper {

		private final IDialogRenderer dialogRenderer = new CommonDialogRenderer() {
		};

		@Override
		public void close(Dialog dialog) {
			// Without a control the renderer is not called at all.
			if (dialog.getControl() == null) {
				return;
			}
			dialog.close(dialogRenderer);
		}

		@Override
		public void open(Dialog dialog) {
			dialog.open(dialogRenderer);
		}
	}

	public HeadlessToolkit() {
		super();
		// Installing in the constructor means that creating an instance replaces the global
		// Toolkit and DialogMapper already installed.
		setSilent(true);
		Toolkit.set(this);
		DialogMapper.set(new HeadlessDialogMapper());
	}

	@Override
	public void beep() {
		// no one to hear it
	}

	@Override
	protected String getToolkitID() {
		return "headless"; //$NON-NLS-1$
	}

	@Override
	public void invokeInUI(Runnable runnable) {
		// The runnable runs on the calling thread before this returns, as do those of the other
		// invoke methods, including invokeLater.
		runnable.run();
	}

	@Override
	public void invokeLater(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void invokeNow(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void invokeUpdate(Runnable runnable) {
		runnable.run();
	}
}
