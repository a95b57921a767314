package com.rentatix.claptz.common.properties;

import com.rentatix.claptz.common.settings.ISettingsContainer;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.ISettingsPage;
import com.rentatix.claptz.common.settings.SettingsContext;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.Level;

/**
 * The non-modal dialog is a single static instance shared by every caller.
 */
public class PropertiesTools {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	static private IPropertiesDialog myDialog;

	/**
	 * test if <code>settingsPageFactory</code> accepts <code>object</code> for
	 * view/edit.
	 * 
	 * @param context
	 *            The object under view/edit
	 * @param settingsPageFactory
	 *            the factory
	 * @return <code>true</code> if factory accepts.
	 */
	protected static <T> boolean accept(ISettingsContext<T> context,
			IPropertiesPageFactory<T> settingsPageFactory) {
		// A multi-edit context needs a multi-edit factory and every object assignable to
		// objectClass; a single context needs a non-null object of that class.
		Class<T> objectClass = settingsPageFactory.getObjectClass();
		if (context.isMultiEdit()) {
			if (!settingsPageFactory.isMultiEdit()) {
				return false;
			}
			boolean allMatch = true;
			for (T object : context.getObjects()) {
				// A null element in the object list would throw here.
				if (!objectClass.isAssignableFrom(object.getClass())) {
					allMatch = false;
					break;
				}
			}
			if (!allMatch) {
				return false;
			}
		} else {
			if (context.getObject() == null) {
				return false;
			}
			if (!objectClass.isAssignableFrom(context.getObject().getClass())) {
				return false;
			}
		}
		return true;
	}

	static protected IPropertiesDialog createPropertiesDialog(
			IComponent parent, ISettingsContext context,
			boolean modalApplication) {
		IPropertiesDialogFactory propertiesDialogFactory = BeanContainer.get()
				.lookupBean("propertiesdialog.factory",
						IPropertiesDialogFactory.class);
		return propertiesDialogFactory
				.createPropertiesDialog(parent, context, modalApplication);
	}

	public static void createPropertiesPages(ISettingsContext<?> context) {
		// A null object list means no pages can be made; the context is left empty.
		if (context.getObjects() == null) {
			return;
		}
		IPropertiesPageFactory[] factories = PropertiesPageOutlet.get()
				.getPropertiesPageFactories();
		for (int i = 0; i < factories.length; i++) {
			IPropertiesPageFactory propertiesPageFactory = factories[i];
			if (!accept(context, propertiesPageFactory)) {
				continue;
			}
			try {
				ISettingsPage propertiesPage = propertiesPageFactory
						.createSettingsPage(context);
				// Pages are added only when non-null and when they accept the context themselves,
				// after the class check in accept.
				if (propertiesPage != null && propertiesPage.supports(context)) {
					context.addPage(propertiesPage);
				}
			} catch (ObjectCreationException e) {
				// A factory that fails to create a page is skipped so the remaining factories
				// still contribute pages.
				PACKAGE.Log.log(Level.WARN, "error creating properties page",
						new Object[] { e });
			}
		}
	}

	/**
	 * test if a properties dialog is able to show any information on the
	 * <code>object</code>
	 * 
	 * @param object
	 *            The object under view/edit
	 * @return <code>true</code> if there is any page that is able to open
	 *         <code>object</code> for viewing/editing
	 */
	public static boolean hasProperties(Object object) {
		// Builds pages only to count them; the context is then thrown away.
		SettingsContext context = SettingsContext.create(object, "");
		createPropertiesPages(context);
		return context.hasPages();
	}

