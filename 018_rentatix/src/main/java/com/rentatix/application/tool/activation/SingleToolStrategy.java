package com.rentatix.application.tool.activation;

import com.rentatix.application.tool.ITool;

/**
 * This strategy implementation ensures that every tool stops another tool (the
 * stack always only contains one tool at one time).
 */
public class SingleToolStrategy implements IToolActivationStrategy {

	
	/**
	 * Every start stops the bottom tool and with it all others, leaving one tool on the stack.
	 */
	public boolean excludes(ITool newTool, ITool currentTool) {
		return true;
	}

}
