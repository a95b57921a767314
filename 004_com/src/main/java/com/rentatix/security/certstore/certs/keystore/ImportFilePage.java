/*
 * Wizard page where the user picks one or more certificate or keystore files and decides whether
 * they are copied. The file text field is the single source of truth: browsing writes into it,
 * readValues preloads it from the "locator" argument, validation parses it on every button update,
 * and pageCommit turns it into the "locator" argument. Several files are held as one ";"-separated
 * string. File filters come from the wizard's target importer factory, and the last folder used is
 * remembered in CertificateEnvironment.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.security.certificate.export.CertificateEnvironment;
import com.rentatix.security.certstore.certs.IFileBasedCertificateImporterFactory;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.FileDialogTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportFilePage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "ImportFile";

	private Button fileButton;

	private Text fileText;

	private Button copyButton;

	/**
	 * Fixed at construction. It switches browsing to a multi-select dialog, keeps every preloaded
	 * file instead of only the first, and commits a list of locators instead of one FileLocator.
	 */
	private final boolean supportsMultipleFiles;

	private boolean allowCopy;

	public ImportFilePage() {
		this(false);
	}

	public ImportFilePage(boolean pSupportsMultipleFiles) {
		super(PAGE_NAME);
		setTitle(Msg.getString("ImportFilePage.TitlePage"));
		supportsMultipleFiles = pSupportsMultipleFiles;
	}

	/**
	 * The dialog result replaces the text field only when the user did not cancel. The text change
	 * then fires the modify listener.
	 */
	protected void browse() {
		List<String> patterns = new ArrayList<>();
		List<String> names = new ArrayList<>();
		fillFileFilter(patterns, names);
		String result = null;
		if (isSupportsMultipleFiles()) {
			result = guiQueryFilenamesLoad(patterns.toArray(new String[patterns.size()]),
					names.toArray(new String[names.size()]));
		} else {
			result = guiQueryFilenameLoad(patterns.toArray(new String[patterns.size()]),
					names.toArray(new String[names.size()]));
		}
		if (result != null) {
			fileText.setText(result);
		}
	}

	/**
	 * Writes the checkbox state to the "copy" argument at once, not only on commit, so the
	 * argument matches the checkbox before the page is committed.
	 */
	protected void copyModeChanged() {
		getArgs().put("copy", copyButton.getSelection());
		getWizard().getContainer().updateButtons();
	}

	public void createControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NULL);
		// Three columns. The first row holds the label, the text field and the browse button; the
		// second holds an invisible placeholder and the copy checkbox, which spans two columns.
		rootComposite.setLayout(new GridLayout(3, false));
		Label fileLabel = new Label(rootComposite, SWT.NULL);
		fileLabel.setText(Msg.getString("ImportFilePage.LabelFile"));
		fileText = new Text(rootComposite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		fileText.setLayoutData(data);
		fileText.addListener(SWT.Modify, (event) -> {
			importFileChanged(fileText.getText());
			getWizard().getContainer().updateButtons();
		});

		fileButton = new Button(rootComposite, SWT.PUSH);
		fileButton.setText(Msg.getString("ImportFilePage.LabelBrowse"));
		fileButton.addListener(SWT.Selection, (event) -> browse());

		// composite as placeholder for the empty second row in grid layout
		Composite part = new Composite(rootComposite, SWT.NONE);
		GridData zeroLayoutData = new GridData();
		zeroLayoutData.heightHint = 0;
		part.setLayoutData(zeroLayoutData);

		copyButton = new Button(rootComposite, SWT.CHECK);
		copyButton.setText(Msg.getString("ImportFilePage.LabelCopy"));
		copyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				copyModeChanged();
			}
		});
		copyButton.setSelection(true);

		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		copyButton.setLayoutData(gridData);

		setControl(rootComposite);
		// readValues needs the text field to exist, because setting its text fires the modify
		// listener that updates the wizard buttons. copyModeChanged then records the checkbox
		// default of true in the arguments.
		readValues();
		copyModeChanged();
	}

	protected void fillFileFilter(List<String> pPatterns, List<String> pNames) {
		IFileExtensionSet extensionSet = myImporter().getSupportedFileExtensions();
		CommonKeystoreImporterFactory.fillFileFilter(extensionSet, pPatterns, pNames);
	}

	protected String guiQueryFilenameLoad(String[] pFilterExtensions, String[] pFilterNames) {
		String filterPath = fileText.getText();
		if (StringTools.isEmpty(filterPath)) {
			filterPath = CertificateEnvironment.get().getRecentLoadLocation();
		}
		// Selects the last filter as the default. With the keystore importer's set of eight
		// filters this is index 7, the combined "all" entry.
		int defaultExtension = pFilterExtensions.length - 1;
		String result = UITools.queryFilenameLoad(null, pFilterExtensions, pFilterNames, filterPath, defaultExtension);
		if (result != null) {
			String parentPath = new File(result).getParent();
			if (parentPath != null) {
				CertificateEnvironment.get().setRecentLoadLocation(parentPath);
			}
		}
		return result;
	}

	protected String guiQueryFilenamesLoad(String[] pFilterExtensions, String[] pFilterNames) {
		String filterPath = fileText.getText();
		if (StringTools.isEmpty(filterPath)) {
			filterPath = CertificateEnvironment.get().getRecentLoadLocation();
		}
		int defaultExtension = pFilterExtensions.length - 1;
		String[] result = FileDialogTools.queryFilenamesLoad(getShell(), null, pFilterExtensions, pFilterNames,
				filterPath, defaultExtension);
		if (result == null || result.length == 0)
			return null;
		// Only the folder of the first chosen file is remembered for the next dialog.
		String parentPath = new File(result[0]).getParent();
		if (parentPath != null) {
			CertificateEnvironment.get().setRecentLoadLocation(parentPath);
		}
		StringBuilder results = new StringBuilder();
		int count = 0;
		// Joins the names with ";" and no trailing separator: x.cer and y.pem give "x.cer;y.pem",
		// the form that pageCommit and validateImportFile split again.
		for (String fileName : result) {
			results.append(fileName);
			if (count < (result.length - 1)) {
				results.append(";");
			}
			count++;
		}
		return results.toString();
	}

	/**
	 * Hook called on every text change, before the buttons are updated; subclasses can react to
	 * the new file name.
	 */
	protected void importFileChanged(String pText) {
		// nothing to do here
	}

	public boolean isAllowCopy() {
		return allowCopy;
	}

	@Override
	public boolean isPageComplete() {
		// Before createControl the text field does not exist, so the page reports itself
		// incomplete instead of validating.
		if (!isControlCreated()) {
			return false;
		}
		return validateImportFile();
	}

	public boolean isSupportsMultipleFiles() {
		return supportsMultipleFiles;
	}

	protected IFileBasedCertificateImporterFactory myImporter() {
		return (IFileBasedCertificateImporterFactory) getWizard().getFactory().getTargetFactory();
	}

	@Override
	protected boolean pageCommit() {
		if (isSupportsMultipleFiles()) {
			try {
				// A text that cannot be parsed into locators keeps the page from committing.
				getArgs().put("locator", LocatorTools.createLocators(fileText.getText(), LocatorFactory.get()));
			} catch (IOException e) {
				return false;
			}
		} else {
			getArgs().put("locator", new FileLocator(fileText.getText()));
		}
		getArgs().put("copy", copyButton.getSelection());
		return super.pageCommit();
	}

	protected void readValues() {
		List<ILocator> locators = ArgTools.getLocators(getArgs(), "locator", ApplicationLocatorFactory.get());
		if (locators == null || locators.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (ILocator locator : locators) {
			String locatorName = locator.getFullName();
			// Entries that are not existing regular files, such as folders, are left out of the
			// preset text.
			if (!new File(locatorName).isFile()) {
				continue;
			}
			if (sb.length() > 0) {
				// Preselected names are joined with the ";" used elsewhere on this page.
				sb.append(";");
			}
			sb.append(locatorName);
			if (!isSupportsMultipleFiles()) {
				break; // use the first one if multifile is not selected
			}
		}
		fileText.setText(sb.toString());
	}

	public void setAllowCopy(boolean pAllowCopy) {
		this.allowCopy = pAllowCopy;
	}

	/**
	 * The page is complete only when the text parses into at least one locator and every locator
	 * exists and is not a directory. A parse error counts as invalid.
	 */
	protected boolean validateImportFile() {
		try {
			ILocator[] locators = LocatorTools.createLocators(fileText.getText(), ApplicationLocatorFactory.get());
			if (locators.length == 0)
				return false;
			for (ILocator locator : locators) {
				if (!locator.exists() || locator.isDirectory())
					return false;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

}
