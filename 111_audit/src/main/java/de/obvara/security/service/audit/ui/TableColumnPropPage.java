/*
 * A properties page that edits one TableColumn: its name, the class of function that fills it and
 * that function's content text. basicUpdateView loads the column into a name field, a read-only
 * combo of function classes and a content field. basicUpdateModel writes them back and creates a
 * new function instance of the selected class on each call. pageCommit runs basicUpdateModel
 * itself and refuses to commit while the column has no function.
 */
package de.obvara.security.service.audit.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableColumnFunction;
import de.obvara.tools.table.TableColumnLiteralFunction;
import de.obvara.tools.table.TableColumnResolverFunction;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TableColumnPropPage extends CommonPropertiesPage<TableColumn> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cName;
	private TextViewer cContent;
	private ComboViewer cRenderer;

	/**
	 * Built lazily by getRenderers and shared by the combo and the view update.
	 */
	private Domain<Class> renderers;

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();

		String name = cName.getValue();
		// The name is written even when the field is empty.
		getObject().setName(name);
		//
		DomainItem<Class> item = (DomainItem) (((IStructuredSelection) cRenderer.getSelection()).getFirstElement());
		Class rendererClass = item == null ? null : item.getObject();
		if (rendererClass != null) {
			try {
				// A fresh instance replaces any existing function each time, so its content is set
				// from the field again.
				TableColumnFunction renderer = (TableColumnFunction) ObjectTools.createObject(rendererClass,
						TableColumnFunction.class);
				getObject().setFunction(renderer);
				renderer.setContent(cContent.getValue());
			} catch (ObjectCreationException e) {
				TableColumnFunction renderer = new TableColumnLiteralFunction();
				getObject().setFunction(renderer);
				renderer.setContent(cContent.getValue());
			}
		}
		return result;
	}

	protected void basicUpdateView() {
		String name = getObject().getName();
		// A null name leaves the field as it is.
		if (name != null) {
			cName.setValue(name);
		}
		cRenderer.setInput(getRenderers());
		TableColumnFunction renderer = getObject().getFunction();
		if (renderer != null) {
			// A function class not in the list selects the default item, the resolver function.
			DomainItem<Class> item = getRenderers().findItemOrDefault(renderer.getClass());
			JFaceTools.setSelection(cRenderer, item);
			String content = renderer.getContent();
			if (content != null) {
				cContent.setValue(content);
			}
		} else {
			// Without a function the content is cleared and the combo keeps no selection.
			cContent.setValue(""); //$NON-NLS-1$
		}
	}

	protected void createControl(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(contents);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		contents.setLayout(layout);
		// row
		String label = "Name";
		Label l = new Label(contents, SWT.NONE);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		l.setLayoutData(data);
		l.setText(label);
		cName = new TextViewer(contents, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		cName.getControl().setLayoutData(data);
		// row
		label = "Typ";
		l = new Label(contents, SWT.NONE);
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		l.setLayoutData(data);
		l.setText(label);
		// READ_ONLY limits the choice to the listed function classes.
		cRenderer = new ComboViewer(contents, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cRenderer.getControl().setLayoutData(data);
		cRenderer.setContentProvider(new EnumerationContentProvider());
		cRenderer.setLabelProvider(new EnumerationLabelProvider());
		// row
		label = "Inhalt";
		l = new Label(contents, SWT.NONE);
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		l.setLayoutData(data);
		l.setText(label);
		cContent = new TextViewer(contents, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		cContent.getControl().setLayoutData(data);
	}

	protected Domain<Class> getRenderers() {
		if (renderers == null) {
			renderers = new Domain<Class>();
			// Not nullable and extendable. The resolver function is the default item, and the list
			// is sorted once both items are added.
			renderers.setNullable(false);
			renderers.setExtendable(true);
			//
			DomainItem<Class> item = renderers.createItem(TableColumnResolverFunction.class);
			item.setLabel(Msg.getString("TableColumnPropPage.renderer.variable.label")); //$NON-NLS-1$
			item.setDefault();
			//
			item = renderers.createItem(TableColumnLiteralFunction.class);
			item.setLabel(Msg.getString("TableColumnPropPage.renderer.constant.label")); //$NON-NLS-1$
			//
			renderers.sort();
		}
		return renderers;
	}

	@Override
	protected boolean pageCommit() {
		// Updating the model here lets the check below see the current selection. With nothing
		// selected and no earlier function, the commit returns false.
		basicUpdateModel();
		if (getObject().getFunction() == null) {
			return false;
		}
		return super.pageCommit();
	}
}
