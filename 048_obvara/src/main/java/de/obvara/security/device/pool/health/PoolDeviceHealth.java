package de.obvara.security.device.pool.health;

import de.obvara.security.device.health.CommonDeviceHealth;

/**
 * Pool health snapshot; computeStatus reports DOWN for pool-specific causes before deferring to
 * the common rules.
 */
public class PoolDeviceHealth extends CommonDeviceHealth {
  private String runState;

  private int activeEntryCount;

  private int entryCount;

  private int licensedActiveEntryCount;

  private int maxActiveEntryCount;

  private int maxEntryCount;

  private int pending;

  @Override
  public String computeStatus() {
    // Die Ursache für eine down-Meldung des Pools ist:
    if (entryCount <= 0) {
      // 1. Dem Pool ist kein Gerät zugeordnet.
      return "DOWN";
    }
    // Only exactly zero counts here; a negative licensed count does not force DOWN.
    if (licensedActiveEntryCount == 0) {
      // 2. Dem Pool ist ein Gerät zugeordnet, dieses geht aufgrund Beendigung der Lizenz jedoch nicht in den aktiven Status
      return "DOWN";
    }
    // Compared with the literal on the left, so a null run state falls through instead of
    // throwing.
    if ("stopped".equals(runState)) {
      // 3. Der Pool ist im Status stopped
      return "DOWN";
    }
    // Reached only when the pool has entries, a nonzero licensed count and is not stopped.
    return super.computeStatus();
  }

  public int getActiveEntryCount() {
    return activeEntryCount;
  }

  public int getEntryCount() {
    return entryCount;
  }

  public int getLicensedActiveEntryCount() {
    return licensedActiveEntryCount;
  }

  public int getMaxActiveEntryCount() {
    return maxActiveEntryCount;
  }

  public int getMaxEntryCount() {
    return maxEntryCount;
  }

  public int getPending() {
    return pending;
  }

  public String getRunState() {
    return runState;
  }

  public void setActiveEntryCount(int activeEntries) {
    this.activeEntryCount = activeEntries;
  }

  public void setEntryCount(int entries) {
    this.entryCount = entries;
  }

  public void setLicensedActiveEntryCount(int licensedActiveEntries) {
    this.licensedActiveEntryCount = licensedActiveEntries;
  }

  public void setMaxActiveEntryCount(int maxActiveEntries) {
    this.maxActiveEntryCount = maxActiveEntries;
  }

  public void setMaxEntryCount(int maxEntries) {
    this.maxEntryCount = maxEntries;
  }

  public void setPending(int pending) {
    this.pending = pending;
  }

  public void setRunState(String runState) {
    this.runState = runState;
  }
}
