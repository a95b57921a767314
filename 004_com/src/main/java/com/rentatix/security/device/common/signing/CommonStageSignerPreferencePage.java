/*
 * Base for signer preference pages. Subclasses create only the controls they need through the
 * create* helpers, and basicUpdateView and pageCommit act only on controls that are non-null.
 * Values are stored under the "args" node of the subclass factory's preferences: "digester",
 * "signatureLabel", "includeCertificatePath" and a "preprocessors" list. When the view is updated,
 * the hash choices come from the factory's supported names and each preprocessor checkbox reflects
 * the stored args. On commit, the preprocessor entries are removed and rewritten from the
 * checkboxes.
 */
package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.processor.PreprocessorTools;

import de.obvara.security.digest.swt.HashAlgorithmSelector;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;

import java.util.Collection;
import java.util.prefs.BackingStoreException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Common elements of signer preference pages.
 *
 */
abstract public class CommonStageSignerPreferencePage extends
		CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * These four controls stay null until the matching create method is called.
	 */
	private Text textSignatureLabel;
	private Button includeCertificatePath;
	private HashAlgorithmSelector cHashAlgorithm;
	private PreprocessorControl preprocessorControl;

	public CommonStageSignerPreferencePage() {
		super();
	}

	/**
	 * @param title
	 */
	public CommonStageSignerPreferencePage(String title) {
		super(title);
	}
	
	/**
	 * @see com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage#basicUpdateView()
	 */
	protected void basicUpdateView() {
		super.basicUpdateView();

		IPreferences argsPrefs = getPreferences().node("args");
		if (cHashAlgorithm != null) {
			// The raw collection is copied into a String array, so a non-String element would
			// raise ArrayStoreException.
			Collection supportedHashAlgorithmNames = getFactory().getSupportedHashAlgorithmNames();
			String[] hashAlgorithmChoice = new String[supportedHashAlgorithmNames.size()];
			hashAlgorithmChoice = (String[]) supportedHashAlgorithmNames.toArray(hashAlgorithmChoice);
			cHashAlgorithm.setChoice(hashAlgorithmChoice);	
			// This is null when no "digester" is stored, and null is passed on to the selector as
			// is.
			String selected = getPreferredHashAlgorithmName();
			cHashAlgorithm.setSelected(selected);
		}

		if (textSignatureLabel != null) {
			String text = argsPrefs.get("signatureLabel", "");
			textSignatureLabel.setText(text);
		}

		if (includeCertificatePath != null) {
			// Reads "includeCertificatePath" first, then "includeCertificateChain", then defaults
			// to true. For example, if only includeCertificateChain=false is stored, the box is
			// unchecked; if neither key is stored, it is checked.
			boolean initialValue = argsPrefs.getBoolean(
					"includeCertificatePath",
					argsPrefs.getBoolean(
							"includeCertificateChain",
							true));
			includeCertificatePath.setSelection(initialValue);
		}

		if (preprocessorControl != null) {
			// Merges the stored args into an empty Args, so each preprocessor is checked against
			// the signing args as they would be built from preferences.
			IArgs currentSigningArgs = PreferencesTools.mergeArgs(argsPrefs, Args.create());
			for (IFactory factory : preprocessorControl.getPreprocessors()) {
					boolean preprocessorSelected = PreprocessorTools.isPreprocessorSelected(factory, currentSigningArgs);
					preprocessorControl.setSelection(factory, preprocessorSelected);
			}
		}
	}

	protected Control createHashAlgorithmSelector(Composite parent) {
		cHashAlgorithm = new HashAlgorithmSelector(parent, SWT.NONE);
		GridData gdCHashAlgorithm = new GridData(SWT.BEGINNING, SWT.NONE, true, false, 2, 1);
		cHashAlgorithm.setLayoutData(gdCHashAlgorithm);
		return cHashAlgorithm;
	}

	protected Control createIncludeCertificateChain(Composite parent) {
		includeCertificatePath = new Button(parent, SWT.CHECK);
		GridData gdIncludeCertificateChain = new GridData(SWT.BEGINNING,
				SWT.NONE, true, false, 2, 1);
		includeCertificatePath.setLayoutData(gdIncludeCertificateChain);
		String label = Msg.getString(
				"CommonDigestSignerPreferencePage.IncludeCertificateChain",
				new Object[] {});
		includeCertificatePath.setText(label);
		return includeCertificatePath;
	}

	protected Control createPreprocessors(Composite parent) {
		// Factories are looked up once, when the control is created; the checkboxes cover only
		// those found at that moment.
		IFactory[] factories = CommonStageSignerFactory.lookupPreprocessorFactories();
		this.preprocessorControl = new PreprocessorControl(parent, SWT.NONE, factories);
		this.preprocessorControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		return preprocessorControl;
	}

	protected Control createSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		return separator;
	}

	protected Control createSignatureLabel(Composite parent) {
		Label labelSignatureText = new Label(parent, SWT.NONE);
		GridData gdSignatureText = new GridData(SWT.BEGINNING, SWT.TOP,
				false, false, 2, 1);
		labelSignatureText.setLayoutData(gdSignatureText);
		labelSignatureText.setText(Msg.getString(
				"CommonDigestSignerPreferencePage.SignatureLabel",
				new Object[] {})
				+ ":");

		textSignatureLabel = new Text(parent, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.MULTI);
		GridData gdTextSignatureLabel = new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1);
		// Fixes the multi-line field at 100 pixels high, with a preferred width of 360.
		gdTextSignatureLabel.heightHint = 100;
		gdTextSignatureLabel.minimumHeight = 100;
		gdTextSignatureLabel.widthHint = 360;
		textSignatureLabel.setLayoutData(gdTextSignatureLabel);
		return textSignatureLabel;
	}

	/**
	 * The factory for this page
	 */
	abstract protected CommonStageSignerFactory getFactory();

	public String getLabel() {
		return getFactory().getLabel();
	}

	/**
	 * The object where the preferences are to be stored in.
	 *
	 * @see com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage#getPreferencesSupport()
	 */
	protected IPreferencesSupport getPreferencesSupport() {
		// The factory also acts as the preference store, so this page reads and writes the
		// factory's own preferences.
		return this.getFactory();
	}
	
	/**
	 * Returns the name of the preferred hash algorithm or null if no hash
	 * algorithm name is set.
	 * 
	 * @return The name of the preferred hash algorithm or null.
	 */
	protected String getPreferredHashAlgorithmName() {
		// Returns null when no "digester" key has been stored.
		return getPreferences().node("args").get("digester", null);
	}

	@Override
	protected boolean pageCommit() {

		IPreferences argPrefs = getPreferences().node("args");

		if (cHashAlgorithm != null) {
			setPreferredHashAlgorithmName(cHashAlgorithm.getSelected());
		}

		if (textSignatureLabel != null) {
			argPrefs.put("signatureLabel",
					textSignatureLabel.getText());
		}

		if (includeCertificatePath != null) {
			argPrefs.put("includeCertificatePath",
					includeCertificatePath.getSelection());
		}

		// remove all preprocessors
		argPrefs.setModifierString("preprocessors", null);
		// The stored preprocessor node is removed so that deselected entries do not survive the
		// rewrite. A BackingStoreException is ignored.
		try {
			argPrefs.node("preprocessors").removeNode();
		} catch (BackingStoreException ex) {
			// ok, removal of non-existing node is ok
		}
		
		// Builds args of the form "preprocessors" → list. Each checked factory becomes an
		// InstanceSpec with empty arguments, converted to Args.
		Args args = Args.create();
		Args l = Args.create();
		args.put("preprocessors", l);
		if (preprocessorControl != null) {
			for (IFactory preprocessorFactory : preprocessorControl.getPreprocessors()) {
				boolean selected = preprocessorControl.getSelection(preprocessorFactory);
				if (selected) {
					Args preprArgs = new InstanceSpec(Object.class, preprocessorFactory, Args.create()).toArgs();
					l.add(preprArgs);
				}
			}
		} 
		// Written after the old node was removed, so the stored list contains exactly the checked
		// preprocessors.
		PreferencesTools.putArgsAll(argPrefs, args);
		// For an empty list, the modifier string is set to "null"; with at least one entry, it
		// stays cleared by the earlier call.
		if (l.size() == 0) {
			// selected no preprocessors
			argPrefs.setModifierString("preprocessors", "null");
		}

		// The page's result is the base class's commit result, taken after all values have been
		// written.
		return super.pageCommit();
	}
	
	protected void setPreferredHashAlgorithmName(String name) {
		getPreferences().node("args").put("digester", name);
	}
}
