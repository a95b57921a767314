package com.rentatix.instrument.help;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.SwingHelpUtilities;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * The system dealing with displaying the online help. Help sets are
 * split into several sub help sets. All these different help sets are 
 * added to the master help set. 
 */
public class HelpSystem {

	/**
	 * The ID attribute defining the URL for the help content
	 * of a help set
	 */
	public static final String EA_ID = "id";

	/**
	 * The element defining a helpset
	 */
	public static final String XE_HELPSET = "helpset";

	/**
	 * If the attribute <code>master</code> is set to true in the definition
	 * of the helpset, this helpset acts as the master help set for the 
	 * application.
	 */
	public static final String XE_HELPSET_MASTER = "master";

	/**
	 * The {@link de.obvara.claptz.IExtensionPoint} where help sets
	 * are installed.
	 */
	public static final String XP_HELPSETS = "com.rentatix.help.helpsets";

	/**
	 * A singleton instance used everywhere
	 */
	public static final HelpSystem ACTIVE = new HelpSystem();

	
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	private static final ILogger Log = PACKAGE.Log;
	
	/**
	 * Remains null until an extension marks a help set as master or the default fallback is
	 * loaded.
	 */
	private HelpSet master = null;
	
	private CSH.DisplayHelpFromSource helpEventHandler;

	/**
	 * Non-master help sets, collected so they can be sorted by title before merging.
	 */
	private List<HelpSet> helpSets = new ArrayList<HelpSet>();

	/**
	 * Add <code>helpSet</code> to the master help set, if there is one.
	 * 
	 * @param helpSet
	 */
	protected void addHelpSet(HelpSet helpSet) {
		// With no master there is nothing to merge into, so the help set is dropped.
		if (master == null)
			return;

		try {
			master.add(helpSet);
		} catch (Exception ex) {
			Log.log(Level.WARN, "HelpSet " + helpSet.getTitle() + " could not be added");
		}

	}
	
	/**
	 * Create the internal helpset objects
	 * of the given <code>file</code>. If the file 
	 * cannot be opened or the helpset cannot be initialized
	 * <code>null</code> is returned. 
	 * 
	 * @param fName
	 * @param classloader
	 * @return
	 */
	protected HelpSet createHelpSet(String fName, ClassLoader classloader) {
		if (fName == null)
			return null;

		// The ".hs" suffix is appended if missing, case-insensitively, e.g. "guide" becomes
		// "guide.hs".
		if (!fName.toLowerCase().endsWith(".hs")) {
			fName = fName + ".hs";
		}

		URL hsURL = HelpSet.findHelpSet(classloader, fName);
		if (hsURL != null) {
			try {
				return new HelpSet(null, hsURL);
			} catch (HelpSetException ex) {
				Log.log(Level.WARN, "HelpSet " + fName + " can't be created");
				return null;
			}
		} else {
			Log.log(Level.WARN, "HelpSet " + fName + " not found" );
			return null;
		}
	}

	protected void createHelpSystem() {
		SwingHelpUtilities.setContentViewerUI("com.rentatix.instrument.help.ExternalLinkContentViewerUI");

		registerExtensionHelpsets();
		
		// Assumes registerExtensionHelpsets left a master; if the default fallback failed, master
		// is null here.
		HelpBroker hb = master.createHelpBroker("default");
		// some hacking to get the help looking like the application
		((DefaultHelpBroker) hb).setHelpSet(master);
		((DefaultHelpBroker) hb).setActivationWindow(new JFrame());
		((DefaultHelpBroker) hb).setFont(Font.decode(Msg.getString("helpSystem.font")));
		
		// Index 0 puts this manager ahead of any existing ones, so its fixed help ID wins.
		CSH.addManager(0, new HelpIdManager(master));
		
		helpEventHandler = new CSH.DisplayHelpFromSource(hb);
	}

	/**
	 * get the internal help handler used to open the help browser.
	 * 
	 * @return
	 */
	synchronized protected CSH.DisplayHelpFromSource getHelpEventHandler() {
		if (helpEventHandler == null) {
			createHelpSystem();
		}
		return helpEventHandler;
	}

	/**
	 * open help system browser.
	 */	
	public void openHelp() {
		// The look and feel is changed on non-GTK platforms only; if the system look and feel
		// fails, the cross-platform one is tried before giving up.
		if (!SWTTools.IS_GTK) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Throwable e) {
				try {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				} catch (Throwable inner) {
					throw new IllegalStateException("Can not initialize UI Manager", inner);
				}
			}
		}
		// Building and showing the help runs on the AWT event thread; failures there are reported,
		// not thrown.
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				try {
					if (getHelpEventHandler() == null)
						return;
					getHelpEventHandler().actionPerformed(new ActionEvent(this, 0, ""));
				} catch (RuntimeException e) {
					Reporter.get().reportError("Error opening Help",
							"unexpected error initializing the help system", e, 0);
				}
			}
		});
	}

	private IExtensionPointHandler installHelpset = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(IExtension extension, IElement element) {			
			if (XE_HELPSET.equals(element.getName())) {
				String hsId = element.attributeValue(EA_ID, null);
				if (hsId == null) {
					log(Log, Level.SEVERE, extension, element, "help id missing", null);
					return null;
				}
				ClassLoader classLoader = HelpIdManager.class.getClassLoader();
				// Help sets are looked up through the providing extension's class loader when it
				// offers one.
				if (extension.getProvider() instanceof IClassLoaderSupport) {
					classLoader = extension.getProvider().getClassLoader();
				}
				HelpSet helpSet = createHelpSet(hsId, classLoader);
				if (helpSet == null)
					return null;
				String m = element.attributeValue(XE_HELPSET_MASTER, null);
				// A later master entry replaces an earlier one; the replaced help set is not added
				// to helpSets.
				if (m != null && Boolean.parseBoolean(m)) {
					master = helpSet;
				} else {
					// for the manual ordering later 
					helpSets.add(helpSet);
				}
				return null;
			}

			return super.basicInstallInsert(extension, element);
		}
	};


	/**
	 * Initialize the internal helpset objects for all 
	 * known instruments
	 */
	protected void registerExtensionHelpsets() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					XP_HELPSETS, installHelpset);
		} catch (InstrumentRegistryException e) {
			Log.log(Level.WARN, "error registering extension point '" + XP_HELPSETS + "'");
		}

		if (master == null) {
			String defaultHelpSetName = "defaultBase.hs";
			try {
				// fall back to the default help set as the master help set
				URL hsURL = HelpSet.findHelpSet(HelpIdManager.class.getClassLoader(), defaultHelpSetName);
				// If the default help set is not found, the URL is null and the resulting failure
				// is reported here.
				master = new HelpSet(null, hsURL);
			} catch (Exception ex) {
				Reporter.get().reportError("Error", "Can't find help", ex, 0);
				return;
			}
		}
		
		Collections.sort(helpSets, new Comparator<HelpSet>() {

			public int compare(HelpSet o1, HelpSet o2) {
				// Help sets without a title sort first.
				if (o1.getTitle() == null || o2.getTitle() == null) {
					return o1.getTitle() == null? -1: 1;
				}
				return o1.getTitle().compareTo(o2.getTitle());
			}
		});
		for ( HelpSet  nestedHelpSet : helpSets ) {
			addHelpSet(nestedHelpSet);
		}
	}
}
