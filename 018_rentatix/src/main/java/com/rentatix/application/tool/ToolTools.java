/*
 * Creates tools through the factory that the active tool outlet holds under a tool id. The class
 * overload uses the fully qualified class name as that id, and an unknown id yields null instead
 * of an exception.
 */
package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Utility class providing convenience methods for tool management.
 */
public class ToolTools {

	public static ITool createTool(Class clazz, IApplicationWindow applicationWindow)
			throws ObjectCreationException {
		return createTool(clazz.getName(), applicationWindow);
	}

	public static ITool createTool(String toolId, IApplicationWindow applicationWindow)
			throws ObjectCreationException {
		IToolFactory toolFactory = ToolOutlet.get().lookupToolFactory(toolId);
		if (toolFactory != null) {
			return toolFactory.createTool(applicationWindow);
		} else {
			return null;
		}
	}
}
