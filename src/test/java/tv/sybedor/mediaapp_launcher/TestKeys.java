package tv.sybedor.mediaapp_launcher;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Signs test data as stubs/sign does, with the stand-in private key stubs/signing_key.pem.
 */
public class TestKeys {

    public static byte[] sign(byte[] data) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/signing_key.pem")));
        String body = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END"));
        byte[] der = Base64.getMimeDecoder().decode(body);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        signature.update(data);
        return signature.sign();
    }
}
