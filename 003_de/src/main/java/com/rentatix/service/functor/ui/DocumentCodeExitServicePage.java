/*
 * Edits the four code exits of a CodeExitService (init, invoke, error and destroy), each in its
 * own tab with a CodeExitViewer. createControl must run first because it assigns the viewers.
 * basicUpdateView then loads a copy of each functor, and pageCommit writes each viewer's value
 * back to the service. Subclasses narrow the page to one service type by overriding supports, and
 * they pass a fixed type to every viewer through getStaticType.
 */
package com.rentatix.service.functor.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.functor.CodeExitService;
import de.obvara.swt.viewer.codeexit.CodeExitViewer;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CodeExitHandlerRegistry;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DocumentCodeExitServicePage extends CommonPropertiesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The viewers for the four exits are assigned in createControl and read by basicUpdateView and
	 * pageCommit, which throw a NullPointerException if called before it.
	 */
	private CodeExitViewer cDestroyCodeExit;
	
	private CodeExitViewer cInitCodeExit;
	
	private CodeExitViewer cInvokeCodeExit;

	private CodeExitViewer cErrorCodeExit;

	public DocumentCodeExitServicePage() {
		super();
	}

	/**
	 * Used by the typed subclasses to pass their localized page title.
	 */
	public DocumentCodeExitServicePage(String title) {
		super(title);
	}

	@Override
	protected void basicUpdateView() {
		// The viewer gets a copy, so edits touch the service only when pageCommit writes them
		// back. When the functor is null, the viewer is cleared.
		CodeExit initFunctor = (CodeExit) myObject().getInitFunctor();
		if (initFunctor != null) {
			cInitCodeExit.setValue(initFunctor.copy());
		} else {
			cInitCodeExit.setValue(null);
		}
		// The owner is set on every call, including when the value is null, so each viewer refers
		// to the current service.
		cInitCodeExit.setCodeExitOwner(myObject());

		CodeExit invokeFunctor = (CodeExit) myObject().getInvokeFunctor();
		if (invokeFunctor != null) {
			cInvokeCodeExit.setValue(invokeFunctor.copy());
		} else {
			cInvokeCodeExit.setValue(null);
		}
		cInvokeCodeExit.setCodeExitOwner(myObject());

		CodeExit errorFunctor = (CodeExit) myObject().getErrorFunctor();
		if (errorFunctor != null) {
			cErrorCodeExit.setValue(errorFunctor.copy());
		} else {
			cErrorCodeExit.setValue(null);
		}
		cErrorCodeExit.setCodeExitOwner(myObject());

		CodeExit destroyFunctor = (CodeExit) myObject().getDestroyFunctor();
		if (destroyFunctor != null) {
			cDestroyCodeExit.setValue(destroyFunctor.copy());
		} else {
			cDestroyCodeExit.setValue(null);
		}
		cDestroyCodeExit.setCodeExitOwner(myObject());
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(panel);
		GridLayout layout = new GridLayout(1, false /* equalWidth */);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);

		// One tab per exit; the tab order built here (init, invoke, error, destroy) is the order
		// the user sees.
		TabFolder codeExitFolder = new TabFolder(panel, SWT.NONE);
		codeExitFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		Composite initCodePanel = new Composite(codeExitFolder, SWT.NONE);
		initCodePanel.setLayout(new GridLayout(1, false /* equalWidth */));
		// Each viewer receives the subclass's static type and the context's advanced-settings
		// flag, both read once at creation.
		cInitCodeExit = new CodeExitViewer(initCodePanel, SWT.NONE,
				getStaticType(), getSettingsContext()
						.isShowAdvancedSettings());
		GridData layoutInit = new GridData(SWT.FILL, SWT.FILL, true, true);
		cInitCodeExit.getControl().setLayoutData(layoutInit);
		TabItem initItem = new TabItem(codeExitFolder, SWT.NONE);
		initItem.setControl(initCodePanel);
		initItem.setText(Msg.getString("DocumentAnyCodeExitServicePage.init.label")); //$NON-NLS-1$
		initItem.setToolTipText(Msg.getString("DocumentAnyCodeExitServicePage.init.tip")); //$NON-NLS-1$

		Composite invokeCodePanel = new Composite(codeExitFolder, SWT.NONE);
		invokeCodePanel.setLayout(new GridLayout(1, false /* equalWidth */));
		cInvokeCodeExit = new CodeExitViewer(invokeCodePanel, SWT.NONE,
				getStaticType(), getSettingsContext()
						.isShowAdvancedSettings());
		GridData layoutInvoke = new GridData(SWT.FILL, SWT.FILL, true, true);
		cInvokeCodeExit.getControl().setLayoutData(layoutInvoke);
		TabItem invokeItem = new TabItem(codeExitFolder, SWT.NONE);
		invokeItem.setControl(invokeCodePanel);
		invokeItem.setText(Msg.getString("DocumentAnyCodeExitServicePage.invoke.label")); //$NON-NLS-1$
		invokeItem.setToolTipText(Msg.getString("DocumentAnyCodeExitServicePage.invoke.tip")); //$NON-NLS-1$
		// Selects the invoke tab so the page opens on it rather than on the first tab, init.
		codeExitFolder.setSelection(invokeItem);

		Composite errorCodePanel = new Composite(codeExitFolder, SWT.NONE);
		errorCodePanel.setLayout(new GridLayout(1, false /* equalWidth */));
		cErrorCodeExit = new CodeExitViewer(errorCodePanel, SWT.NONE,
				getStaticType(), getSettingsContext()
						.isShowAdvancedSettings());
		GridData layoutError = new GridData(SWT.FILL, SWT.FILL, true, true);
		cErrorCodeExit.getControl().setLayoutData(layoutError);
		TabItem errorItem = new TabItem(codeExitFolder, SWT.NONE);
		errorItem.setControl(errorCodePanel);
		errorItem.setText(Msg.getString("DocumentAnyCodeExitServicePage.error.label")); //$NON-NLS-1$
		errorItem.setToolTipText(Msg.getString("DocumentAnyCodeExitServicePage.error.tip")); //$NON-NLS-1$

		Composite destroyCodePanel = new Composite(codeExitFolder, SWT.NONE);
		destroyCodePanel.setLayout(new GridLayout(1, false /* equalWidth */));
		cDestroyCodeExit = new CodeExitViewer(destroyCodePanel, SWT.NONE,
				getStaticType(), getSettingsContext()
						.isShowAdvancedSettings());
		GridData layoutDestroy = new GridData(SWT.FILL, SWT.FILL, true, true);
		cDestroyCodeExit.getControl().setLayoutData(layoutDestroy);
		TabItem destroyItem = new TabItem(codeExitFolder, SWT.NONE);
		destroyItem.setControl(destroyCodePanel);
		destroyItem.setText(Msg.getString("DocumentAnyCodeExitServicePage.destroy.label")); //$NON-NLS-1$
		destroyItem.setToolTipText(Msg.getString("DocumentAnyCodeExitServicePage.destroy.tip")); //$NON-NLS-1$

	}

	/**
	 * Fetches the handler types from the registry and sorts the returned array in place into
	 * natural String order before returning it. For example, {"Script", "JavaScript"} becomes
	 * {"JavaScript", "Script"}.
	 */
	protected String[] getCodeExitHandlerTypes() {
		String[] types = CodeExitHandlerRegistry.get().getCodeExitHandlerTypes();
		Arrays.sort(types);
		return types;
	}

	/**
	 * Null here means no fixed type; the JavaScript and Script subclasses override this to return
	 * their own type name.
	 */
	protected String getStaticType() {
		return null;
	}

	/**
	 * Casts the page object to CodeExitService, throwing ClassCastException if the page holds any
	 * other kind of object.
	 */
	protected CodeExitService myObject() {
		return (CodeExitService) getObject();
	}

	/**
	 * Writes all four viewer values back, null values included, so clearing a viewer clears that
	 * exit on the service. The base commit runs only after all four are set.
	 */
	@Override
	protected boolean pageCommit() {
		IFunctor initCode = (IFunctor) cInitCodeExit.getValue();
		myObject().setInitFunctor(initCode);
		IFunctor invokeCode = (IFunctor) cInvokeCodeExit.getValue();
		myObject().setInvokeFunctor(invokeCode);
		IFunctor errorCode = (IFunctor) cErrorCodeExit.getValue();
		myObject().setErrorFunctor(errorCode);
		IFunctor destroyCode = (IFunctor) cDestroyCodeExit.getValue();
		myObject().setDestroyFunctor(destroyCode);
		
		return super.pageCommit();
	}
}
