/*
 * Signs and sends briefs and receipts with the card through the portal page, all on one session
 * connected in @BeforeAll; the a_ to e_ prefixes set the run order. adjuntarYEnviar reloads the
 * portal, writes three PDFs, queues them for the file dialog stub, attaches them, runs a hook and
 * then sends. Any change the hook makes therefore falls between attaching and sending.
 * EnvioInterrumpidoTest reuses it, and DocumentosTest reuses DOCS.
 */
package pruebas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Programa.DIALOGOS;
import static pruebas.Programa.js;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;

import lexNET_Escritorio.src.u440u43e.for_;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Firma y envío de escritos y de recibís con la tarjeta. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class FirmaTest {

    static final Path DOCS = Paths.get(System.getProperty("user.home"), "docs");

    @BeforeAll
    static void arrancar() throws Exception {
        Programa.arrancar();
        Programa.conectar();
    }

    /** Crea el principal y dos anexos, los adjunta en la página y pulsa Firmar y enviar. */
    static void adjuntarYEnviar(final Runnable antesDeEnviar) throws Exception {
        // Marked recargando so that esperarPortal waits for the reloaded page and not the old
        // listo.
        js("document.getElementById('estado').textContent = 'recargando'; location.reload()");
        Programa.esperarPortal();
        Files.createDirectories(DOCS);
        for (String nombre : new String[] {"principal.pdf", "anexo1.pdf", "anexo2.pdf"}) {
            Files.writeString(DOCS.resolve(nombre), "%PDF-1.4\n% " + nombre + "\n%%EOF\n");
            // Queued in the order the three adjuntar calls poll them: principal, then the two
            // annexes.
            DIALOGOS.ficheros.add(DOCS.resolve(nombre).toString());
        }
        js("adjuntar(0); adjuntar(1); adjuntar(1)");
        antesDeEnviar.run();
        js("enviar()");
    }

    @Test
    void a_envioFirmadoYJustificanteDelServidor() throws Exception {
        adjuntarYEnviar(() -> { });
        // Waits for the last attachment's name to appear in the receipt before reading it.
        Programa.esperar("document.getElementById('justificante').textContent.indexOf('anexo2.pdf') >= 0");
        String justificante = js("document.getElementById('justificante').textContent").toString();
        assertTrue(justificante.contains("CN=USUARIO DE PRUEBAS"), justificante);
        assertTrue(justificante.contains("anexo1.pdf"), justificante);
        // The expected line joins the name, SHA-256 and the hex digest computed here from the
        // file's bytes.
        assertTrue(justificante.contains("principal.pdf SHA-256 " + HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(DOCS.resolve("principal.pdf"))))));
    }

    @Test
    void b_ficheroAlteradoOFaltanteNoSeEnvia() throws Exception {
        // Rewriting anexo1 after it was attached must be caught before sending; deleting anexo2
        // must be reported with its full path.
        adjuntarYEnviar(() -> write(DOCS.resolve("anexo1.pdf"), "%PDF-1.4\n% cambiado\n"));
        Programa.esperarAviso("anexo1.pdf ha sido alterado");
        adjuntarYEnviar(() -> DOCS.resolve("anexo2.pdf").toFile().delete());
        Programa.esperarAviso("El fichero " + DOCS.resolve("anexo2.pdf") + " no existe.");
        // No receipt is expected after either refused send.
        assertEquals("", js("document.getElementById('justificante').textContent"));
    }

    @Test
    void c_rolQueExigePrincipalFirmado() throws Exception {
        // Setting the role before sending must bring up the unsigned-principal warning.
        adjuntarYEnviar(() -> run("java.setIdRolLogado('FCySE')"));
        Programa.esperarAviso(for_.getString("javaFX.error.FCySE.NoDocSigned"));
    }

    @Test
    void d_recibisDeLasNotificacionesLeidas() throws Exception {
        // Only text the server receives after this point is searched, by taking the substring from
        // this length.
        int antes = Programa.estadoServidor().length();
        js("recibir()");
        // Polls up to 100 times at 100 ms, about ten seconds, for the second receipt.
        for (int i = 0; i < 100 && !Programa.estadoServidor().substring(antes).contains("notificacion 1002"); i++) {
            Thread.sleep(100);
        }
        String recibidos = Programa.estadoServidor().substring(antes);
        // (?s) lets .* cross the line breaks in the server state.
        assertTrue(recibidos.matches("(?s).*Recibi de la notificacion 1001 firmada por .*CN=USUARIO DE PRUEBAS.*"), recibidos);
        assertTrue(recibidos.contains("Recibi de la notificacion 1002"), recibidos);
    }

    @Test
    void e_recibisSinDriverAvisan() throws Exception {
        String drivers = for_.getProperties().getProperty("drivers");
        // The drivers property points at a missing library for this call and is restored after the
        // warning arrives.
        for_.getProperties().setProperty("drivers", "/no/existe/libpkcs11.so");
        js("recibir()");
        Programa.esperarAviso(for_.getString("javaFX.NoDriversException.Msj"));
        for_.getProperties().setProperty("drivers", drivers);
    }

    /**
     * Wraps the checked IOException so the write can run inside a Runnable hook.
     */
    static void write(final Path fichero, final String texto) {
        try {
            Files.writeString(fichero, texto);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Does the same for js, whose checked Exception a Runnable cannot throw.
     */
    static void run(final String guion) {
        try {
            js(guion);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
