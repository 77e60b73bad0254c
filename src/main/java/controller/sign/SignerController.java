package controller.sign;

import contenedor.ficherocades.FicheroCAdES;

import controller.Controller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lexNET_Escritorio.src.u440u43e.for_;

import model.beans.BeanParametros;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import services.TransferService;

/** Firma de los envíos y de los recibís con el certificado elegido.
 */
public class SignerController {

    /** Logger usado para los registros y trazas de la aplicacion.*/
    private static final Logger LOG = LogManager.getLogger(SignerController.class);

    /** Rol logado que exige un documento principal firmado (Profesional FCySE). */
    private static final String ROL_FCYSE = "FCySE";

    /** Certificado elegido para firmar. */
    private static SignerUnity certificado;

    /** Último envío firmado. */
    private static FicheroCAdES ficheroFirmado;

    private final Controller controller;

    /** Crea el firmante del controlador.
     * @param c Controlador.
     */
    public SignerController(final Controller c) {
        controller = c;
    }

    public static void setCertificado(final SignerUnity c) {
        certificado = c;
    }

    public static void setFicheroFirmado(final FicheroCAdES f) {
        ficheroFirmado = f;
    }

    /** Abre la tarjeta (pide el PIN) y devuelve sus certificados con clave privada.
     * @return Certificados; vacío si ningún driver abre la tarjeta.
     */
    public List<SignerUnity> getCertificates() {
        List<SignerUnity> lista = new ArrayList<SignerUnity>();
        KeyStore almacen = controller.createKeyStore2SignProcess(controller, controller.getModel().getDrivers());
        if (almacen != null) {
            try {
                for (String alias : Collections.list(almacen.aliases())) {
                    if (almacen.isKeyEntry(alias)) {
                        Certificate[] cadena = almacen.getCertificateChain(alias);
                        lista.add(new SignerUnity(alias, (PrivateKey) almacen.getKey(alias, null),
                                Arrays.copyOf(cadena, cadena.length, X509Certificate[].class), almacen.getProvider()));
                    }
                }
            } catch (Exception e) {
                LOG.error("Error leyendo los certificados de la tarjeta.", e);
            }
        }
        return lista;
    }

    /** Firma el envío del modelo (mensaje XML, documento principal y anexos) en CAdES-BES.
     * @return Envío firmado, o null si no hay certificado elegido.
     * @throws lexNET_Escritorio.src.u431u43bu443.if_ Si el rol exige el principal firmado y no lo está.
     * @throws Exception Si no se pueden leer los documentos o firmar.
     */
    public FicheroCAdES firmar() throws lexNET_Escritorio.src.u431u43bu443.if_, Exception {
        if (certificado == null) {
            return null;
        }
        BeanParametros p = controller.getParametros();
        Map<String, byte[]> entradas = new LinkedHashMap<String, byte[]>();
        entradas.put("mensaje.xml", p.get("strXML").getBytes(StandardCharsets.UTF_8));
        File principal = new File(p.get("pathDocPrincipal"));
        byte[] datos = Files.readAllBytes(principal.toPath());
        if (ROL_FCYSE.equals(p.get("idRolLogado"))
                && !new String(datos, StandardCharsets.ISO_8859_1).contains("/ByteRange")) {
            throw new lexNET_Escritorio.src.u431u43bu443.if_("El documento principal no está firmado: " + principal, null);
        }
        entradas.put(principal.getName(), datos);
        for (String anexo : p.get("pathDocAnexos").split(";")) {
            if (!anexo.isEmpty()) {
                entradas.put(new File(anexo).getName(), Files.readAllBytes(new File(anexo).toPath()));
            }
        }
        ficheroFirmado = new FicheroCAdES(entradas, certificado);
        return ficheroFirmado;
    }

    /** Firma y envía el recibí de cada notificación leída, o de la única fijada si no se leyó ninguna.
     * @param c Controlador.
     * @throws lexNET_Escritorio.src.u431u43bu443.do_ Si no hay certificado: ningún driver abrió una tarjeta.
     * @throws Exception Si falla la firma o el envío.
     */
    public void recibir(final Controller c) throws lexNET_Escritorio.src.u431u43bu443.do_, Exception {
        if (certificado == null) {
            throw new lexNET_Escritorio.src.u431u43bu443.do_("Ningún driver abre una tarjeta.", null);
        }
        BeanParametros p = c.getParametros();
        List<model.beans.if_> mensajes = p.getListaMensajes();
        if (mensajes.isEmpty()) {
            model.beans.if_ unico = new model.beans.if_();
            unico.setStrXML(p.get("strXML"));
            unico.setBodyXML(p.get("bodyXML"));
            mensajes = Collections.singletonList(unico);
        }
        Properties props = (Properties) for_.getDefaultProperties().clone();
        props.setProperty("https.url", p.getHttpsUrl());
        props.setProperty("https.url.contextroot", p.getContextRoot());
        props.setProperty("https.postSize", p.getPostSize());
        props.setProperty("cookie.jsessionid", p.getCookies().split("=")[1]);
        TransferService transfer = new lexNET_Escritorio.src.u43au430u442u44c.for_(for_.getProperties(), props, p);
        for (model.beans.if_ mensaje : mensajes) {
            Map<String, byte[]> entradas = new LinkedHashMap<String, byte[]>();
            entradas.put("recibi.xml", String.valueOf(mensaje.getStrXML()).getBytes(StandardCharsets.UTF_8));
            entradas.put("cuerpo.xml", String.valueOf(mensaje.getBodyXML()).getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream salida = new ByteArrayOutputStream();
            new FicheroCAdES(entradas, certificado).escribir(salida);
            String id = mensaje.getIdLexnet() == null ? "" : mensaje.getIdLexnet();
            LOG.info("Recibí " + id + ": " + transfer.enviar(salida.toByteArray(), "2", id, true).getResponse());
        }
    }
}
