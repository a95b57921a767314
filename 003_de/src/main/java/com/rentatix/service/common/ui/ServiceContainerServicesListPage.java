/*
 * Lists and edits the services registered in a CommonServiceContainer's context with the empty id.
 * createControl builds an ObjectListViewer whose create, copy and edit actions call
 * onServiceCreate, onServiceCopy and onServiceEdit, and whose rows come from servicesProvider.
 * basicUpdateView gives the viewer that context, creating and registering it first if it is
 * missing. servicesProvider turns the list's insert, remove and update into registration changes
 * on the context. It reports these to the ServiceTools extension calls only when the container is
 * already persistent.
 */
package com.rentatix.service.common.ui;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.service.api.IService;
import de.obvara.service.common.ServiceTools;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.ServiceContainerContext;
import de.obvara.service.container.ServiceContainerService;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ServiceContainerServicesListPage extends CommonPropertiesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shows the IServiceContainerService entries of one context. It is created in createControl.
	 */
	private ObjectListViewer<IServiceContainerContext> cServices;

	public ServiceContainerServicesListPage() {
		super(Msg.getString("ServiceContainerServicesListPage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		cServices.setValue(getServiceContainerContext());
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutTools.applyLayout(composite, 1, false);
		GridData gdComposite = new GridData(GridData.FILL_BOTH);
		gdComposite.widthHint = 500;
		composite.setLayoutData(gdComposite);
		/*
		 * services
		 */
		cServices = new ObjectListViewer<IServiceContainerContext>(composite,
				SWT.NONE, 23) {

			@Override
			protected Object elementCreate() {
				return onServiceCreate();
			}

			@Override
			protected Object elementCreateCopy(Object value) {
				return onServiceCopy((IServiceContainerService) value);
			}

			@Override
			protected Object elementEdit(Object value, boolean isNew) {
				return onServiceEdit((IServiceContainerService) value, isNew);
			}

		};
		cServices.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		// servicesProvider supplies the rows and receives insert, remove and update for the
		// context that basicUpdateView passes in.
		cServices.setRelationProvider(servicesProvider);
		// The columns are bound to the "id" and "path" properties of each row.
		cServices.addColumnText("Id", "id", 100,SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		cServices.addColumnText("Path", "path", 100,SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected CommonServiceContainer getServiceContainer() {
		// Assumes the page's object is a CommonServiceContainer; any other object throws
		// ClassCastException.
		return (CommonServiceContainer) getObject();
	}

	protected IServiceContainerContext getServiceContainerContext() {
		// there should be at least the default context
		IServiceContainerContext context = getServiceContainer()
				.lookupServiceContainerContext(""); //$NON-NLS-1$
		// If the default context is missing, it is created with id "" and registered, so the next
		// lookup finds it. Merely showing the view can therefore add a context to the container.
		if (context == null) {
			context = getServiceContainer().createServiceContainerContext();
			((ServiceContainerContext) context).setId(""); //$NON-NLS-1$
			getServiceContainer().registerServiceContainerContext(context);
		}
		return context;
	}

	/**
	 * Picks the factory for a new service. If exactly one factory is registered, it is used
	 * directly; otherwise the user chooses from a dialog sorted by factory id. With zero factories
	 * the dialog opens with an empty list.
	 */
	protected IFactory<IService> getServiceFactory() {
		IFactory[] factories = Outlet.get().lookupFactories(IService.class);
		if (factories.length == 1) {
			return factories[0];
		}
		// Labels each factory by its id. The labels serve only as the sort key.
		PresentationHandler provider = new PresentationHandler() {
			protected String basicGetLabel(Object object) {
				return ((IFactory) object).getId();
			};
		};
		Arrays.sort(factories, new Comparator<IFactory>() {
			@Override
            public int compare(IFactory object1, IFactory object2) {
				return provider.getLabel(object1).compareTo(
						provider.getLabel(object2));
			};
		});
		SelectionDialog dialog = SelectionDialog
				.createSelection(
						getComponent(),
						Msg.getString("ServiceContainerServicesListPage.serviceTypeSelection.title"), Arrays.asList(factories), null); //$NON-NLS-1$
		dialog.setShowCategories(true);
		dialog.open();
		// The selection is cast unchecked. onServiceCreate treats a null result as nothing to
		// create.
		return (IFactory<IService>) dialog.getSelection();
	}

	protected Object onServiceCopy(IServiceContainerService value) {
		// The copy gets a fresh context from ServiceTools.createNewServiceContainerContext. The
		// source's own context is passed as the first argument.
		return ServiceContainerTools.copyServiceContainerService(
				value.getServiceContainerContext(), value, 
				ServiceTools.createNewServiceContainerContext());
	}

	/**
	 * Builds a new entry in the default context holding a fresh service instance and a new
	 * context, marked not persistent. It is not registered here; servicesProvider.insert registers
	 * it once the viewer adds it.
	 */
	protected IServiceContainerService onServiceCreate() {
		try {
			IFactory<IService> factory = getServiceFactory();
			if (factory == null) {
				return null;
			}
			ServiceContainerService definition = (ServiceContainerService) getServiceContainerContext()
					.createServiceContainerService(); 
			definition.setPersistent(false);
			IService service = factory.createInstance(Args.create());
			definition.setService(service);
			definition.setContext(ServiceTools.createNewServiceContainerContext());
			return definition;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected Object onServiceEdit(IServiceContainerService value, boolean isNew) {
		// Cancelling the dialog for a new entry returns null, so the entry is dropped. Cancelling
		// an edit of an existing entry still returns it.
		int result = PropertiesTools.showProperties(getComponent(), value, Msg
				.getString("ServiceContainerServicesListPage.serviceProperties.title"), //$NON-NLS-1$
				true);
		if ((result == Window.CANCEL) && isNew) {
			return null;
		}
		return value;
	}

	/**
	 * Adapts the list viewer's relation calls to an IServiceContainerContext passed as source.
	 */
	private final IRelationHandler servicesProvider = new RelationHandlerAdapter() {
		public Object[] get(Object source) {
			IServiceContainerContext serviceContainerContext = ((IServiceContainerContext) source);
			// Copying into a new list returns a fresh Object[], whatever array type the context
			// hands back.
			List<IServiceContainerService> match = new ArrayList<IServiceContainerService>();
			for (IServiceContainerService child : serviceContainerContext
					.getServiceContainerServices()) {
				match.add(child);
			}
			return match.toArray();
		};

		public Object insert(Object source, Object value) {
			IServiceContainerContext serviceContainerContext = (IServiceContainerContext) source;
			
			ServiceContainerService serviceContainerService = (ServiceContainerService) value;
			// Registration comes first, then the entry is marked persistent and extensions are
			// told about it; the services of a container not stored yet are stored with it.
			serviceContainerContext.registerServiceContainerService(serviceContainerService);
			serviceContainerService.setPersistent(true);
			// For a container that is not yet persistent, the extension is not called here; per
			// the comment above, its services are stored together with it.
			if (getServiceContainer().isPersistent()) {
				ServiceTools.extensionInsertServiceContainerService(value);
			}
			return value;
		};

		public Object remove(Object source, Object value) {
			IServiceContainerContext serviceContainerContext = (IServiceContainerContext) source;
			// Unregisters first, then tells the extensions of the deletion only when the container
			// is persistent.
			serviceContainerContext.unregisterServiceContainerService((IServiceContainerService) value);
			if (getServiceContainer().isPersistent()) {
				ServiceTools.extensionDeleteServiceContainerService(value);
			}
			return value;
		};
		
		@Override
		public Object update(Object source, Object oldChild, Object newChild) {
			// Leaves the context unchanged. It only notifies the extensions with oldChild and
			// returns newChild as is.
			if (getServiceContainer().isPersistent()) {
				ServiceTools.extensionUpdateServiceContainerService(oldChild);
			}
			return newChild;
		}
	};

}
