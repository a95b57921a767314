/*
 * Property page that shows and edits the init parameters of an object as a string map.
 * createControl builds the map viewer, so it must run before the view is updated. basicUpdateView
 * loads a sorted copy of the parameters into the viewer, and pageCommit writes the viewer's map
 * back before the inherited commit.
 */
package com.rentatix.service.common.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.container.IInitParameterSupport;
import de.obvara.swt.viewer.common.StringMapViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class InitParameterCommonPage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private StringMapViewer cParameters;

	@Override
	protected void basicUpdateView() {
		// sorted copy of the init parameters
		TreeMap<String, Object> d = new TreeMap<String, Object>();
		// Copying into a TreeMap shows the keys in ascending order, whatever order the source map
		// uses.
		d.putAll(myObject().getInitParameters());
		cParameters.setValue(d);
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		setControl(panel);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		cParameters = new StringMapViewer(panel, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cParameters.getControl().setLayoutData(layoutData);
	}

	/**
	 * The edited object must implement IInitParameterSupport, otherwise this cast throws
	 * ClassCastException.
	 */
	protected IInitParameterSupport myObject() {
		return (IInitParameterSupport) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// The viewer's whole map is passed through a raw Map cast, so its entries are not checked
		// against any generic types here.
		myObject().setInitParameters((Map) cParameters.getValue());
		return super.pageCommit();
	}

}
