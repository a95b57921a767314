/*
 * A wizard page that lets the user pick the parser mode and writes the choice into the wizard's
 * argument map. createControl builds a label and a read-only combo, fills the combo from the
 * parser-mode enumeration metadata, then calls update, which selects the mode currently held in
 * the arguments. pageCommit reads the combo's selection back and stores that mode's id under the
 * importer's parser-mode key before running the inherited commit, so the importer factory later
 * sees the user's choice.
 */
package com.rentatix.pdf.exchange.xhtml;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class XHTMLImportPage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "XHTMLImportPage"; //$NON-NLS-1$

	private ComboViewer parserModeCombo;

	public XHTMLImportPage() {
	        super(PAGE_NAME);
	        setTitle(Msg.getString("XHTMLImportPage.title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
	        Composite panel = new Composite(parent, SWT.NONE);
	        GridLayout layout = new GridLayout();
	        layout.numColumns = 2;
	        SWTTools.configureLayout(layout, true);
	        panel.setLayout(layout);

	        Label parserModeLabel = new Label(panel, SWT.NONE);
	        parserModeLabel.setText(Msg.getString("XHTMLImportPage.LabelParserMode")); //$NON-NLS-1$

	        // Read-only so only listed modes can be chosen and no free text is entered; the
	        // 100-pixel width hint is needed because the cell neither grabs nor fills extra space.
	        Combo combo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
	        GridData gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
	        gridData.widthHint = 100;
	        combo.setLayoutData(gridData);

	        parserModeCombo = new ComboViewer(combo);
	        parserModeCombo.setContentProvider(new EnumerationContentProvider());
	        parserModeCombo.setLabelProvider(new EnumerationLabelProvider());
	        parserModeCombo.setInput(EnumParserMode.META);

	        setControl(panel);

	        // This has to come after the viewer is created and given its input, because update
	        // selects an element in it.
	        update();
	}

	@Override
	protected boolean pageCommit() {
	        IStructuredSelection selection = (IStructuredSelection) parserModeCombo.getSelection();
	        Object mode = selection.getFirstElement();
	        // The id string is stored rather than the item, and the importer factory turns that
	        // same key back into an enumeration item.
	        getArgs().put(XHTMLImporter.ARG_PARSERMODE, ((EnumParserMode) mode).getId());
	        return super.pageCommit();
	}

	@Override
	protected void update() {
	        super.update();
	        // The combo is resynchronised from the argument map each time the page updates, so the
	        // combo shows whatever mode the arguments hold.
	        EnumParserMode parserMode = (EnumParserMode) ArgTools.getEnumItem(getArgs(), EnumParserMode.META,
	                        XHTMLImporter.ARG_PARSERMODE);
	        parserModeCombo.setSelection(new StructuredSelection(parserMode));
	}

}
