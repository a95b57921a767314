/*
 * RevocationQueryControl for an OCSP request that appends a localized "result" row with the
 * request's result after the rows the superclass adds.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class OCSPQueryControl extends RevocationQueryControl {
  private static final IMessageBundle Msg = PACKAGE.Messages;

  public OCSPQueryControl(Composite parent, IVSOCSPRequest query) {
    super(parent, query);
  }

  /**
   * The cast holds because the constructor only accepts an IVSOCSPRequest.
   */
  @Override
  public IVSOCSPRequest getQuery() {
    return (IVSOCSPRequest) super.getQuery();
  }

  @Override
  protected void populateSet(InfoSet infoSet) {
    // The superclass rows come first, so the result row is always last.
    super.populateSet(infoSet);
    infoSet.addInfo(new Info(Msg
        .getString("OCSPQueryControl.LabelResult"), getQuery().getResult())); //$NON-NLS-1$
  }

}
