/*
 * Holds the application's shared crypt state. A single active instance, returned by get, caches
 * the encryptor and decryptor factories found through Outlet and owns a preferences node with the
 * auto-save flag. The static cli methods are command entry points: each copies the call arguments,
 * gets the source document from them, runs a decryption or encryption wizard, and reports any
 * failure other than cancellation through Reporter. Factory arrays and preferences are created on
 * first access and then reused, so factories registered after the first lookup are not seen.
 * getDocumentEncryptorFactories filters the cached list by document type through supportsDocType.
 */
package com.rentatix.security.app.crypt;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.device.common.decryption.IStageDecryptor;
import com.rentatix.security.device.common.decryption.IStageEncryptor;
import com.rentatix.security.document.decryption.ui.DocumentDecryptorWizardFactory;
import com.rentatix.security.document.encryption.IDocumentEncryptor;
import com.rentatix.security.document.encryption.IDocumentEncryptorFactory;
import com.rentatix.security.document.encryption.ui.DocumentEncryptorWizardFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

public class CryptEnvironment implements IPreferencesSupport, IPreferencesSyncher {

	/**
	 * Default and key of the preference that decides whether changed documents are saved without
	 * asking before encryption.
	 */
	public static final boolean DEFAULT_AUTO_SAVE_DOCUMENTS = false;
	public static final String PREF_AUTO_SAVE_DOCUMENTS = "auto_save_document";

	private static CryptEnvironment ACTIVE = new CryptEnvironment();

	private static IMessageBundle Msg = PACKAGE.Messages;

	public static void cliPerformDecryptionSave(IFunctorCall call) {
		// Working on a copy keeps the caller's arguments unchanged while entries such as
		// createTransient are added.
		IArgs args = call.getArgs().copy();
		try {

			/*
			 * This is the source document we are decrypting. This is a temporary
			 * document, so we create the document only. At the end it will be
			 * discarded, together with all associated temporary resources
			 */
			try (IDocument document = DocumentTools.createDocumentOrCurrent(args, "document")) {
				// createDocumentOrCurrent gave no document, so the command ends without an error.
				if (document == null) {
					return;
				}
				// Only the save variant sets this to false; cliPerformDecryptionView leaves
				// whatever the caller supplied.
				args.put("createTransient", false);
				/*
				 * Now we open a decryption wizard.
				 */
				WizardTools.processWizardFactoryId(DocumentDecryptorWizardFactory.ID, args);
			}
		} catch (FunctorCancelledException e) {
			// ignore
		} catch (Exception e) {
			// Every other failure is shown to the user with its localized message, including one
			// thrown while the document is closed at the end of the try block.
			Reporter.get().reportError(
					Msg.getString("CryptEnvironment.cliPerformDecryption.ErrorTitle"),
					Msg.getString("CryptEnvironment.cliPerformDecryption.ErrorMessage", e.getLocalizedMessage()),
					e, 0);
		}
	}

	public static void cliPerformDecryptionView(IFunctorCall call) {
		IArgs args = call.getArgs().copy();
		try {

			/*
			 * This is the source document we are decrypting. This is a temporary
			 * document, so we create the document only. At the end it will be
			 * discarded, together with all associated temporary resources
			 */
			try (IDocument document = DocumentTools.createDocumentOrCurrent(args, "document")) {
				if (document == null) {
					return;
				}
				/*
				 * Now we open a decryption wizard. The decryption result
				 * contains the objects that can be used for opening the
				 * document
				 */
				IDecryptedData decryption = (IDecryptedData) WizardTools.processWizardFactoryId(
						DocumentDecryptorWizardFactory.ID, args);
				// A null result means the wizard gave no decrypted data. Otherwise the output is
				// opened by its locator through the DocumentOpenerFactory functor.
				if (decryption != null) {
					Args docOpenerArgs = Args.createNamed("locator", decryption.getLocator());
					FunctorTools.perform("DocumentOpenerFactory", docOpenerArgs);
				}
			}
		} catch (FunctorCancelledException e) {
			// ignore
		} catch (Exception e) {
			Reporter.get().reportError(
					Msg.getString("CryptEnvironment.cliPerformDecryption.ErrorTitle"),
					Msg.getString("CryptEnvironment.cliPerformDecryption.ErrorMessage", e.getLocalizedMessage()),
					e, 0);
		}
	}

