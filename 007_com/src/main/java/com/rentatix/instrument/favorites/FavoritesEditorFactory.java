package com.rentatix.instrument.favorites;

import com.rentatix.application.linkedtree.LinkedTreeEditor;
import com.rentatix.application.linkedtree.LinkedTreeEditorFactory;
import com.rentatix.application.processor.ApplicationWindowSingletonProcessorFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.LinkedFolder;

/**
 * The favorites editor of an application window (one per window): a linked tree of the files the
 * user keeps at hand, kept in the preferences of {@link TreeFactory}, its target factory.
 */
public class FavoritesEditorFactory extends ApplicationWindowSingletonProcessorFactory<LinkedTreeEditor> {

	public FavoritesEditorFactory() {
		super();
		// The editor itself is created by TreeFactory, which is named here by its class name.
		setTargetFactoryId(TreeFactory.class.getName());
	}

	/**
	 * Creates the favorites editor over the favorites tree.
	 */
	public static class TreeFactory extends LinkedTreeEditorFactory {

		@Override
		protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
			// The anonymous subclass fixes the icon and label. The label is the same message used
			// for the default root folder.
			LinkedTreeEditor editor = new LinkedTreeEditor(this) {
				@Override
				public String getIconName() {
					return "icons/favorites"; //$NON-NLS-1$
				}

				@Override
				public String getLabel() {
					return PACKAGE.Messages.getString("FavoritesEditorFactory.Root"); //$NON-NLS-1$
				}
			};
			editor.setRoot(getRoot());
			return editor;
		}

		@Override
		protected ILinkedFolder createDefaultRoot() {
			// Used as the root when there is none yet: an empty folder labelled like the editor.
			LinkedFolder result = new LinkedFolder();
			result.setLabel(PACKAGE.Messages.getString("FavoritesEditorFactory.Root")); //$NON-NLS-1$
			return result;
		}
	}
}
