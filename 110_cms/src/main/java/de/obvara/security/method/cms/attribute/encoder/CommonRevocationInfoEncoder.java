package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.cms.validation.SignerInfoValidationDataCollector;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for encoders that embed revocation data collected for the signer; subclasses only decide
 * how the collected data becomes an attribute.
 */
public abstract class CommonRevocationInfoEncoder implements IAttributeEncoder {

    private static final Logger Log = LoggerFactory.getLogger(CommonRevocationInfoEncoder.class);

    private static final IMessageBundle Msg = PACKAGE.Messages;

    private ValidationDataOptions validationDataOptions = ValidationDataOptions.SIGNER;

    private boolean failOnError = false;

    /**
     * -1 is passed unchanged to the collector as the default size limit.
     */
    private long maxSize = -1;

    private IExtendedValidationData extendedValidationData;

    protected CommonRevocationInfoEncoder() {
    }

    /**
     * Build the attribute representing the evaluated revocation info.
     *
     * @param validationData The collected validation data.
     * @return The attribute to include.
     */
    protected abstract Attribute createAttribute(IExtendedValidationData validationData) throws IOException;

    @Override
    public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
                                  SignerInfo signerInfo, ISignatureData signatureData)
            throws IOException {
        // Validation data is collected once and reused on later calls, even for a different signer
        // info or CMS; settings changed afterwards have no effect until a new encoder is used.
        if (extendedValidationData == null) {
            SignerInfoValidationDataCollector collector = new SignerInfoValidationDataCollector(
                    signerInfo, cms);
            // Options must be set before the first getAttribute call, since collection happens
            // only then.
            collector.setValidationDataOptions(getValidationDataOptions());
            collector.setFailOnError(isFailOnError());
            collector.setMaxSize(getMaxSize());
            extendedValidationData = collector.collect();
        }

        return createAttribute(extendedValidationData);
    }

    /**
     * After the {@link Attribute} has been generated through
     * {@link #getAttribute(ICMSSignatureContainerBuilder, CMS, SignerInfo, ISignatureData)} the
     * corresponding {@link IExtendedValidationData} can be obtained through this
     * method.
     *
     * @return The {@link IExtendedValidationData} which has been evaluated during
     * {@link #getAttribute(ICMSSignatureContainerBuilder, CMS, SignerInfo, ISignatureData)} or <code>null</code>
     * if not yet evaluated.
     */
    public IExtendedValidationData getExtendedValidationData() {
        return extendedValidationData;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public ValidationDataOptions getValidationDataOptions() {
        return validationDataOptions;
    }

    /**
     * @return <code>true</code> if the validation data collection should fail
     * if validation info could not be obtained. Default is
     * <code>false</code>.
     */
    public boolean isFailOnError() {
        return failOnError;
    }

    /**
     * Set the fail-on-error flag that is passed to the validation data
     * collector during {@link Attribute} creation.
     * <p>
     * The default flag for this is <code>false</code>.
     *
     * @param failOnError <code>true</code> if the validation data collection
     *                    should fail if validation info could not be obtained.
     */
    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    /**
     *
     * @param maxSize The maximum size that is passed to the validation data collector.
     */
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Set the ValidationDataOptions to control the method used to collect the
     * extended validation data. Default is {@link ValidationDataOptions#SIGNER}.
     *
     * @param validationDataOptions The ValidationDataOptions to use during the collection of the extended
     *                              validation data.
     */
    public void setValidationDataOptions(ValidationDataOptions validationDataOptions) {
        this.validationDataOptions = validationDataOptions;
    }

}
