package controller.sign;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;

/** Certificado con el que se puede firmar: alias, clave privada, cadena y proveedor de la tarjeta.
 */
public class SignerUnity {

    private final String alias;
    private final PrivateKey clave;
    private final X509Certificate[] cadena;
    private final Provider proveedor;

    /** Crea el certificado de firma.
     * @param alias Alias en el almacén.
     * @param clave Clave privada.
     * @param cadena Cadena de certificados, el del firmante primero.
     * @param proveedor Proveedor que firma con la clave.
     */
    public SignerUnity(final String alias, final PrivateKey clave, final X509Certificate[] cadena,
            final Provider proveedor) {
        this.alias = alias;
        this.clave = clave;
        this.cadena = cadena;
        this.proveedor = proveedor;
    }

    public PrivateKey getClave() {
        return clave;
    }

    public X509Certificate[] getCadena() {
        return cadena;
    }

    public Provider getProveedor() {
        return proveedor;
    }

    /** Texto que se muestra al elegir el certificado. */
    @Override
    public String toString() {
        return alias + " - " + cadena[0].getSubjectX500Principal().getName();
    }
}
