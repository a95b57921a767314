package com.rentatix.application.tool.activation;

import com.rentatix.application.tool.ITool;

/**
 * The implementation defines which tools are exluded by the activation of
 * another tool.
 * <p>
 * The implementation may decide if this is configured by the Application
 * developer(s) (by tool implementation) or by the application user.
 */
public interface IToolActivationStrategy {

	/**
	 * @param newTool
	 * @param currentTool
	 * @return <code>true</code> if the newTool implicitly stopps the
	 *         currentTool
	 */
	public boolean excludes(ITool newTool, ITool currentTool);
	
}
