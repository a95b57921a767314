/*
 * Holds the scripting preferences and the execution policy for script files. install creates the
 * DeferredScriptLanguage and sets it as the current ScriptLanguage. It then restores the console
 * flag, the search path, the init path and the trusted files from preferences, and registers a
 * policy for the "file" protection domain. For execute actions the policy allows the script when
 * the insecure action is PERMIT or the file is secure, refuses it when the action is BLOCK, and
 * otherwise asks through queryExecution. The policy reaches this object through the static ACTIVE
 * instance.
 */
package com.rentatix.scripting.common;

import de.obvara.scripting.api.IConsole;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.scripting.security.FileProtectionDomain;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.scripting.security.IProtectionDomainPolicy;
import de.obvara.scripting.security.ProtectionEnvironment;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.ui.Toolkit;

import java.io.File;

import javax.annotation.PostConstruct;

public class ScriptingEnvironment implements IPreferencesSupport,
    IPreferencesSyncher {

  public static final String PREFERENCESNAME = "/com.rentatix.prefs.scripting/common";

  /**
   * Set by every constructor call to the newest instance; get returns null before any instance
   * exists.
   */
  private static ScriptingEnvironment ACTIVE;

  public static ScriptingEnvironment get() {
    return ACTIVE;
  }

  public ScriptingEnvironment() {
    ScriptingEnvironment.ACTIVE = this;
  }

  public static final String PREF_SHOWCONSOLE = "showConsole";

  public static final String PREF_SEARCHPATH = "searchpath";

  public static final String PREF_INITPATH = "initpath";

  public static final String PREF_INSECURE_SCRIPT_ACTION = "insecureScriptAction";

  public static final String PREF_TRUSTED_FILES = "trustedFiles";

  private TrustedScriptFiles trustedScriptFiles;

  private DeferredScriptLanguage language;

  /**
   * The default answer blocks every file until setScriptPermissionQuery replaces it.
   */
  private IScriptPermissionQuery scriptPermissionQuery = new IScriptPermissionQuery() {
    @Override
    public int queryExecution(File file) {
      return IScriptPermissionQuery.BLOCK_SCRIPT;
    }
  };

  protected void addTrustedFile(File file) {
    getTrustedScriptFiles().addFile(file);
    // Stores the whole trusted list right after the addition, so it survives a restart.
    preferencesStore();
  }

  public IConsole getConsole() {
    // install must have run first, because language is only assigned there.
    return language.getConsole();
  }

  /**
   * @return the insecureScriptAction
   */
  public EnumInsecureScriptActions getInsecureScriptAction() {
    // A missing or unknown preference value gives the enum's default item, ASK.
    return (EnumInsecureScriptActions) EnumInsecureScriptActions.META
        .getItemOrDefault(getPreferences().get(PREF_INSECURE_SCRIPT_ACTION));
  }

  public IPreferences getPreferences() {
    return PreferencesFactory.get().getRoot().node(PREFERENCESNAME);
  }

  protected IScriptPermissionQuery getScriptPermissionQuery() {
    return scriptPermissionQuery;
  }

  /**
   * @return Returns the trustedScriptFiles.
   */
  public TrustedScriptFiles getTrustedScriptFiles() {
    if (trustedScriptFiles == null) {
      trustedScriptFiles = new TrustedScriptFiles();
    }
    return trustedScriptFiles;
  }

  protected void initProtectionEnvironment() {
    ProtectionEnvironment.get().registerDomainPolicy("file",
        new IProtectionDomainPolicy() {

          @Override
			public boolean checkPermission(String action,
              IProtectionDomain protectionDomain) {
            // Only execute actions are checked; every other action is allowed.
            if (!"execute".equals(action)) {
              return true;
            }
            if (EnumInsecureScriptActions.PERMIT == ScriptingEnvironment.get()
                .getInsecureScriptAction()) {
              return true;
            }
            // The cast relies on this policy being registered for the "file" domain only.
            File file = ((FileProtectionDomain) protectionDomain).getFile();
            if (ScriptingEnvironment.get().isSecure(file)) {
              return true;
            }
            if (EnumInsecureScriptActions.BLOCK == ScriptingEnvironment.get()
                .getInsecureScriptAction()) {
              return false;
            }
            // Reached only when the action is neither PERMIT nor BLOCK and the file is neither
            // trusted nor under the base directory.
            return queryExecution(file);
          }

        });
  }

  @PostConstruct
  public void install() {
    language = new DeferredScriptLanguage();
    ScriptLanguage.set(language);
    preferencesRestore();
    initProtectionEnvironment();
  }

  public boolean isSecure(File file) {
    // secure, if in trusted files
    if (getTrustedScriptFiles().contains(file)) {
      return true;
    }
    // not good, lets check if allowed in basedir
    File baseDir = FileEnvironment.get().getBaseDir();
    // Normalizing removes "." and ".." first, so /base/../other is not taken for a file under
    // /base. Example: /base/sub/a.js walks up to /base/sub and then /base, which matches. A null
    // file skips the loop and returns false.
    File current = file == null ? null : file.toPath().normalize().toFile();
    while (current != null) {
      if (current.equals(baseDir)) {
        return true;
      }
      current = current.getParentFile();
    }
    // outside of scope of base dir and not trusted explicitly. Insecure...
    return false;
  }

  public void preferencesRestore() {
    IPreferences prefs = getPreferences();
    language.setShowConsole(prefs.getBoolean(PREF_SHOWCONSOLE));
    language.setSearchPath(prefs.get(PREF_SEARCHPATH));
    language.setInitPath(prefs.get(PREF_INITPATH));
    // Replaces the trusted list with the parsed preference value; the default "" gives an empty
    // list.
    trustedScriptFiles = TrustedScriptFiles
        .parseTrustedScriptFiles(PreferencesTools.getLarge(prefs,
            PREF_TRUSTED_FILES, ""));
  }

  public void preferencesStore() {
    PreferencesTools.putLarge(getPreferences(), PREF_TRUSTED_FILES,
        getTrustedScriptFiles().serializeTrustedScriptFiles());
  }

  public boolean queryExecution(File file) {
    // In silent mode the file is refused without asking.
    if (Toolkit.get().isSilent()) {
      return false;
    }
    int action = scriptPermissionQuery.queryExecution(file);
    switch (action) {
    case IScriptPermissionQuery.BLOCK_SCRIPT:
      return false;
    case IScriptPermissionQuery.EXECUTE_SCRIPT:
      break;
    case IScriptPermissionQuery.ALWAYS_EXECUTE_SCRIPT:
      // Trusts this file and persists the list, so later checks pass through isSecure.
      addTrustedFile(file);
      break;
    case IScriptPermissionQuery.ALWAYS_EXECUTE_ANY_SCRIPT:
      // Sets the preference to PERMIT, so later checks are allowed before the file is even looked
      // at.
      setExecuteAnyScript();
      break;
    }
    return true;
  }

  public void setConsole(IConsole console) {
    language.setConsole(console);
  }

  protected void setExecuteAnyScript() {
    getPreferences().put(PREF_INSECURE_SCRIPT_ACTION,
        EnumInsecureScriptActions.PERMIT.getId());
  }

  public void setScriptPermissionQuery(IScriptPermissionQuery scriptPermissionQuery) {
    this.scriptPermissionQuery = scriptPermissionQuery;
  }

}
