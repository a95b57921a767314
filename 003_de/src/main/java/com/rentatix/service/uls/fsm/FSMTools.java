/*
 * Builds the trees of variable expressions that the palette offers for text fields with variable
 * support. Each call creates a new tree under a container named "root", whose groups are
 * containers and whose leaves are expression strings. An expression is linked only through the
 * parent passed to its constructor, so the created objects are not kept in variables.
 * textVariablesDirectory gives three groups, and textVariablesFile gives the same three plus two
 * event groups.
 */
package com.rentatix.service.uls.fsm;

import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;
import de.obvara.tools.template.model.TaggedStringPaletteNode;

public class FSMTools {
	public static TaggedStringPaletteNode textVariablesDirectory() {
		TaggedStringPaletteContainer root;
		TaggedStringPaletteContainer c;
		root = new TaggedStringPaletteContainer("root"); //$NON-NLS-1$
		// c is reassigned for each new group, so each expression goes into the group created just
		// before it.
		c = new TaggedStringPaletteContainer(root, "System"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "system.millis"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "system.counter"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "system.counters.YourCounter"); //$NON-NLS-1$
		c = new TaggedStringPaletteContainer(root, "File environment"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "environment.basedir"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "environment.workingdir"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "environment.profiledir"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "environment.tempdir"); //$NON-NLS-1$
		c = new TaggedStringPaletteContainer(root, "Container"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "container.id"); //$NON-NLS-1$
		return root;
	}

	/**
	 * Its first three groups repeat textVariablesDirectory entry for entry, so a change to a
	 * shared group has to be made in both methods.
	 */
	public static TaggedStringPaletteNode textVariablesFile() {
		TaggedStringPaletteContainer root;
		TaggedStringPaletteContainer c;
		root = new TaggedStringPaletteContainer("root"); //$NON-NLS-1$
		c = new TaggedStringPaletteContainer(root, "System"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "system.millis"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "system.counter"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "system.counters.YourCounter"); //$NON-NLS-1$
		c = new TaggedStringPaletteContainer(root, "File environment"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "environment.basedir"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "environment.workingdir"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "environment.profiledir"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "environment.tempdir"); //$NON-NLS-1$
		c = new TaggedStringPaletteContainer(root, "Container"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "container.id"); //$NON-NLS-1$
		// These two event groups are what separate this tree from the directory tree.
		c = new TaggedStringPaletteContainer(root, "Event parameters"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "event.params.INPUTFILENAME"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "event.params.INPUTFILEBASENAME"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "event.params.INPUTFILEEXTENSION"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "event.params.INPUTFILEPATH"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "event.params.RELATIVEPATH"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "event.params._other_"); //$NON-NLS-1$
		c = new TaggedStringPaletteContainer(root, "Event attributes"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c,
				"event.attributes.com.cabaret.uls.requestid"); //$NON-NLS-1$
		new TaggedStringPaletteExpression(c, "event.attributes._other_"); //$NON-NLS-1$
		return root;
	}

}
