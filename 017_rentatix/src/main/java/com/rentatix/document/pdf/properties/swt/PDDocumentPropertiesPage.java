package com.rentatix.document.pdf.properties.swt;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.document.pdf.properties.PDDocumentPermissionsProperties;
import com.rentatix.document.pdf.properties.PDDocumentSecurityProperties;
import com.rentatix.document.pdf.properties.PDDocumentSummaryProperties;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.presentation.PropertyPresentation;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The properties of a PDF document in the properties dialog of the desktop: its summary, security
 * and permissions, each group as a table of names and values.
 */
public class PDDocumentPropertiesPage extends CommonPropertiesPage<IDocument<PDDocument>> {

	@Override
	protected void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		PDDocument document = getObject().getImpl();
		// The groups stack top to bottom in this order: summary, security, permissions.
		createGroup(composite, PDDocumentSummaryProperties.getProperties(document));
		createGroup(composite, PDDocumentSecurityProperties.getProperties(document));
		createGroup(composite, PDDocumentPermissionsProperties.getProperties(document));
		setControl(composite);
	}

	protected void createGroup(Composite parent, PropertyPresentationGroup properties) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(properties.getLabel());
		group.setLayout(new GridLayout(1, false));
		// Every group takes extra space both ways, so the groups share the page height.
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Table table = new Table(group, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The columns get no header text, only the rows below.
		TableColumn name = new TableColumn(table, SWT.LEFT);
		TableColumn value = new TableColumn(table, SWT.LEFT);
		for (PropertyPresentation property : properties.getProperties()) {
			TableItem item = new TableItem(table, SWT.NONE);
			// Each row shows the property label and the label of its value presentation.
			item.setText(new String[] { property.getLabel(), property.getValuePresentation().getLabel() });
		}
		// Packing only after the rows exist sizes each column to its widest entry; packed earlier,
		// a column would fit an empty column.
		name.pack();
		value.pack();
	}
}