	public static void cliPerformEncryptionWizard(IFunctorCall call) {
		IArgs args = call.getArgs().copy();
		// A null document is allowed here: try-with-resources skips closing it, and the wizard
		// still runs with the arguments as given.
		try (IDocument document = DocumentTools.createDocumentOrCurrent(args, "document")) {
			// The encryptorWizardFactory argument can choose another wizard;
			// DocumentEncryptorWizardFactory is used when it is absent.
			String wizardFactoryId = ArgTools.getString(args, "encryptorWizardFactory",
					DocumentEncryptorWizardFactory.ID);
			WizardTools.processWizardFactoryId(wizardFactoryId, args);
		} catch (FunctorCancelledException e) {
			// ignore
		} catch (Exception e) {
			Reporter.get().reportError(
					Msg.getString("CryptEnvironment.cliPerformEncryptionWizard.ErrorTitle"),
					Msg.getString("CryptEnvironment.cliPerformEncryptionWizard.ErrorMessage", e.getLocalizedMessage()),
					e, 0);
		}
	}

	public static CryptEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Looked up on first use and kept for the lifetime of this instance.
	 */
	private IFactory[] decryptorFactories;

	/**
	 * Holds every IDocumentEncryptor factory unfiltered; each call filters it by type into a new
	 * array.
	 */
	private IFactory[] documentEncryptorFactories;
	
	private IFactory[] encryptorFactories;

	private IPreferences preferences;

	/**
	 * Opens the node named by getPreferencesName under the preferences root and fills its DEFAULT
	 * restriction through preferencesInit before returning it.
	 */
	protected IPreferences createPreferences() {
		String nodename = getPreferencesName();
		IPreferences config = PreferencesFactory.get().getRoot().node(nodename);
		// add the application default values
		preferencesInit(config.restrict("DEFAULT"));
		return config;
	}

	public IFactory[] getDecryptorFactories() {
		if (decryptorFactories == null) {
			decryptorFactories = Outlet.get().lookupFactories(IStageDecryptor.class);
		}
		return decryptorFactories;
	}
	
	/**
	 * Each factory found for IDocumentEncryptor is cast to IDocumentEncryptorFactory without a
	 * check. Example: if three factories exist, one with no declared types and two declaring types
	 * A and B, a call for type B returns two factories.
	 */
	public IFactory[] getDocumentEncryptorFactories(IDocumentType type) {
		if (documentEncryptorFactories == null) {
			documentEncryptorFactories = Outlet.get().lookupFactories(IDocumentEncryptor.class);
		}
		List<IFactory> result = new ArrayList<>();
		for (int i = 0; i < documentEncryptorFactories.length; i++) {
			IDocumentEncryptorFactory factory = (IDocumentEncryptorFactory) documentEncryptorFactories[i];
			if(this.supportsDocType(factory,type)){
				result.add(factory);
			}
		}
		return result.toArray(new IFactory[result.size()]);
	}
	
	public IFactory[] getEncryptorFactories() {
		if (encryptorFactories == null) {
			encryptorFactories = Outlet.get().lookupFactories(IStageEncryptor.class);
		}
		return encryptorFactories;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final public IPreferences getPreferences() {
		// Because this method is final, all preference access goes through this lazy creation;
		// subclasses adjust it through createPreferences, getPreferencesName and preferencesInit.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.security.crypt";
	}

	public boolean isAutoSaveDocument() {
		// Falls back to false when the node holds no value for the key.
		return getPreferences().getBoolean(PREF_AUTO_SAVE_DOCUMENTS, DEFAULT_AUTO_SAVE_DOCUMENTS);
	}

	protected void preferencesInit(IPreferences userPreferences) {
		// Writes the application default for auto-save into the given node; subclasses can
		// override this to add or change defaults.
		userPreferences.put(PREF_AUTO_SAVE_DOCUMENTS, false);
	}

	@Override
	public void preferencesRestore() {
		// Both sync methods only make sure the preferences node exists; neither reads nor writes
		// values itself.
		getPreferences();
	}

	@Override
	public void preferencesStore() {
		getPreferences();
	}

	public void setAutoSaveDocument(boolean value) {
		// Writes to the same node that isAutoSaveDocument reads, so the next read returns this
		// value.
		getPreferences().put(PREF_AUTO_SAVE_DOCUMENTS, value);
	}
	
	/**
	 * A factory that returns null for its supported types accepts every type. Otherwise ids are
	 * compared, so different type objects with equal ids match. Example: declared ids A and B give
	 * true for B and false for C.
	 */
	protected boolean supportsDocType(IDocumentEncryptorFactory factory,IDocumentType type) {
		IDocumentType[] factorySupported =factory.getSupportedDocumentTypes();
		if(factorySupported == null){
			return true;
		}
		for (IDocumentType documentType : factorySupported) {
			if(documentType.getId().equals(type.getId())){
				return true;
			}
		}
		return false;
	}
}
