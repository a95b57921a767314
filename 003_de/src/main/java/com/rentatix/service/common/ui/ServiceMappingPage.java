/*
 * Edits a ServiceContainerService's path and base directory, and rejects a path that overlaps
 * another service's path in the same context. Both fields exist only when the settings context
 * shows advanced settings, so the update methods skip any field that is null or disposed.
 * pageCommit calls validate first. A collision throws, is reported, and refuses the commit; only a
 * clean check updates the model. Two paths overlap when, after canonicalizePath, one path's
 * segments equal the other's or form its leading part.
 */
package com.rentatix.service.common.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.ServiceContainerException;
import de.obvara.service.container.ServiceContainerService;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ServiceMappingPage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cPath;
	private TextViewer cBaseDir;

	public ServiceMappingPage() {
		super(Msg.getString("ServiceMappingPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// The null check covers pages built without advanced settings. The disposed check avoids
		// touching widgets that are already gone.
		if (cPath != null && ! cPath.getControl().isDisposed() ) {
			String path = cPath.stringValue();
			myObject().setPath(path);
		}
		if (cBaseDir != null && ! cBaseDir.getControl().isDisposed() ) {
			String baseDir = cBaseDir.stringValue();
			myObject().setBaseDirName(baseDir);
		}

		return result;
	}

	@Override
	protected void basicUpdateView() {
		if (cPath != null && ! cPath.getControl().isDisposed() ) {
			cPath.setValue(myObject().getPath());
		}
		if (cBaseDir != null && ! cBaseDir.getControl().isDisposed() ) {
			cBaseDir.setValue(myObject().getBaseDirName());
		}
	}

	/**
	 * Adds a leading slash and drops one trailing slash. Examples: "api/" becomes "/api", and both
	 * "/" and "" become "". A null path throws NullPointerException.
	 */
	protected String canonicalizePath(String path) { 
		// leading /
		if (!path.startsWith("/")) { //$NON-NLS-1$
			path = "/" + path; //$NON-NLS-1$
		}
		// trailing /
		if (path.endsWith("/")) { //$NON-NLS-1$
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	
	/**
	 * Example: "/api" and "/api/v1" split to ["", "api"] and ["", "api", "v1"]; the shorter is
	 * found at index 0, so they collide. "/api" and "/apix" differ in a segment, so they do not
	 * collide. The root path "" splits to [""], which every "/x" starts with, so it collides with
	 * every path.
	 */
	protected boolean checkCollision(String path1, String path2) {
		String canonicPath1 = canonicalizePath(path1);
		String canonicPath2 = canonicalizePath(path2);
		
		String[] p1Array = canonicPath1.split("/"); //$NON-NLS-1$
		String[] p2Array = canonicPath2.split("/"); //$NON-NLS-1$
		
		// Paths with the same number of segments collide only when they are identical.
		if( p1Array.length == p2Array.length ) {
			return Arrays.equals(p1Array, p2Array);
		} else if ( p1Array.length < p2Array.length ) {
			// we check if the second array starts with the first
			return findArray(p2Array, p1Array) == 0; 
		} else {
			// we check if the first array starts with the second
			return findArray(p1Array, p2Array) == 0; 
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		GridData gdComposite = new GridData(GridData.FILL_BOTH);
		gdComposite.widthHint = 500;
		composite.setLayoutData(gdComposite);

		// Without advanced settings, cPath and cBaseDir stay null and the page shows no fields.
		if (getSettingsContext().isShowAdvancedSettings()) {
			Label baseDirLabel = new Label(composite, SWT.NONE);
			baseDirLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false));
			// Whatever the variable names say, this label carries the path text and precedes
			// cPath. The next label carries the base-dir text and precedes cBaseDir.
			baseDirLabel
					.setText(Msg
							.getString("ServiceMappingPage.path.label")); //$NON-NLS-1$
			cPath = new TextViewer(composite, SWT.BORDER);
			GridData gdPath = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cPath.getControl().setLayoutData(gdPath);
			
			Label pathLabel = new Label(composite, SWT.NONE);
			pathLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			pathLabel
					.setText(Msg
							.getString("ServiceMappingPage.basedir.label")); //$NON-NLS-1$
			cBaseDir = new TextViewer(composite, SWT.BORDER);
			GridData gdBaseDir = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cBaseDir.getControl().setLayoutData(gdBaseDir);
		}
	}

	/**
	 * Returns the first index where targetArray occurs as a contiguous run in sourceArray, or -1.
	 * checkCollision only tests for 0, that is, a leading match.
	 */
	protected int findArray(String[] sourceArray, String[] targetArray) {
		return Collections.indexOfSubList(Arrays.asList(sourceArray), Arrays
				.asList(targetArray));
	}

	protected ServiceContainerService myObject() {
		return (ServiceContainerService) getObject();
	}

	@Override
	protected boolean pageCommit() {
		try {
			// validate signals a collision only by throwing; its return value is ignored.
			validate();
		} catch (Exception e) {
			Reporter.get().reportError(
					Msg
							.getString("ServiceMappingPage.ErrorTitle"), //$NON-NLS-1$
					e.getLocalizedMessage(), null, 0);
			return false;
		}
		basicUpdateModel();
		return super.pageCommit();
	}

	protected boolean validate() {
		String path = null;
		// Without the path field, the stored path is checked instead of typed input.
		if( cPath == null ) {
			path = myObject().getPath();
		} else {
			path = cPath.stringValue();
		}
		IServiceContainerService[] serviceContainerServices = myObject()
				.getServiceContainerContext().getServiceContainerServices();
		for (IServiceContainerService serviceContainerService : serviceContainerServices) {
			// The identity check skips the edited service, so its own current path never counts as
			// a collision.
			if( serviceContainerService != myObject() ) {
				if (checkCollision(serviceContainerService.getPath(), path) ) {
					throw new ServiceContainerException(
							Msg
							.getString("ServiceMappingPage.ErrServiceCollisionPath")); //$NON-NLS-1$
				}
			}
		}
		
		// Always false; a collision is reported only by the exception.
		return false;
	}
}
