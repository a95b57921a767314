/*
 * Enumeration of attachment relationship names, one item per relationship name constant of
 * PDFileSpecification, with Unspecified marked as the default. Each item is identified by the
 * string value of its COSName.
 */
package com.rentatix.instrument.attachments;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class EnumRelationship extends EnumItem {

  public static final EnumMeta META = getMeta(EnumRelationship.class);

  public static final EnumRelationship Source = new EnumRelationship(
      PDFileSpecification.CN_Source);

  public static final EnumRelationship Data = new EnumRelationship(
      PDFileSpecification.CN_Data);

  public static final EnumRelationship Alternative = new EnumRelationship(
      PDFileSpecification.CN_Alternative);

  public static final EnumRelationship Supplement = new EnumRelationship(
      PDFileSpecification.CN_Supplement);

  public static final EnumRelationship Unspecified = new EnumRelationship(
      PDFileSpecification.CN_Unspecified);

  static {
    // Making Unspecified the default matches the fallback that AttachmentCreator.getRelationship
    // uses when no relationship is set.
    Unspecified.setDefault();
  }

  public EnumRelationship(COSName relationship) {
    super(relationship.stringValue());
  }

}
