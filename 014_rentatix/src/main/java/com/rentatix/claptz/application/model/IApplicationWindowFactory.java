package com.rentatix.claptz.application.model;

import de.obvara.app.application.IApplication;

/**
 * The application itself supplies windows; the helper tools check for this interface at run time.
 */
public interface IApplicationWindowFactory extends IApplication {

	public IApplicationWindow createApplicationWindow();

	public IApplicationWindow ensureApplicationWindow();

	/**
	 * Return an existing application window. If there is no
	 * {@code IApplicationWindow}, return {@code null}.
	 * 
	 * @return The active {@code IApplicationWindow}.
	 */
	public IApplicationWindow getActive();

	public int getApplicationWindowCount();

	public IApplicationWindow[] getApplicationWindows();
}
