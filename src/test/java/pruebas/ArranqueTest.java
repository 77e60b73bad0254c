/*
 * Exercises startup against the test portal: a language saved before launch shapes the start page,
 * choosing a language writes the configuration file, portal parameters and notifications read from
 * the page reach the controller, and console output depends on a debug flag. Tests run in
 * method-name order on one started program. As a result, consola and idioma run on the start page
 * before notificaciones and parametros connect.
 */
package pruebas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Programa.js;

import controller.Controller;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import lexNET_Escritorio.src.u440u43e.byte_;
import lexNET_Escritorio.src.u440u43e.for_;

import model.beans.BeanParametros;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Arranque, idioma (en la página de inicio, antes de conectar), parámetros del portal y notificaciones. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ArranqueTest {

    @BeforeAll
    static void arrancar() throws Exception {
        // El idioma elegido en una ejecución anterior se conserva al arrancar.
        File configuracion = byte_.getPathConfiguracion();
        configuracion.getParentFile().mkdirs();
        Files.writeString(configuracion.toPath(), "idioma=ca\n");
        Programa.arrancar();
    }

    @Test
    void idiomaElegidoSeGuardaYElMismoNoCambiaNada() throws Exception {
        // The start page text is Catalan only if the saved language was loaded.
        assertTrue(js("document.body.textContent").toString().contains("Connecta"));
        js("document.getElementById('es').click()");
        // Clicking reloads the start page, and SimpleSwingBrowser sets window.java again only once
        // the load succeeds, so both are awaited before the file is read.
        Programa.esperar("document.body.textContent.indexOf('Conectar') >= 0 && window.java != null");
        Properties guardada = new Properties();
        try (InputStream in = Files.newInputStream(byte_.getPathConfiguracion().toPath())) {
            guardada.load(in);
        }
        assertEquals("es", guardada.getProperty("idioma"));
        // With the file gone, choosing the language already in use is expected not to write it
        // again.
        Files.delete(byte_.getPathConfiguracion().toPath());
        js("document.getElementById('es').click()");
        assertFalse(byte_.getPathConfiguracion().exists());
    }

    @Test
    void parametrosDelPortalLleganAlModelo() throws Exception {
        Controller c = Programa.conectar();
        BeanParametros p = c.getParametros();
        // The expected subject is read from the page itself rather than written into the test.
        assertEquals(js("GetElementInsideContainer('LexnetAppletDiv', 'CertSubjectDN')"), p.getSubjectDN());
        assertEquals("0", p.getSerialNumber());
        assertEquals("https://" + js("location.host"), p.getHttpsUrl());
        assertEquals("0;0;0", p.getAcusesExceso());
        assertTrue(c.getCookies().matches("JSESSIONID=[\\w-]+"));
        assertFalse(p.isPoliticaFirma());
        // Without the oidPoliticaFirma param, rereading the div is expected to turn the flag on in
        // the same bean p.
        js("var d = document.getElementById('LexnetAppletDiv');"
                + "d.removeChild(d.querySelector('param[name=oidPoliticaFirma]')); java.setOIDPolicySign(d)");
        assertTrue(p.isPoliticaFirma());
        // entornoWeb gives a single space while no entorno property is set; setting it changes the
        // shared properties for the rest of the run.
        assertEquals(" ", c.entornoWeb());
        for_.getProperties().setProperty("entorno", "Pruebas");
        assertEquals("Pruebas", c.entornoWeb());
        // Only the https address passes; http and null are refused.
        assertTrue(c.protocoloAdecuado("https://127.0.0.1/"));
        assertFalse(c.protocoloAdecuado("http://127.0.0.1/"));
        assertFalse(c.protocoloAdecuado(null));
    }

    @Test
    void notificacionesLeidasDeLosParametros() throws Exception {
        Controller c = Programa.conectar();
        String leer = "java.setNMensajes(document.getElementById('NotificacionesDiv'))";
        String numero = "document.querySelector('#NotificacionesDiv param[name=numNotificaciones]')";
        // A declared count of 3 is expected to yield two entries, the second with id 1002; a
        // negative count or a missing param gives an empty list.
        js(numero + ".value = '3';" + leer);
        List<model.beans.if_> leidas = c.getParametros().getListaMensajes();
        assertEquals(2, leidas.size());
        assertEquals("1002", leidas.get(1).getIdLexnet());
        assertEquals("<cuerpo>Citacion</cuerpo>", leidas.get(0).getBodyXML());
        js(numero + ".value = '-1';" + leer);
        assertTrue(c.getParametros().getListaMensajes().isEmpty());
        js("document.getElementById('NotificacionesDiv').removeChild(" + numero + ");" + leer);
        assertTrue(c.getParametros().getListaMensajes().isEmpty());
    }

    @Test
    void consolaSoloConDebugYEntorno() throws Exception {
        Controller c = Programa.controller();
        AtomicInteger escritos = new AtomicInteger();
        // toString counts its own calls, so the counter shows whether console formatted the
        // message at all.
        Object mensaje = new Object() {
            @Override
            public String toString() {
                return "mensaje " + escritos.incrementAndGet();
            }
        };
        // With debug off nothing is written; once it is on, exactly one call formats the message.
        assertFalse(lexNET_Escritorio.src.u438u441.do_.debug);
        c.console(mensaje);
        assertEquals(0, escritos.get());
        lexNET_Escritorio.src.u438u441.do_.debug = true;
        c.console(mensaje);
        assertEquals(1, escritos.get());
        assertTrue(c.controlVersionJava());
        // Element 1 of detectUserSOJVM must name the running Java version.
        assertTrue(c.detectUserSOJVM().get(1).contains(System.getProperty("java.version")));
    }
}
