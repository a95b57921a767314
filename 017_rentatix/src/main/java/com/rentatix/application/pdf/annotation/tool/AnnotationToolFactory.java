package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.tool.ITool;
import com.rentatix.application.tool.IToolFactory;
import com.rentatix.application.tool.ToolTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

/**
 * The factory of the {@link AnnotationTool}, declared in the extension point
 * "com.rentatix.application.tool.toolfactories"; its id is the class name of the tool, as
 * {@link ToolTools#createTool(Class, IApplicationWindow)} looks it up.
 */
public class AnnotationToolFactory implements IToolFactory {

	public AnnotationToolFactory() {
		super();
	}

	@Override
	public ITool createTool(IApplicationWindow applicationWindow) {
		// The tool gets this factory's id, the tool's class name.
		return new AnnotationTool(getId(), applicationWindow);
	}

	@Override
	public String getId() {
		// This must stay the tool's class name, the key by which ToolTools.createTool finds this
		// factory.
		return AnnotationTool.class.getName();
	}
}
