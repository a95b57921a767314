/*
 * A property page that edits a JettyServiceContainer's client authentication type ("none" or
 * "basic") and its list of users. The user table uses usersProvider, which reads and changes
 * container.getUsers() in place. Add, edit and delete in the table go through that handler and
 * through onUserCreate and onUserEdit. The user table is enabled only while "basic" is selected.
 * updateEnablement keeps it in step, running on every combo selection change and at the end of
 * basicUpdateView. createControl finishes by calling updateView, so the widgets show the
 * container's values as soon as they exist.
 */
package com.rentatix.service.jetty.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.service.jetty.common.User;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.validation.IValidationResult;

import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class JettyServiceContainerSecurityAuthenticationPropertiesPage extends
		CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer cClientAuthType;

	private Domain<String> clientAuthSchemes;

	private ObjectListViewer cUsers;

	/**
	 * All four operations work directly on the container's user list, so table changes reach the
	 * model at once rather than at commit.
	 */
	private final IRelationHandler usersProvider = new RelationHandlerAdapter() {
		@Override
		public Object[] get(Object source) {
			JettyServiceContainer container = (JettyServiceContainer) source;
			// Returns an array copy for the viewer; changing the array does not change the list.
			return container.getUsers().toArray();
		}

		@Override
		public Object insert(Object source, Object object) {
			JettyServiceContainer container = (JettyServiceContainer) source;
			User user = (User) object;
			container.getUsers().add(user);
			return object;
		}

		@Override
		public Object remove(Object source, Object object) {
			JettyServiceContainer container = (JettyServiceContainer) source;
			User user = (User) object;
			// List.remove(Object) removes only the first element equal to the given user.
			container.getUsers().remove(user);
			return object;
		}

		@Override
		public Object update(Object source, Object oldObject, Object newObject) {
			JettyServiceContainer container = (JettyServiceContainer) source;
			User user = (User) oldObject;
			User newElement = (User) newObject;
			List<User> users = container.getUsers();
			// Replaces in place to keep the order. For example, with users [a, b, c], update(b, x)
			// finds index 1, removes b to give [a, c], then inserts x at 1 to give [a, x, c]. If
			// the old user is not found, the new one is appended.
			int index = users.indexOf(user);
			if (index < 0) {
				users.add(newElement);
			} else {
				users.remove(user);
				users.add(index, newElement);
			}
			return newObject;
		}
	};

	public JettyServiceContainerSecurityAuthenticationPropertiesPage() {
		super(
				Msg.getString("JettyServiceContainerSecurityAuthenticationPropertiesPage.title")); //$NON-NLS-1$
	}

	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// Stores the selected item's string, "none" or "basic", as the client auth type.
		IStructuredSelection selection = (IStructuredSelection) cClientAuthType
				.getSelection();
		@SuppressWarnings("unchecked")
		DomainItem<String> item = (DomainItem<String>) selection
				.getFirstElement();
		String value = item.getObject();
		myObject().setClientAuthType(value);
		return result;
	}

	protected void basicUpdateView() {
		String authType = myObject().getClientAuthType();
		DomainItem<String> item = getClientAuthTypes().findItemOrDefault(
				authType);
		// The input is set before the selection so the combo already holds the item to select.
		// setValue then hands the container to the user table as the source passed to
		// usersProvider.
		cClientAuthType.setInput(getClientAuthTypes());
		JFaceTools.setSelection(cClientAuthType, item);
		cUsers.setValue(myObject());
		// Runs after the selection is set so the user table's enabled state matches the auth type
		// just loaded.
		updateEnablement();
	}

	public void createControl(Composite parent) {
		// Widgets are added in label and control pairs, which matches the two columns passed to
		// the panel helper.
		Composite control = createControlScrolledPanel(parent, 2);

		Label label = new Label(control, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString("JettyServiceContainerSecurityAuthenticationPropertiesPage.clientAuth.label")); //$NON-NLS-1$
		cClientAuthType = new ComboViewer(control, SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cClientAuthType.getControl().setLayoutData(data);
		cClientAuthType.setContentProvider(new EnumerationContentProvider());
		cClientAuthType.setLabelProvider(new EnumerationLabelProvider());
		// Enabling and disabling the user list follows the combo straight away, without waiting
		// for a commit.
		cClientAuthType
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						updateEnablement();
					}
				});

		label = new Label(control, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		label.setText(Msg.getString("JettyServiceContainerSecurityAuthenticationPropertiesPage.users.label")); //$NON-NLS-1$
		// Create and edit are routed to onUserCreate and onUserEdit. The "name" column, 200 wide,
		// shows each User's name property.
		cUsers = new ObjectListViewer(control, SWT.NONE, ObjectListViewer.BUTTON_ADD
				| ObjectListViewer.BUTTON_EDIT | ObjectListViewer.BUTTON_DELETE) {
			@Override
			protected Object elementCreate() {
				return onUserCreate();
			}

			@Override
			protected Object elementEdit(Object object, boolean newSelection) {
				User user = (User) object;
				return onUserEdit(user, newSelection);
			}
		};
		cUsers.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		cUsers.setRelationProvider(usersProvider);
		cUsers.addColumnText(
				Msg.getString("JettyServiceContainerSecurityAuthenticationPropertiesPage.user.name.label"), //$NON-NLS-1$
				"name", 200, SWT.NONE);

		updateView();
	}

	/**
	 * Built once and cached. It holds "none" (the default) and "basic", with labels from the
	 * message bundle.
	 */
	protected Domain<String> getClientAuthTypes() {
		if (clientAuthSchemes == null) {
			clientAuthSchemes = new Domain<String>();
			clientAuthSchemes.setNullable(false);
			clientAuthSchemes.setExtendable(true);
			DomainItem<String> item;
			item = clientAuthSchemes.createItem("none");
			item.setLabel(Msg.getString("JettyServiceContainerSecurityAuthenticationPropertiesPage.clientAuth.none.label")); //$NON-NLS-1$
			item.setDefault();
			item = clientAuthSchemes.createItem("basic");
			item.setLabel(Msg.getString("JettyServiceContainerSecurityAuthenticationPropertiesPage.clientAuth.basic.label")); //$NON-NLS-1$
		}
		return clientAuthSchemes;
	}

	protected JettyServiceContainer myObject() {
		return (JettyServiceContainer) getObject();
	}

	protected User onUserCreate() {
		return new User();
	}

	/**
	 * The dialog receives the same User instance. It returns null only when the second argument is
	 * true and the dialog was not closed with OK; otherwise it returns the user.
	 */
	protected Object onUserEdit(User user, boolean newObject) {
		UserDialog dialog = new UserDialog(getShell());
		dialog.setUser(user);
		int dialogResult = dialog.open();
		return (dialogResult == Window.OK || !newObject) ? user : null;
	}

	@Override
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

	/**
	 * The list is disabled when nothing is selected; it is enabled only when the selected item's
	 * value equals "basic".
	 */
	protected void updateEnablement() {
		boolean enableBasic = false;
		IStructuredSelection selection = (IStructuredSelection) cClientAuthType
				.getSelection();
		@SuppressWarnings("unchecked")
		DomainItem<String> item = (DomainItem<String>) selection
				.getFirstElement();
		if (item != null) {
			String value = item.getObject();
			enableBasic = "basic".equals(value);
		}
		cUsers.setEnabled(enableBasic);
	}

}
