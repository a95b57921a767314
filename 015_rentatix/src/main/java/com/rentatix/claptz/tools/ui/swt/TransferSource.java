/*
 * Holds parallel arrays of SWT Transfer types and their contents, growing both by one entry per
 * add.
 */
package com.rentatix.claptz.tools.ui.swt;

import org.eclipse.swt.dnd.Transfer;

public class TransferSource {
  public Transfer[] transfers = new Transfer[0];

  public Object[] contents = new Object[] {};

  public Object[] getContents() {
    return contents;
  }

  public void setContents(Object[] contents) {
    this.contents = contents;
  }

  public Transfer[] getTransfers() {
    return transfers;
  }

  public void setTransfers(Transfer[] values) {
    transfers = values;
  }

  /**
   * Each call copies both arrays one slot longer, so with two entries the new pair lands at index
   * 2 in both.
   */
  public void add(Transfer transfer, Object content) {
    Transfer[] values = transfers;
    transfers = new Transfer[values.length + 1];
    System.arraycopy(values, 0, transfers, 0, values.length);
    transfers[transfers.length - 1] = transfer;

    Object[] nv = contents;
    contents = new Object[nv.length + 1];
    System.arraycopy(nv, 0, contents, 0, nv.length);
    contents[contents.length - 1] = content;
  }
}
