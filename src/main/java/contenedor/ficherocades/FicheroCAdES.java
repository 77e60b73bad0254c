package contenedor.ficherocades;

import controller.sign.SignerUnity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** Envío firmado: firma CAdES-BES, con el contenido incluido, de un ZIP con el mensaje y los documentos.
 */
public class FicheroCAdES {

    /** Firma CMS codificada en DER. */
    private final byte[] firma;

    /** Firma las entradas con el certificado.
     * @param entradas Ficheros del ZIP, por nombre y en orden.
     * @param firmante Certificado con el que se firma.
     * @throws IOException Si no se puede crear el ZIP.
     * @throws GeneralSecurityException Si no se puede firmar.
     */
    public FicheroCAdES(final Map<String, byte[]> entradas, final SignerUnity firmante)
            throws IOException, GeneralSecurityException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream salida = new ZipOutputStream(zip)) {
            for (Map.Entry<String, byte[]> entrada : entradas.entrySet()) {
                salida.putNextEntry(new ZipEntry(entrada.getKey()));
                salida.write(entrada.getValue());
                salida.closeEntry();
            }
        }
        X509Certificate certificado = firmante.getCadena()[0];
        // El atributo signing-certificate-v2 es el que hace de la firma CMS una CAdES-BES.
        ESSCertIDv2 idCertificado = new ESSCertIDv2(
                MessageDigest.getInstance("SHA-256").digest(certificado.getEncoded()));
        AttributeTable atributos = new AttributeTable(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                new DERSet(new SigningCertificateV2(idCertificado))));
        try {
            CMSSignedDataGenerator generador = new CMSSignedDataGenerator();
            generador.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build())
                    .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(atributos))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(firmante.getProveedor())
                            .build(firmante.getClave()), certificado));
            generador.addCertificates(new JcaCertStore(Arrays.asList(firmante.getCadena())));
            firma = generador.generate(new CMSProcessableByteArray(zip.toByteArray()), true).getEncoded();
        } catch (OperatorCreationException | CMSException e) {
            throw new GeneralSecurityException("No se ha podido firmar el envío.", e);
        }
    }

    /** Escribe el envío firmado.
     * @param out Destino.
     * @throws IOException Si no se puede escribir.
     */
    public void escribir(final OutputStream out) throws IOException {
        out.write(firma);
    }
}
