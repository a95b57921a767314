/*
 * Property page that lists every entry of TSA.DIGEST_ALGORITHMS as a checkable row with its OID
 * and name, and checks the rows the TSA currently accepts. createControl builds the table and must
 * run before basicUpdateView or pageCommit, because both use the viewer. basicUpdateView copies
 * the TSA's accepted algorithm names into the check state. pageCommit copies the checked rows back
 * as the new accepted list, then lets the base class finish the commit.
 */
package de.obvara.stage.security.tsa.ui;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.tsa.ITSA;
import de.obvara.stage.security.tsa.RandomSerialNumberGenerator;
import de.obvara.stage.security.tsa.TSA;
import de.obvara.swt.control.table.TableColumnsSizeAdapter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

public class TSADigestAlgorithmPage extends CommonTSAPage<TSA> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created in createControl and null until then.
	 */
	private CheckboxTableViewer viewer;

	/**
	 * The label provider for the digest algorithm table
	 */
	private final ITableLabelProvider tableLabelProvider = new ITableLabelProvider() {

		public void addListener(ILabelProviderListener listener) {
			// nothing
		}

		public void dispose() {
			// nothing
		}

		protected String formatDate(Date date) {
			return DateFormat.getDateInstance().format(date);
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		// Rows are the algorithm name strings from TSA.DIGEST_ALGORITHMS. Column 0 holds only the
		// checkbox and gets null text, column 1 shows the OID looked up from the name, and column
		// 2 shows the name itself.
		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof String)) {
				return ""; //$NON-NLS-1$
			}
			if (columnIndex == 1) {
				return DigestAlgorithm.lookupOID((String) element);
			} else if (columnIndex == 2) {
				return (String) element;
			} else {
				return null;
			}
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			// nothing
		}
	};

	public TSADigestAlgorithmPage() {
		super(Msg.getString("TSADigestAlgorithmPage.title")); //$NON-NLS-1$
	}

	protected void basicUpdateView() {
		// check the currently accepted digest algorithms
		List acceptableHashAlgorithmNames = getTSA()
				.getAcceptableHashAlgorithmNames();
		// The viewer unchecks every row not in this array and ignores names that have no row.
		viewer.setCheckedElements(acceptableHashAlgorithmNames.toArray());
	}

	public void createControl(Composite parent) {
		Composite cc = new Composite(parent, SWT.NONE);
		setControl(cc);
		cc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		cc.setLayout(layout);
		Label msg = new Label(cc, SWT.WRAP);
		msg.setText(Msg.getString("TSADigestAlgorithmPage.Description")); //$NON-NLS-1$

		// Index 0 is blank because the first column only carries the checkbox.
		String[] clabels = new String[] {
				"", Msg.getString("TSADigestAlgorithmPage.ColumnOID"), //$NON-NLS-1$ //$NON-NLS-2$
				Msg.getString("TSADigestAlgorithmPage.ColumnName") }; //$NON-NLS-1$

		viewer = CheckboxTableViewer.newCheckList(cc, SWT.BORDER
				| SWT.FULL_SELECTION);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);

		TableColumn columnAccept = new TableColumn(viewer.getTable(), SWT.NONE);
		TableColumn columnOID = new TableColumn(viewer.getTable(), SWT.NONE);
		TableColumn columnName = new TableColumn(viewer.getTable(), SWT.NONE);
		columnAccept.setText(clabels[0]);
		columnOID.setText(clabels[1]);
		columnName.setText(clabels[2]);
		columnAccept.setWidth(35);
		columnOID.setWidth(150);
		columnName.setWidth(150);

		// relative widths follow the initial column widths 35 : 150 : 150
		TableColumnsSizeAdapter sizeAdapter = new TableColumnsSizeAdapter(
				viewer.getTable());
		// Each fraction is an initial width divided by the total of 335: 35/335 ≈ 0.1045 and
		// 150/335 ≈ 0.4478. Resizing therefore keeps the 35 : 150 : 150 ratio.
		sizeAdapter.addColumn(columnAccept, 0.1044776119402985);
		sizeAdapter.addColumn(columnOID, 0.44776119402985076);
		sizeAdapter.addColumn(columnName, 0.44776119402985076);

		viewer.setColumnProperties(new String[] { "accept", "oid", "name" }); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$

		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(tableLabelProvider);
		// ArrayContentProvider turns the array into one row per element.
		viewer.setInput(TSA.DIGEST_ALGORITHMS);

	}

	/**
	 * Return <code>true</code> if the serial number generator for the tsas is
	 * configured to be random
	 */
	protected boolean isRandomSerial() {
		return getTSA().getSerialNumberGenerator() instanceof RandomSerialNumberGenerator;
	}

	@Override
	protected boolean pageCommit() {
		// Checked elements are the name strings, so the TSA receives a modifiable list of names.
		// The TSA is updated before the base commit runs.
		Object[] elements = viewer.getCheckedElements();
		ArrayList checked = new ArrayList(Arrays.asList(elements));
		getTSA().setAcceptableHashAlgorithms(checked);
		return super.pageCommit();
	}

	@Override
	protected boolean supports(ITSA tsa) {
		return tsa instanceof TSA;
	}
}
