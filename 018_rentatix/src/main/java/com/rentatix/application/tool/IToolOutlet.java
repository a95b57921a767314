package com.rentatix.application.tool;

/**
 * The registry of the tool factories by id.
 */
public interface IToolOutlet {

	/**
	 * All registered factories; StandardToolOutlet returns them in registration order.
	 */
	public IToolFactory[] getToolFactories();

	/**
	 * The factory with the id <code>id</code>, null if none.
	 */
	public IToolFactory lookupToolFactory(String id);

	public void registerToolFactory(IToolFactory factory);

	public void unregisterToolFactory(IToolFactory factory);
}
