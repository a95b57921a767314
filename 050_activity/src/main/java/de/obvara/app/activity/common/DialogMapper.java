package de.obvara.app.activity.common;

import de.obvara.tools.ui.IComponentProvider;

/**
 * Holds the single active mapper that Dialog.open and Dialog.close go through.
 */
public abstract class DialogMapper {

	private static DialogMapper ACTIVE;

	public static DialogMapper get() {
		// Returns null until set has been called, and Dialog.open or Dialog.close would then fail
		// with NullPointerException.
		return ACTIVE;
	}

	public static void set(DialogMapper dialogMapper) {
		ACTIVE = dialogMapper;
	}

	/**
	 * Close a dialog. If a control exists, the platform specific rendering will
	 * close the dialog.
	 * 
	 * @param dialog
	 */
	public abstract void close(Dialog dialog);

	private IComponentProvider<IComponent, IComponent> topLevelComponentProvider;

	public IComponent getTopLevelComponent() {
		// Without a provider there is no top-level component, and null is returned.
		if (getTopLevelComponentProvider() == null) {
			return null;
		}
		return getTopLevelComponentProvider().getComponent();
	}

	public IComponentProvider<IComponent, IComponent> getTopLevelComponentProvider() {
		return topLevelComponentProvider;
	}

	/**
	 * Open a dialog as configured to block or not, using the platform specific
	 * renderer.
	 * 
	 * @param dialog
	 */
	public abstract void open(Dialog dialog);

	public void setTopLevelComponentProvider(IComponentProvider<IComponent, IComponent> topLevelComponentProvider) {
		this.topLevelComponentProvider = topLevelComponentProvider;
	}

}
