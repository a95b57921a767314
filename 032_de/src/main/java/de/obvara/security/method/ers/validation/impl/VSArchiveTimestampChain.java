/*
 * Holds the validation state of an archive timestamp chain: one state per archive timestamp, the
 * digest algorithm for the chain, and a hash tree renewal state. Timestamp states sit in a
 * LinkedHashMap keyed by the archive timestamp each one validates, so they are listed in the order
 * they were first added. Adding a timestamp state or setting the renewal state passes that child
 * to the inherited increaseState. The default renewal created by the getter is not passed there.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.CommonValidationState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VSArchiveTimestampChain extends CommonValidationState implements
IVSArchiveTimestampChain {

  private Map<IArchiveTimeStamp, IVSArchiveTimestamp> archiveTimestampStates;

  private String digestAlgorithm;

  private IVSHashtreeRenewal renewalState;

  public VSArchiveTimestampChain(IArchiveTimeStampChain archiveTimeStampChain) {
    super(new DefaultValidationTarget(archiveTimeStampChain));
  }

  public VSArchiveTimestampChain(IArchiveTimeStampChain archiveTimeStampChain,
      int stateType) {
    super(new DefaultValidationTarget(archiveTimeStampChain), stateType);
  }

  public VSArchiveTimestampChain(
      IVSArchiveTimestampChain archiveTimeStampChainState) {
    super(archiveTimeStampChainState);
  }

  public void addArchiveTimestampState(IVSArchiveTimestamp archiveTimestampState) {
    // The key is read from the child's own validation target, so a child whose target does not
    // wrap an IArchiveTimeStamp makes this cast throw ClassCastException.
    IArchiveTimeStamp archiveTimeStamp = (IArchiveTimeStamp) archiveTimestampState
        .getValidationTarget().getImpl();
    // A second state for an equal timestamp replaces the first but keeps the first one's place in
    // the order, while increaseState is still called for each.
    basicGetArchiveTimestampStates().put(archiveTimeStamp,
        archiveTimestampState);
    increaseState(archiveTimestampState);
  }

  protected Map<IArchiveTimeStamp, IVSArchiveTimestamp> basicGetArchiveTimestampStates() {
    // The map is created on first access so that adds and lookups share one map; a lookup before
    // anything is added returns null.
    if (archiveTimestampStates == null) {
      archiveTimestampStates = new LinkedHashMap<IArchiveTimeStamp, IVSArchiveTimestamp>();
    }
    return archiveTimestampStates;
  }

  public IVSArchiveTimestamp getArchiveTimestampState(
      IArchiveTimeStamp archiveTimeStamp) {
    return basicGetArchiveTimestampStates().get(archiveTimeStamp);
  }

  @Override
  public List<IVSArchiveTimestamp> getArchiveTimestampStates() {
    // Returns a fresh list in insertion order, so callers may change it without touching the
    // stored states.
    return new ArrayList<IVSArchiveTimestamp>(basicGetArchiveTimestampStates()
        .values());
  }

  @Override
  public String getDigestAlgorithm() {
    // Null until setDigestAlgorithm is called.
    return digestAlgorithm;
  }

  @Override
	public IVSHashtreeRenewal getRenewalState() {
    if (renewalState == null) {
      renewalState = new VSHashtreeRenewal();
    }
    return renewalState;
  }

  public void setDigestAlgorithm(String digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
  }

  public void setRenewalState(IVSHashtreeRenewal renewalState) {
    this.renewalState = renewalState;
    increaseState(renewalState);
  }

}
