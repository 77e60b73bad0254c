/*
 * Connects through the controller with the card certificate. The a_ to d_ prefixes set the run
 * order, so the wrong PIN and the missing driver fail before b_ opens the card with 1234. Then c_
 * and d_ reuse the shared controller c and its session.
 */
package pruebas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Programa.DIALOGOS;
import static pruebas.Programa.fx;
import static pruebas.Programa.js;

import controller.Controller;
import controller.connectionSSL.ConnectionLexnet;

import java.security.KeyStore;

import lexNET_Escritorio.src.u440u43e.for_;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Conexión con el certificado de la tarjeta (el PIN erróneo antes de abrir la tarjeta con el bueno). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ConexionTest {

    private static Controller c;

    @BeforeAll
    static void arrancar() throws Exception {
        Programa.arrancar();
        c = Programa.controller();
    }

    /**
     * Runs the connection on the JavaFX thread through fx and waits for it to finish.
     */
    private static void connectionSSL(final String pin) throws Exception {
        fx(() -> {
            c.connectionSSL(3, pin.toCharArray());
            return null;
        });
    }

    @Test
    void a_pinErroneoOSinDriverAvisan() throws Exception {
        connectionSSL("0000");
        assertEquals(for_.getString("javaFX.error.ERROR_NO_CERTIFICADO"), DIALOGOS.mensajes.get(DIALOGOS.mensajes.size() - 1));
        String drivers = for_.getProperties().getProperty("drivers");
        // The drivers property points at a missing library for one attempt and is restored before
        // the reader check.
        for_.getProperties().setProperty("drivers", "/no/existe/libpkcs11.so");
        connectionSSL("1234");
        for_.getProperties().setProperty("drivers", drivers);
        // The reader text is split at its first @ only: the left part picks the javaFX.tarjeta
        // message and the right part fills its {0}.
        String[] lector = c.checkSmartCardReader().split("@", 2);
        assertEquals(for_.getString("javaFX.tarjeta." + lector[0]).replace("{0}", lector[1]),
                DIALOGOS.mensajes.get(DIALOGOS.mensajes.size() - 1));
        // Neither failed attempt may reach the portal page, which would add the estado element.
        assertTrue(js("document.getElementById('estado') == null").equals(true));
    }

    @Test
    void b_conexionConLaTarjetaPresentaSuCertificado() throws Exception {
        connectionSSL("1234");
        Programa.esperarPortal();
        assertTrue(js("document.getElementById('sujeto').textContent").toString().contains("CN=USUARIO DE PRUEBAS"));
        assertTrue(c.getSSLContext() != null);
    }

    @Test
    void c_almacenDeLaTarjeta() throws Exception {
        KeyStore almacen = c.log2lexNETWeb("1234".toCharArray());
        assertTrue(almacen.isKeyEntry("firma"));
        // A missing library is expected to give null rather than an exception.
        assertNull(c.createKeyStore("1234".toCharArray(), c, "/no/existe/libpkcs11.so"));
    }

    @Test
    void d_hayConexionYProxy() throws Exception {
        assertTrue(c.hayConexion(ConnectionLexnet.getUrlEntorno()));
        // Port 1 on the loopback address serves as a server that cannot be reached.
        assertFalse(c.hayConexion("https://127.0.0.1:1/"));
        c.getParametros().set("proxyJavaSystem", "true");
        // With proxyJavaSystem set to true, configProxy sets a JVM-wide property that stays for
        // the rest of the run.
        c.configProxy();
        assertEquals("true", System.getProperty("java.net.useSystemProxies"));
    }
}
