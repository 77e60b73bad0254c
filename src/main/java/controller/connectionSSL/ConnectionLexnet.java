package controller.connectionSSL;

import controller.Controller;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import lexNET_Escritorio.src.u440u43e.for_;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Conexión SSL con el portal usando el certificado del usuario.
 */
public class ConnectionLexnet {

    /** Logger usado para los registros y trazas de la aplicacion.*/
    private static final Logger LOG = LogManager.getLogger(ConnectionLexnet.class);

    /** Tiempo máximo de espera al comprobar la conexión, en milisegundos. */
    private static final int ESPERA = 5000;

    /** Tipo de conexión con el almacén de certificados de Windows. */
    public static final int SSL_SOFTWARE = 2;

    private final Controller controller;

    /** Contexto SSL creado con las claves del usuario. */
    private SSLContext sslContext;

    /** Crea la conexión del controlador.
     * @param c Controlador.
     */
    public ConnectionLexnet(final Controller c) {
        controller = c;
    }

    /** Abre el almacén de claves y lo usa para las conexiones HTTPS.
     * @param sslType 2 para el almacén de Windows (sin contraseña); otro valor, la tarjeta.
     * @param password PIN de la tarjeta.
     * @return true si se ha encontrado una clave y el contexto SSL está listo.
     * @throws lexNET_Escritorio.src.u437u430.for_ Si ningún driver configurado lee la tarjeta.
     */
    public boolean conectar(final int sslType, final char[] password) throws lexNET_Escritorio.src.u437u430.for_ {
        KeyStore almacen = null;
        if (sslType == SSL_SOFTWARE) {
            almacen = controller.initKeyStore(null, controller.getProvider(true, null));
        } else {
            boolean hayDriver = false;
            for (String driver : controller.getModel().getDrivers()) {
                Provider proveedor = controller.getProvider(false, driver);
                if (proveedor != null) {
                    hayDriver = true;
                    almacen = controller.initKeyStore(password, proveedor);
                    if (almacen != null) {
                        break;
                    }
                }
            }
            if (!hayDriver) {
                throw new lexNET_Escritorio.src.u437u430.for_("Ningún driver configurado lee la tarjeta.", null);
            }
        }
        // initKeyStore guarda el certificado de la primera clave del almacén: sin él no hay clave.
        if (almacen == null || controller.getModel().getCertificate() == null) {
            return false;
        }
        try {
            KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            claves.init(almacen, password);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(claves.getKeyManagers(), null, null);
            SSLContext.setDefault(sslContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            return true;
        } catch (GeneralSecurityException e) {
            LOG.error("No se ha podido crear el contexto SSL.", e);
            return false;
        }
    }

    /** Devuelve la dirección del portal configurada.
     * @return Dirección del portal.
     */
    public static String getUrlEntorno() {
        return for_.getProperties().getProperty("url.entorno");
    }

    /** Comprueba si el servidor de una dirección responde.
     * @param url Dirección.
     * @return true si responde.
     */
    public boolean hayConexion(final String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(ESPERA);
            con.setReadTimeout(ESPERA);
            con.setRequestMethod("HEAD");
            return con.getResponseCode() > 0;
        } catch (IOException e) {
            LOG.info("Sin conexión con " + url + ": " + e.getMessage());
            return false;
        }
    }

    /** Usa el proxy del sistema si el portal lo indica en el parámetro proxyJavaSystem.
     */
    public void configProxy() {
        String proxy = controller.getParametros().get("proxyJavaSystem");
        System.setProperty("java.net.useSystemProxies", Boolean.toString(Boolean.parseBoolean(proxy)));
        LOG.info("Proxy del sistema: " + proxy);
    }

    public SSLContext getSSLContext() {
        return sslContext;
    }
}
