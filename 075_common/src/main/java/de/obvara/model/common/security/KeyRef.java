/*
 * Links a certificate to a key by URI and stores the pair in table t_keyref. The certificate is a
 * required one-to-one with every cascade, so persisting, merging or removing a KeyRef does the
 * same to its certificate. Both setters assign directly, without change tracking.
 */
package de.obvara.model.common.security;

import de.obvara.jpa.common.IdObject;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_keyref")
public class KeyRef extends IdObject {

    @OneToOne(optional = false, cascade = CascadeType.ALL)
    @JoinColumn(name = "fk_certificate", nullable = false)
    private Certificate certificate;

    @Column(name = "c_keyuri", nullable = false)
    private String keyUri;

    public KeyRef() {
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public String getKeyUri() {
        return keyUri;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    public void setKeyUri(String keyUri) {
        this.keyUri = keyUri;
    }
}
