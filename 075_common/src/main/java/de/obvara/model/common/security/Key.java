/*
 * Persists key material in table t_key. The key bytes and the key algorithm name are required
 * columns, while the encryption algorithm name and its parameter bytes may stay null. Getters and
 * setters pass the byte arrays through as they are, with no copy and no change tracking. A caller
 * who edits an array returned here is therefore editing the entity's own state.
 */
package de.obvara.model.common.security;

import de.obvara.jpa.common.IdObject;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_key")
public class Key extends IdObject {

    @Column(name = "c_encryption_algorithm", nullable = true)
    private String encryptionAlgorithm;

    @Column(name = "c_encryption_algorithm_parameters", nullable = true)
    private byte[] encryptionAlgorithmParameters;

    @Column(name = "c_key", nullable = false)
    private byte[] key;

    @Column(name = "c_key_algorithm", nullable = false)
    private String keyAlgorithm;

    /**
     * No-argument constructor that JPA uses to build instances when it loads rows.
     */
    public Key() {
        // nothing to do
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public byte[] getEncryptionAlgorithmParameters() {
        return encryptionAlgorithmParameters;
    }

    public byte[] getKey() {
        return key;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public void setEncryptionAlgorithm(String encryption) {
        this.encryptionAlgorithm = encryption;
    }

    public void setEncryptionAlgorithmParameters(byte[] encryptionAlgorithmParameters) {
        this.encryptionAlgorithmParameters = encryptionAlgorithmParameters;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setKeyAlgorithm(String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }
}
