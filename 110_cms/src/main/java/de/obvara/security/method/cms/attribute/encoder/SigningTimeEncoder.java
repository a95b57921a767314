/*
 * Creates the signed signing-time attribute as a UTC time. The time is the shared time
 * environment's current instant, shifted by an optional offset in milliseconds read from the
 * signer's device. getSignatureTimeOffset walks from builder to signer to device and reads the
 * value under the key "pdfSignatureTimeOffset". It falls back to zero when any link is null or the
 * value cannot be read.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSigningTime;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.IApplication;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.date.TimeEnvironment;

import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import org.bouncycastle.asn1.ASN1UTCTime;

/**
 * Encoder for a signature attribute containing the signing-time.
 */
public class SigningTimeEncoder implements IAttributeEncoder {
  @Override
  public Attribute getAttribute(
      ICMSSignatureContainerBuilder builder,
      CMS cms,
      SignerInfo signerInfo,
      ISignatureData signatureData) {

    AttributeSigningTime result = AttributeSigningTime.FACTORY.createNew();

    // The offset is added in milliseconds: 3600000 moves the stated time one hour later, a
    // negative value moves it earlier, and 0 keeps the current instant.
    long offset = getSignatureTimeOffset(builder);
    Instant now = TimeEnvironment.get().now();
    ASN1UTCTime time = new ASN1UTCTime(Date.from(now.plusMillis(offset)));
    result.setTime(time);

    return result;
  }

  protected long getSignatureTimeOffset(ICMSSignatureContainerBuilder builder) {
    return Optional
        .ofNullable(builder)
        .map(ICMSSignatureContainerBuilder::getSigner)
        .map(IApplication::getDevice)
        .map(
            (device) -> {
              try {
                // A value of another type fails the cast and is caught like any read error;
                // returning null empties the Optional, so orElse yields 0.
                return (Long) device.getValue("pdfSignatureTimeOffset");
              } catch (Exception e) {
                // ignore
              }
              return null;
            })
        .orElse(0L);
  }

  @Override
  public boolean isToBeSigned() {
    return true;
  }

}
