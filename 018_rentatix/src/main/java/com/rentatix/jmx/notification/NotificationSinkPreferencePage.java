/*
 * Lets the user list, add, edit and remove JMX notification sinks, and holds every change in
 * memory until commit. initializeValues copies the broker's current sinks into services and clears
 * the three change sets inserts, deletes and updates. The add, edit and delete handlers change
 * services, record the sink in one of those sets, then refresh the list and the buttons.
 * pageCommit replays inserts, then deletes, then updates against both NotificationTools and the
 * broker, and then reloads from the broker. createControl must build the widgets before
 * initializeValues fills them.
 */
package com.rentatix.jmx.notification;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.properties.PropertiesTools;

import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.jmx.IJMXNotificationSink;
import de.obvara.tools.jmx.JMXNotificationBroker;
import de.obvara.tools.jmx.JMXNotificationSink;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.NotificationListener;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class NotificationSinkPreferencePage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button addButton;

	private Button deleteButton;

	/**
	 * Sinks removed since the last reload. A sink that is added and then deleted before commit
	 * sits in both inserts and deletes, and because commit handles inserts first it ends up
	 * removed.
	 */
	private Set<IJMXNotificationSink> deletes;

	private Button editButton;

	private SingleSelectListComposite elementList;

	/**
	 * Sinks created since the last reload that are not yet registered with the broker.
	 */
	private Set<IJMXNotificationSink> inserts;

	/**
	 * Working copy shown in the list widget; it reflects staged changes, not the broker's current
	 * state.
	 */
	private List<IJMXNotificationSink> services;

	/**
	 * Sinks edited since the last reload; a newly inserted sink that is edited again is also
	 * recorded here.
	 */
	private Set<IJMXNotificationSink> updates;

	public NotificationSinkPreferencePage() {
		this(Msg.getString("NotificationSinkPreferencePage.title")); //$NON-NLS-1$
	}

	public NotificationSinkPreferencePage(String title) {
		super(title);
	}

	/**
	 * Create contents of the preference page.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		{
			Composite container = new Composite(parent, SWT.NONE);
			setControl(container);
			GridLayout gl_container = new GridLayout(2, false);
			SWTTools.configureLayout(gl_container, false);
			container.setLayout(gl_container);
			{
				// The scrolled area spans three rows, so the three buttons stack in the second
				// column beside it.
				ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(
						container, SWT.NONE);
				scrolledComposite.setLayoutData(new GridData(SWT.FILL,
						SWT.FILL, true, true, 1, 3));
				{
					elementList = new SingleSelectListComposite(
							scrolledComposite, SWT.NONE);
					scrolledComposite.setContent(elementList);
					// Each element is shown as a bordered label holding the sink's toString; the
					// cast requires every entry in services to be a JMXNotificationSink.
					elementList
							.setListElementFactory(new IListElementFactory() {
								@Override
								public Control createControl(Composite parent,
										Object element) {
									JMXNotificationSink sink = (JMXNotificationSink) element;
									Label label = new Label(parent, SWT.BORDER);
									label.setText(sink.toString());
									return label;
								}
							});
					elementList.addSelectionListener(new INotificationListener() {
						@Override
						public void handleEvent(Event event) {
							updateOnSelectionChanged();
						}
					});
					// Opening an element starts the same edit flow as the Edit button.
					elementList.addOpenListener(new INotificationListener() {
						@Override
						public void handleEvent(Event event) {
							onElementEdit();
						}
					});
				}
			}
			{
				addButton = new Button(container, SWT.NONE);
				addButton.setText(Msg.getString("NotificationSinkPreferencePage.add.label"));//$NON-NLS-1$
				addButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						onElementAdd();
					}
				});
				addButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false,
						false, 1, 1));
			}
			{
				editButton = new Button(container, SWT.NONE);
				editButton.setText(Msg
						.getString("NotificationSinkPreferencePage.edit.label"));//$NON-NLS-1$
				editButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						onElementEdit();
					}
				});
				editButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false,
						false, 1, 1));
			}
			{
				deleteButton = new Button(container, SWT.NONE);
				deleteButton
						.setText(Msg
								.getString("NotificationSinkPreferencePage.remove.label"));//$NON-NLS-1$
				deleteButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						onElementDelete();
					}
				});
				deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
						false, false, 1, 1));
			}
		}
		// Runs last because it fills elementList and enables or disables the buttons, which must
		// already exist.
		initializeValues();
	}

	/**
	 * Builds a listener from the chosen factory with empty arguments. It returns null when no
	 * factory is obtained or creation fails; on failure the reported text uses the wrapped cause's
	 * message when there is one, else the exception's own message.
	 */
	protected NotificationListener createNotificationListener() {
		IFactory<NotificationListener> factory = getFactory();
		if (factory == null) {
			return null;
		}
		try {
			return factory.createInstance(Args.create());
		} catch (ObjectCreationException e) {
			Throwable cause = e;
			if (e.getCause() != null) {
				cause = e.getCause();
			}
			Reporter
					.get()
					.reportMessage(
							Msg.getString("NotificationSinkPreferencePage.report.title"), //$NON-NLS-1$
							Msg.getString(
									"NotificationSinkPreferencePage.report.creationFailed",//$NON-NLS-1$
									cause.getMessage()), 0);
		}
		return null;
	}

	/**
	 * A null listener is passed on as null, which makes onElementAdd stop without staging
	 * anything.
	 */
	protected IJMXNotificationSink createNotificationSink() {
		NotificationListener listener = createNotificationListener();
		if (listener == null) {
			return null;
		}
		JMXNotificationSink sink = new JMXNotificationSink();
		sink.setNotificationListener(listener);
		return sink;
	}

	/**
	 * Returns false only for Window.CANCEL; any other dialog result counts as accepted.
	 */
	protected boolean edit(IJMXNotificationSink sink) {
		int code = PropertiesTools.showProperties(null, sink,
				"Ereignis Verarbeitung", true, false); //$NON-NLS-1$ 
		if (code == Window.CANCEL) {
			return false;
		}
		return true;
	}

	/**
	 * With exactly one registered factory it is returned without asking. Otherwise the factories
	 * are sorted by their presentation label and offered in a selection dialog, and the dialog's
	 * selection is returned. For example, factories labelled "B" and "A" are listed as A, then B.
	 */
	protected IFactory<NotificationListener> getFactory() {
		IFactory<NotificationListener>[] factories = Outlet.get()
				.lookupFactories(NotificationListener.class);
		if (factories.length == 1) {
			return factories[0];
		}
		final IPresentationHandler provider = new PresentationHandler();
		Arrays.sort(factories, new Comparator<IFactory<?>>() {

			@Override
			public int compare(IFactory<?> o1, IFactory<?> o2) {
				String lb1 = provider.getLabel(o1);
				String lb2 = provider.getLabel(o2);
				return lb1.compareTo(lb2);
			}
		});
		SelectionDialog dialog = SelectionDialog
				.createSelection(
						getComponent(),
						Msg.getString("NotificationSinkPreferencePage.selectFactoryDialog.title"), Arrays.asList(factories), null); //$NON-NLS-1$
		dialog.open();
		return (IFactory<NotificationListener>) dialog.getSelection();
	}

	/**
	 * Discards all staged changes and rebuilds the working list from the broker; it runs on page
	 * creation, on apply and after commit.
	 */
	protected void initializeValues() {
		// get the sink list and store it in the instance
		services = new ArrayList<IJMXNotificationSink>(Arrays
				.asList(JMXNotificationBroker.get().getNotificationSinks()));
		inserts = new HashSet<IJMXNotificationSink>();
		deletes = new HashSet<IJMXNotificationSink>();
		updates = new HashSet<IJMXNotificationSink>();
		updateList();
		updateButtons();
	}

	/**
	 * Creates a sink and lets the user edit it, and only then stages it; a null sink or a
	 * cancelled edit leaves every list unchanged. The new sink is selected before updateButtons
	 * runs, so Edit and Delete become enabled.
	 */
	protected void onElementAdd() {
		IJMXNotificationSink sink = createNotificationSink();
		if (sink == null) {
			return;
		}
		if (!edit(sink)) {
			return;
		}
		services.add(sink);
		inserts.add(sink);
		updateList();
		elementList.selectObject(sink);
		updateButtons();
	}

	/**
	 * The sink is dropped from updates so that commit's remove-then-add pass does not register the
	 * deleted sink again.
	 */
	protected void onElementDelete() {
		IJMXNotificationSink selection = (IJMXNotificationSink) elementList
				.getSelection();
		if (selection == null) {
			return;
		}
		services.remove(selection);
		deletes.add(selection);
		updates.remove(selection);
		updateList();
		updateButtons();
	}

	/**
	 * updates is a set, so editing the same sink several times leaves a single entry.
	 */
	protected void onElementEdit() {
		IJMXNotificationSink selection = (IJMXNotificationSink) elementList
				.getSelection();
		if (selection == null) {
			return;
		}
		if (edit(selection)) {
			updates.add(selection);
			updateList();
			updateButtons();
		}
	}

	/**
	 * Reloading after the base apply clears the staged sets and shows the broker's list.
	 */
	@Override
	protected boolean pageApply() {
		super.pageApply();
		initializeValues();
		return true;
	}

	/**
	 * Processes inserts, then deletes, then updates. Each sink is first passed to
	 * NotificationTools and then to the broker. Broker exceptions are caught per sink, so the
	 * remaining sinks are still processed. An update re-registers the sink by removing it and
	 * adding it again. The final reload empties all three sets.
	 */
	@Override
	protected boolean pageCommit() {
		for (IJMXNotificationSink sink : inserts) {
			NotificationTools.extensionInsertNotificationHandler(sink);
			try {
				JMXNotificationBroker.get().addNotificationSink(sink);
			} catch (Exception e) {
				// pass
			}
		}
		for (IJMXNotificationSink sink : deletes) {
			NotificationTools.extensionDeleteNotificationHandler(sink);
			try {
				JMXNotificationBroker.get().removeNotificationSink(sink);
			} catch (Exception e) {
				// pass
			}
		}
		for (IJMXNotificationSink sink : updates) {
			try {
				NotificationTools.extensionUpdateNotificationHandler(sink);
				JMXNotificationBroker.get().removeNotificationSink(sink);
				JMXNotificationBroker.get().addNotificationSink(sink);
			} catch (Exception e) {
				// pass
			}
		}
		initializeValues();
		return true;
	}

	/**
	 * Add stays enabled at all times; Edit and Delete need a selected element.
	 */
	protected void updateButtons() {
		if (elementList.getSelection() == null) {
			addButton.setEnabled(true);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}

	/**
	 * Passes the whole working list to the widget after each staged change.
	 */
	protected void updateList() {
		elementList.setListData(services);
	}

	protected void updateOnSelectionChanged() {
		updateButtons();
	}
}
