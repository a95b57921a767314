package com.rentatix.instrument.attachments;

/**
 * Persistable state holding the expanded attachment elements.
 */
public class AttachmentsState {

  /**
   * Holds the tree elements that were expanded, so they can be restored later.
   */
  private Object[] expandedElements;

  public Object[] getExpandedElements() {
    return expandedElements;
  }

  public void setExpandedElements(Object[] expandedElements) {
    this.expandedElements = expandedElements;
  }
}
