/*
 * Base class for card applications, holding the card product, the card connection, the
 * configuration element and the authentication prompt and PIN. Transmitter, password provider and
 * SPE flags are kept in a ConnectionState that setCardConnection creates from the connection, so
 * setCardConnection has to run before any of those getters or setters, which otherwise fail on a
 * null state. reset logs and then calls the basicReset hook; basicReset and authenticate do
 * nothing here and are left for subclasses to override.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

abstract public class AbstractCardApplication implements ICardApplication,
        IElementConfigurable {

    private static ILogger Log = PACKAGE.Log;

    private ICardProduct cardProduct;

    private ICardConnection cardConnection;

    /**
     * Replaced by the result of ConnectionState.create on every setCardConnection call, so
     * transmitter and SPE settings belong after the connection is set.
     */
    private ConnectionState connectionState;

    private IElement configuration;

    private String authenticationPrompt;

    private Secret authenticationPin;

    @Override
    public void authenticate() throws CardApplicationException {
    }

    protected void basicReset() throws CardApplicationException {
    }

    public void configure(IElement element) throws ConfigurationException {
        this.configuration = element;
    }

    protected Secret getAuthenticationPin() {
        return authenticationPin;
    }

    public String getAuthenticationPrompt() {
        return authenticationPrompt;
    }

    @Override
    final public ICard getCard() {
        // Needs a connection set first; the card is always taken from the current connection.
        return getCardConnection().getCard();
    }

    @Override
    public ICardConnection getCardConnection() {
        return cardConnection;
    }

    final public ICardInfo getCardInfo() {
        // Needs a card product set first.
        return getCardProduct().getCardInfo();
    }

    @Override
    public ICardProduct getCardProduct() {
        return cardProduct;
    }

    protected ICardTransmitter getCardTransmitter() {
        return connectionState.getCardTransmitter();
    }

    public IElement getConfiguration() {
        return configuration;
    }

    protected ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public IPasswordProvider getPasswordProvider() {
        return getConnectionState().getPasswordProvider();
    }

    @Override
    public boolean isDisableSPE() {
        return connectionState.isDisableSPE();
    }

    @Override
    public boolean isEnforceSPE() {
        return connectionState.isEnforceSPE();
    }

    @Override
    public boolean isValid() {
        return getCardConnection().isValid();
    }

    /**
     * Final so the trace logging always runs; subclasses change the reset work through basicReset.
     */
    @Override
    final public void reset() throws CardApplicationException {
        // The level check skips building the log text when tracing is off.
        if (Log.isLoggable(Level.TRACE)) {
            Log.log(Level.TRACE, this + " reset card"); //$NON-NLS-1$
        }
        basicReset();
    }

    @Override
    public void setAuthenticationPin(Secret pin) {
        this.authenticationPin = pin;
    }

    @Override
    public void setAuthenticationPrompt(String prompt) {
        this.authenticationPrompt = prompt;
    }

    public void setCardConnection(ICardConnection connection) {
        this.cardConnection = connection;
        // Any transmitter, password provider or SPE flag set before this call was stored in the
        // previous state object.
        this.connectionState = ConnectionState.create(connection);
    }

    public void setCardProduct(ICardProduct cardSystem) {
        this.cardProduct = cardSystem;
    }

    public void setCardTransmitter(ICardTransmitter transmitter) {
        connectionState.setCardTransmitter(transmitter);
    }

    @Override
    public void setDisableSPE(boolean disable) {
        connectionState.setDisableSPE(disable);
    }

    @Override
    public void setEnforceSPE(boolean enforce) {
        connectionState.setEnforceSPE(enforce);
    }

    @Override
    public void setPasswordProvider(IPasswordProvider authenticator) {
        connectionState.setPasswordProvider(authenticator);
    }

}
