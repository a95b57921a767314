package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the tool <code>getId()</code> for an application window; factories are declared by
 * extensions and registered with the {@link ToolOutlet}.
 */
public interface IToolFactory {

	/**
	 * The tool is made for applicationWindow; failures to create it are reported as
	 * ObjectCreationException.
	 */
	public ITool createTool(IApplicationWindow applicationWindow) throws ObjectCreationException;

	public String getId();
}
