// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside and is not reached here.
package de.galrovex.signme.api.v2;

import de.galrovex.signme.api.v2.gen.SignMeException;

/**
 * Access to a sign-me service account; partners log in to get a session.
 */
public interface SignMeApiV2Ext {

	ApiSession login(String partnerUser, String partnerPassword, String partnerRole) throws SignMeException;
}
