/*
 * Wizard dialog opened by CommonWizard.basicRun. Its shell gets the shared SWT configuration and a
 * GridLayout with no margins and no vertical spacing.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

public class CommonWizardDialog extends ExtendedWizardDialog {

    public CommonWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    /**
     * Does not call super.configureShell, so only SWTTools.configureShell and this layout apply.
     */
    @Override
    protected void configureShell(Shell newShell) {
        SWTTools.configureShell(newShell);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        newShell.setLayout(layout);
    }

}
