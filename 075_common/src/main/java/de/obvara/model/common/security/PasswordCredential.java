/*
 * Stores a password credential as a salt and a hashed password in t_credentialpassword. The row is
 * joined to its Credential row by fk_credential and marked with discriminator P.
 * setPasswordDecoded hashes a plain password with the current salt, while setPasswordEncoded takes
 * a value that is already hashed.
 */
package de.obvara.model.common.security;

import de.obvara.tools.authenticate.PasswordTools;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.PrimaryKeyJoinColumn;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_credentialpassword")
@DiscriminatorValue("P")
@PrimaryKeyJoinColumn(name = "fk_credential")
public class PasswordCredential extends Credential {

    @Column(name = "c_salt", nullable = false)
    private String salt;

    @Column(name = "c_password", nullable = false)
    private String password;

    public PasswordCredential() {
    }

    public String getPassword() {
        return password;
    }

    public String getSalt() {
        return salt;
    }

    /**
     * The salt is read at call time, so setSalt must run first. Changing the salt afterwards
     * leaves the stored hash tied to the old salt. A null password throws NullPointerException at
     * toCharArray.
     */
    public void setPasswordDecoded(String password) {
        String hash = PasswordTools.hash(getSalt(), password.toCharArray());
        setPasswordEncoded(hash);
    }

    public void setPasswordEncoded(String password) {
        if (!willChange("password", null, null)) { //$NON-NLS-1$
            return;
        }
        this.password = password;
    }

    public void setSalt(String salt) {
        if (!willChange("salt", null, null)) { //$NON-NLS-1$
            return;
        }
        this.salt = salt;
    }

}
