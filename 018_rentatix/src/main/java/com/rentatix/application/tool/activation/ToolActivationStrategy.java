package com.rentatix.application.tool.activation;

/**
 * This class is the central object for configuring the tool activation
 * strategy. Defaults to a {@link CategoryBasedStrategy}.
 */
public class ToolActivationStrategy {

	private static IToolActivationStrategy Strategy;
	
	public static IToolActivationStrategy get() {
		// Defaults to a category-based strategy on first access; stacks that already resolved a
		// strategy keep their own.
		if (Strategy == null) {
			set(new CategoryBasedStrategy());
		}
		return Strategy;
	}
	
	protected ToolActivationStrategy() {		
	}

	public static void set(IToolActivationStrategy strategy) {
		Strategy = strategy;
	}
}