	/**
	 * Open settings view/edit using <code>settings</code> as root.
	 * 
	 * @param parent
	 *            The parent component
	 * @param settingsContext
	 *            The root of the settings hierachy
	 * @param modalApplication
	 *            <code>true</code> if the dialog should be modal to the
	 *            application
	 * @param reportNoPages
	 *            if <code>true</code> and no settings pages can be created a
	 *            warning message is displayed
	 * @return The selection return code
	 */
	public static int showProperties(IComponent parent,
			ISettingsContext<?> settingsContext, boolean modalApplication,
			boolean reportNoPages) {
		createPropertiesPages(settingsContext);
		// The cast means only SettingsContext instances are supported here.
		if (!((SettingsContext) settingsContext).hasPages()) {
			if (reportNoPages) {
				Reporter
						.get()
						.reportMessage(
								Msg
										.getString("PropertiesTools.ErrorTitleNoPropertyPages"),
								Msg
										.getString("PropertiesTools.ErrorMessageNoPropertyPages"),
								0);
			}
			return ISettingsContainer.NO_SETTINGS;
		}
		int[] result = new int[1];
		if (modalApplication) {
			IPropertiesDialog dialog = createPropertiesDialog(parent,
					settingsContext, modalApplication);
			result[0] = dialog.open();
		} else {
			// check if the dialog is already created and open. If this is the
			// case just replace the model
			if (myDialog != null && !myDialog.isDisposed()) {
				// Applies pending edits to the old objects before switching, so they are not lost;
				// returns OK without reopening.
				myDialog.apply();
				myDialog.setSettingsContext(settingsContext);
				result[0] = ISettingsContainer.OK;
			} else {
				// Only the non-modal dialog is kept for reuse; a modal dialog is created again on
				// every call.
				myDialog = createPropertiesDialog(parent, settingsContext,
						modalApplication);
				result[0] = myDialog.open();
			}
		}
		return result[0];
	}

	/**
	 * Display the properties view/edit dialog for <code>object</code>.
	 * 
	 * @param parent
	 *            The parent component
	 * @param object
	 *            The object under view/edit
	 * @param title
	 *            The window title
	 * @return The selection return code
	 */
	public static int showProperties(IComponent parent, Object object,
			String title) {
		return showProperties(parent, object, title, true);
	}

	/**
	 * Display the properties view/edit dialog for <code>object</code>.
	 * 
	 * @param parent
	 *            The parent component
	 * @param object
	 *            The object under view/edit
	 * @param title
	 *            The window title
	 * @param modalApplication
	 *            <code>true</code> if the application should be modal to this
	 *            dialog
	 * @return The selection return code
	 */
	public static int showProperties(IComponent parent, Object object,
			String title, boolean modalApplication) {
		return showProperties(parent, object, title, modalApplication, true);
	}

	/**
	 * Display the properties view/edit dialog for <code>object</code>.
	 * 
	 * @param parent
	 *            The parent component
	 * @param object
	 *            The object under view/edit
	 * @param title
	 *            The window title
	 * @param modalApplication
	 *            <code>true</code> if the application should be modal to this
	 *            dialog
	 * @param reportNoPages
	 *            if <code>true</code> and there are no pages found for
	 *            <code>object</code> an error message is displayed
	 * @return The selection return code
	 */
	public static int showProperties(IComponent parent, Object object,
			String title, boolean modalApplication, boolean reportNoPages) {
		SettingsContext settings = SettingsContext.create(object, title);
		return showProperties(parent, settings, modalApplication, reportNoPages);
	}

	/**
	 * If there is an existing an still open properties dialog this methods
	 * updates this ui to reflect new values.
	 * 
	 * @param object
	 *            The object under view/edit
	 * @param title
	 *            The window title
	 * @return <code>true</code> if the dialog was able to be refresehd
	 */
	public static boolean updateProperties(Object object, String title) {
		// Does nothing unless the shared non-modal dialog exists and is not disposed.
		if (myDialog != null && !myDialog.isDisposed()) {
			SettingsContext settingsContext = SettingsContext.create(object,
					title);
			createPropertiesPages(settingsContext);
			// Returns false and keeps the current content when the new object has no pages, so the
			// dialog never shows an empty context.
			if (settingsContext.getObjects() == null
					|| !settingsContext.hasPages()) {
				return false;
			}
			myDialog.apply();
			myDialog.setSettingsContext(settingsContext);
			return true;
		}
		return false;
	}
}
