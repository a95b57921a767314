/*
 * Decides tool exclusion by category. A new tool stops a running one when both report equal
 * categories, or when either of them lacks category support. Loading the class registers three
 * categories with null parent ids in the shared CategoryRegistry.
 */
package com.rentatix.application.tool.activation;

import com.rentatix.application.tool.ITool;

import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.GenericCategory;
import de.obvara.tools.category.ICategorySupport;

/**
 * This strategy implementation ensures that every tool bound to the same
 * category is stopped if a new tool is started
 * 
 */
public class CategoryBasedStrategy implements IToolActivationStrategy {

	static {
		// Runs once when the class is loaded, which happens at the latest when
		// ToolActivationStrategy.get creates this strategy as its default.
		registerCategories();
	}

	public static final String CATEGORY_ENVIRONMENT = "environment"; //$NON-NLS-1$

	public static final String CATEGORY_CREATION = "creation"; //$NON-NLS-1$

	public static final String CATEGORY_TOOLCONFIG = "toolConfig"; //$NON-NLS-1$

	protected static void registerCategories() {
		registerCategory(CategoryBasedStrategy.CATEGORY_ENVIRONMENT, null);
		registerCategory(CategoryBasedStrategy.CATEGORY_CREATION, null);
		registerCategory(CategoryBasedStrategy.CATEGORY_TOOLCONFIG, null);
	}

	protected static void registerCategory(String id, String parentId) {
		GenericCategory category = new GenericCategory();
		category.setId(id);
		category.setParentId(parentId);
		CategoryRegistry.get().registerCategory(category);
	}

	public boolean excludes(ITool newTool, ITool currentTool) {
		if ((newTool instanceof ICategorySupport) && (currentTool instanceof ICategorySupport)) {
			// For example, two tools in creation exclude each other, while a creation tool and an
			// environment tool may run together.
			return ((ICategorySupport) newTool).getCategory().equals(
					((ICategorySupport) currentTool).getCategory());
		} else {
			// A tool without category support excludes, and is excluded by, every other tool.
			return true;
		}
	}

}
