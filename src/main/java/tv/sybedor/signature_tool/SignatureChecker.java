package tv.sybedor.signature_tool;

import java.security.KeyFactory;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a SHA256withRSA signature over raw bytes with an X.509 DER public key.
 */
public class SignatureChecker {
    private static final String ALGORITHM = "SHA256withRSA";

    // security provider name, null for the default one
    private final String provider;

    public SignatureChecker(String provider) {
        this.provider = provider;
    }

    /**
     * @return false when the key or the signature is malformed or does not match the data
     * @throws NoSuchProviderException when the named provider is not installed
     */
    public boolean verifySignature(byte[] data, byte[] publicKeyDer, byte[] signature) throws NoSuchProviderException {
        try {
            KeyFactory keyFactory = provider == null ? KeyFactory.getInstance("RSA") : KeyFactory.getInstance("RSA", provider);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyDer));
            Signature verifier = provider == null ? Signature.getInstance(ALGORITHM) : Signature.getInstance(ALGORITHM, provider);
            verifier.initVerify(publicKey);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (NoSuchProviderException e) {
            throw e;
        } catch (Exception e) {
            return false;
        }
    }
}
