/*
 * Remembers the last load and save locations for attachments under one shared context key, using
 * the process-wide locator usage registry. The single instance is reached through get(). Reads
 * fall back to the file environment's base directory when nothing is recorded for the use case.
 */
package com.rentatix.instrument.attachments;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorUsage;

public class AttachmentEnvironment {

  private static final AttachmentEnvironment INSTANCE = new AttachmentEnvironment();

  /**
   * Context under which the last locators are stored, which keeps them apart from recent locations
   * stored under other contexts.
   */
  public static final String LOCATOR_RECENTCONTEXT = "com.rentatix.instrument.attachments"; //$NON-NLS-1$

  public static AttachmentEnvironment get() {
    return INSTANCE;
  }

  protected AttachmentEnvironment() {
    super();
  }

  public String getRecentLoadLocation() {
    return getRecentLocation("load"); //$NON-NLS-1$
  }

  /**
   * @param usecase
   */
  public String getRecentLocation(String usecase) {
    // For example, before any save, getRecentSaveLocation returns the base directory's absolute
    // path.
    String lastLoadLocator = LocatorUsage.get().getLastLocator(usecase,
        LOCATOR_RECENTCONTEXT);
    if (lastLoadLocator == null) {
      lastLoadLocator = FileEnvironment.get().getBaseDir().getAbsolutePath();
    }
    return lastLoadLocator;
  }

  public String getRecentSaveLocation() {
    return getRecentLocation("save"); //$NON-NLS-1$
  }

  public void setRecentLoadLocation(String value) {
    setRecentLocation("load", value); //$NON-NLS-1$
  }

  public void setRecentLocation(String usecase, ILocator value) {
    LocatorUsage.get().setLastLocator(usecase, LOCATOR_RECENTCONTEXT, value);
  }

  public void setRecentLocation(String usecase, String value) {
    // String paths are wrapped as file locators before they are stored.
    setRecentLocation(usecase, new FileLocator(value));
  }

  public void setRecentSaveLocation(String value) {
    setRecentLocation("save", value); //$NON-NLS-1$
  }

}
