package de.obvara.swt.context;

import org.eclipse.swt.widgets.Shell;

/**
 * An object that has a shell (for example to parent dialogs).
 */
public interface IShellProvider {

	/**
	 * The shell to parent dialogs and other windows of this object.
	 */
	public Shell getShell();

}
