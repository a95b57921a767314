/*
 * Declares the actions of the script center context, accepts only ScriptCenter instances as
 * services and treats every handler as editable. The actions open, edit, newfolder and newitem are
 * registered with labels from the package messages, after the inherited ones.
 */
package com.rentatix.scripting.scriptcenter;

import com.rentatix.application.linkedtree.WDLinkedTreeContext;

import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.message.IMessageBundle;

/**
 * Context description for the script center.
 */
public class WDScriptCenterContext extends WDLinkedTreeContext {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected void declareActions(IActionRegistry registry) {
		super.declareActions(registry);
		EditAction action = new EditAction("open");
		action.setLabel(Msg.getMessage("WDScriptCenterContext.ActionLabelOpen"));
		registry.registerAction(action);
		registry.registerAction(action);

		action = new EditAction("edit");
		action.setLabel(Msg.getMessage("WDScriptCenterContext.ActionLabelEdit"));
		registry.registerAction(action);
		
		action = new EditAction("newfolder");
		action.setLabel(Msg.getMessage("WDScriptCenterContext.ActionLabelNewFolder"));
		registry.registerAction(action);
		
		action = new EditAction("newitem");
		action.setLabel(Msg.getMessage("WDScriptCenterContext.ActionLabelNewItem"));
		registry.registerAction(action);

	}

	@Override
	protected boolean isEditable(Object handler) {
		return true;
	}

	@Override
	protected boolean supports(Object service, Object handler) {
		if (service instanceof ScriptCenter) {
			return true;
		}
		return false;
	}

}
