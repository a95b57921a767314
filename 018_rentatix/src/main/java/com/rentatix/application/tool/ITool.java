package com.rentatix.application.tool;

import de.obvara.tools.component.IStartStop;

/**
 * A tool of an application window (for example a selection or annotation tool): it works on the
 * viewers of the window while it is started. Started tools are kept on the {@link ToolStack} of
 * their window; a tool that stops itself tells its listeners with a stopped event.
 */
public interface ITool extends IStartStop {

	/**
	 * The id of the tool, that of its factory.
	 */
	public String getId();
}
