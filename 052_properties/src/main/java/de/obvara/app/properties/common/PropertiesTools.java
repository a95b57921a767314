package de.obvara.app.properties.common;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.tag.TagVisible;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Utility methods for the properties dialog base API
 * 
 */
public final class PropertiesTools {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Create an activity for editing properties of {@code target}.
	 * 
	 * The root editor can be obtained from the result.
	 * 
	 * @param caller
	 * @param target
	 *            The target that is edited in the activity.
	 * @param label
	 * @param modal
	 * @return The activity
	 */
	public static <M> IPropertiesEditor<M> createActivity(IActivity<?> caller,
			Object target, String label, boolean modal) {
		// A null target yields no editor at all; enterActivity treats that the same as an editor
		// without pages and returns -1.
		if (target == null) {
			return null;
		}
		IPropertiesEditor<M> editor = PropertiesEditor.create(caller, target,
				label, modal);
		IFactory[] pageFactories = Outlet.get().lookupFactories(
				IPropertiesPage.class);
		for (int i = 0; i < pageFactories.length; i++) {
			IFactory pageFactory = pageFactories[i];
			// Visibility filtering applies only to targets that declare a visibility; other
			// targets get every registered page factory.
			if (target instanceof TagVisible.IVisibilitySupport) {
				if (!TagVisible.isVisibleAt(pageFactory,
						((TagVisible.IVisibilitySupport) target).getVisibility())) {
					continue;
				}
			}
			IPropertiesPage<M, ?, ?> page;
			try {
				// Each page is created with the editor as its "activity" argument, so the page can
				// decide in supports() whether it fits this editor.
				page = (IPropertiesPage<M, ?, ?>) pageFactory
						.createInstance(Args.createNamed("activity", editor)); //$NON-NLS-1$
				if (page != null && page.supports(editor)) {
					editor.addPage(page);
				}
			} catch (ObjectCreationException e) {
				// A failing factory only costs its own page; the loop goes on so the remaining
				// pages still appear.
				Log.log(Level.WARN, "error creating properties page", e); //$NON-NLS-1$
			}
		}
		return editor;
	}

	/**
	 * Create, setup and enter a properties dialog for the specified object
	 * 
	 * @param caller
	 * @param target
	 *            The target that is edited in the activity.
	 * @param label
	 * @param modal
	 *            If <code>true</code>, the call to enter the activity will wait
	 *            until it changes to "done" state. The result code will
	 *            indicate if the edited target was also handled.
	 * @param reportErrors
	 *            If <code>true</code>, the code will report an error message, if
	 *            no property pages can be created. If not, it will fail
	 *            silently.
	 * @return An integer code that indicates the activity result
	 * 
	 * @see IPropertiesEditor#get()
	 */
	public static <M> int enterActivity(IActivity<?> caller, Object target,
			String label, boolean modal, boolean reportErrors) {
		IPropertiesEditor editor = createActivity(caller, target, label, modal);
		if (editor == null || editor.getPages().isEmpty()) {
			if (reportErrors) {
				Reporter.get().reportMessage(
						Msg.getString(
								"PropertiesTools.ErrorTitleNoPropertyPages"), //$NON-NLS-1$
						Msg.getString(
								"PropertiesTools.ErrorMessageNoPropertyPages"), //$NON-NLS-1$
						0);
			}
			return IPropertiesEditor.NO_PROPERTIES;
		}
		try {
			if (modal) {
				editor.enter();
				// For a modal editor, enter() returns only once the activity is done, so get()
				// already holds the result code.
				return (Integer) editor.get();
			} else {
				// Only one non-modal editor is tracked at a time; while it is open, a new request
				// applies the open editor's changes and the new editor is dropped without being
				// entered.
				if (myActivity != null && !myActivity.isDone()) {
					// a non-modal editor is still open, apply its changes
					// instead of entering the new one
					myActivity.apply();
					return 0;
				} else {
					myActivity = editor;
					editor.enter();
					return 0;
				}
			}
		} catch (Exception e) {
			Log.debug("error in properties", e); //$NON-NLS-1$
			// Any failure while entering or applying is logged at debug level only and reported to
			// the caller as code 1.
			return 1;
		}
	}

	private static IPropertiesEditor<?> myActivity;

	private PropertiesTools() {
		super();
	}

}
