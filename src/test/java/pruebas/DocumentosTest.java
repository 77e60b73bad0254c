/*
 * Covers opening local and server documents, downloads into a fixed folder under the user's home,
 * drafts, the incident attachment and default folders. Tests run in no set order, so each one that
 * needs attachments first calls adjuntar, which reloads the portal and attaches fresh files from
 * FirmaTest.DOCS. The file dialog stub in Programa.DIALOGOS answers from a queue, and the error
 * cases check its last message.
 */
package pruebas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Programa.DIALOGOS;
import static pruebas.Programa.fx;
import static pruebas.Programa.js;

import controller.Controller;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lexNET_Escritorio.src.u440u43e.for_;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Documentos, descargas, borradores y adjunto de incidencia. */
class DocumentosTest {

    /**
     * Downloads are expected here; tests read them back by name or by suffix.
     */
    static final Path DESCARGAS = Paths.get(System.getProperty("user.home"), "Documents", "LexNET-Descargas");

    private static Controller c;

    @BeforeAll
    static void arrancar() throws Exception {
        Programa.arrancar();
        c = Programa.conectar();
    }

    /** Adjunta el principal y un anexo nuevos en la página recién cargada. */
    static void adjuntar() throws Exception {
        // estado is set to recargando first so that esperarPortal cannot pass on the old page's
        // listo and must wait for the reloaded page.
        js("document.getElementById('estado').textContent = 'recargando'; location.reload()");
        Programa.esperarPortal();
        Files.createDirectories(FirmaTest.DOCS);
        for (String nombre : new String[] {"principal.pdf", "anexo1.pdf"}) {
            // Each file embeds its own name, so the files and their hashes differ.
            Files.writeString(FirmaTest.DOCS.resolve(nombre), "%PDF-1.4\n% " + nombre + "\n%%EOF\n");
            // elegirFichero polls this queue, so paths must be queued in the order of the adjuntar
            // calls: principal for adjuntar(0), the annex for adjuntar(1).
            DIALOGOS.ficheros.add(FirmaTest.DOCS.resolve(nombre).toString());
        }
        js("adjuntar(0); adjuntar(1)");
    }

    static List<String> entradas(final Path zip) throws Exception {
        List<String> nombres = new ArrayList<String>();
        // Entry names come back in the order they are stored in the zip.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                nombres.add(e.getName());
            }
        }
        return nombres;
    }

    static Path descargado(final String sufijo) throws Exception {
        // Files.list keeps the folder open until closed; the first name with the suffix is
        // returned, and finding none fails the test.
        try (var ficheros = Files.list(DESCARGAS)) {
            return ficheros.filter(f -> f.toString().endsWith(sufijo)).findFirst().orElseThrow();
        }
    }

    @Test
    void abrirDocumentosLocalesYDelServidor() throws Exception {
        adjuntar();
        String principal = FirmaTest.DOCS.resolve("principal.pdf").toString();
        // The controller's SHA hash of the principal must match the one the page kept when
        // attaching.
        assertEquals(c.calcularHash(principal, "SHA"), js("principal.hash"));
        js("document.querySelector('.tablaAdjuntos a').click()");
        assertEquals("true", js("document.getElementById('abierto').textContent"));
        // abrirDocumento takes a Base64 path; for a missing file it returns the decoded path, here
        // /no/existe.pdf.
        String falta = Base64.getEncoder().encodeToString("/no/existe.pdf".getBytes());
        assertEquals("/no/existe.pdf", fx(() -> c.abrirDocumento(falta, "0")));
        File exceso = new File(System.getProperty("java.io.tmpdir"), "exceso-cabida.pdf");
        // Deleting first makes the read prove that the click wrote the file.
        exceso.delete();
        js("document.getElementById('exceso').click()");
        assertTrue(Files.readString(exceso.toPath()).contains("exceso de cabida"));
        // El puente de la página solo alcanza el primer método público de cada nombre, y su orden cambia en cada arranque.
        assertEquals(1, Arrays.stream(Controller.class.getMethods()).filter(m -> m.getName().equals("abrirDocumento")).count());
        c.launchUrl(principal);
        // Only the missing file is expected to leave an error message.
        c.launchUrl("/no/existe.pdf");
        assertTrue(DIALOGOS.mensajes.get(DIALOGOS.mensajes.size() - 1).startsWith("Se ha producido un error"));
    }

    @Test
    void descargasLleganALaCarpetaConSuContenido() throws Exception {
        adjuntar();
        // Each button writes one file into DESCARGAS.
        for (String boton : new String[] {"descargarJustificante", "listado", "descargarDetalle", "imprimirDetalle"}) {
            js("document.getElementById('" + boton + "').click()");
        }
        assertTrue(Files.readString(DESCARGAS.resolve("justificante.pdf")).startsWith("%PDF"));
        assertTrue(Files.readString(DESCARGAS.resolve("listado.xls")).contains("1001\tCitacion"));
        // The detail download is a zip ending in _1001_notificacion.zip that holds one PDF.
        assertEquals(List.of("notificacion-1001.pdf"), entradas(descargado("_1001_notificacion.zip")));
        assertTrue(Files.readString(DESCARGAS.resolve("1001impresion.pdf")).contains("notificaciones 1001"));
        // Ticking boxes 0 and 2 selects 1001 and 1003; the zip holds both, and afterwards 1003 is
        // shown as read.
        js("document.getElementsByName('msj')[0].checked = true; document.getElementsByName('msj')[2].checked = true;"
                + "document.getElementById('descargarSeleccion').click()");
        assertEquals(List.of("notificacion-1001.pdf", "notificacion-1003.pdf"), entradas(descargado("_1003_notificaciones.zip")));
        assertEquals("leída", js("document.getElementById('leido-1003').textContent"));
        js("document.getElementsByName('msj')[0].checked = false; document.getElementsByName('msj')[2].checked = false;"
                + "document.getElementById('descargarSeleccion').click()");
        // With no box ticked, the download is expected to be refused with the no-selection
        // message.
        assertEquals(for_.getString("javaFX.error.ERROR_NO_MENSAJE_SELEC"), DIALOGOS.mensajes.get(DIALOGOS.mensajes.size() - 1));
        js("document.getElementById('excel').click()");
        js("document.getElementById('pagina2').click()");
        // resultado.xls is expected after the page 2 click, holding the tab-separated row 2, 1002,
        // Sentencia.
        assertTrue(Files.readString(DESCARGAS.resolve("resultado.xls")).contains("2\t1002\tSentencia"));
    }

    @Test
    void borradoresSeGuardanYSeBorran() throws Exception {
        adjuntar();
        File carpeta = new File(c.getCarpetaBorradoresAsString());
        // The folder contents before saving let the new draft be found by difference.
        List<String> antes = List.of(carpeta.list());
        // GUARDADOS is cleared so it holds only this draft's copies, which Programa's
        // guardarFichero override records.
        Programa.GUARDADOS.clear();
        js("java.crearBorrador()");
        Programa.esperar("document.body.textContent.indexOf('Borrador guardado') >= 0");
        String borrador = List.of(carpeta.list()).stream().filter(b -> !antes.contains(b)).findFirst().orElseThrow();
        // The names are sorted because File.list gives no defined order.
        assertEquals(List.of("anexo1.pdf", "principal.pdf"), List.of(new File(carpeta, borrador).list()).stream().sorted().toList());
        // Copies are expected principal first, then the annex.
        assertEquals(List.of(FirmaTest.DOCS.resolve("principal.pdf").toString(), FirmaTest.DOCS.resolve("anexo1.pdf").toString()),
                Programa.GUARDADOS);
        js("java.cargaCarpetaBorrador()");
        assertEquals(carpeta.getPath(), js("document.getElementById('borradores').textContent"));
        File fuera = new File(carpeta.getParentFile(), "fuera");
        fuera.mkdirs();
        // A name leading out of the drafts folder is expected to leave the sibling folder in
        // place.
        c.borrarBorrador("../fuera");
        assertTrue(fuera.isDirectory());
        c.borrarBorrador(borrador);
        assertFalse(new File(carpeta, borrador).exists());
        // Deleting the same draft again must report folderfail followed by the draft's full path.
        c.borrarBorrador(borrador);
        assertEquals(for_.getString("javaFX.borradores.folderfail") + new File(carpeta, borrador).getPath(),
                DIALOGOS.mensajes.get(DIALOGOS.mensajes.size() - 1));
    }

    @Test
    void adjuntoDeIncidenciaConInformacionYCaptura() throws Exception {
        Path zip = Paths.get(System.getProperty("user.home"), "incidencia.zip");
        // The destination path goes into the page field before incidencia reads it.
        js("document.getElementById('destinoIncidencia').value = '" + zip + "'; incidencia()");
        fx(() -> null); // el adjunto se crea en una tarea que la llamada deja en la cola de JavaFX
        // The zip must hold exactly the information text and a screenshot, in that order.
        assertEquals(List.of("InformacionGeneral.txt", "captura.png"), entradas(zip));
        assertTrue(Files.readString(Paths.get(c.getModel().getRutaInformacion(), "InformacionGeneral.txt"))
                .contains("Sin suplantación"));
    }

    @Test
    void carpetasPorDefectoEIconoDelChip() throws Exception {
        c.defaultFolders();
        assertTrue(DESCARGAS.toFile().isDirectory() && new File(c.getModel().getRutaInformacion()).isDirectory());
        assertTrue(c.getIconoChip().startsWith("data:image/png;base64,"));
        // The chip icon must differ between the Windows, macOS and Linux system names.
        assertNotEquals(c.getModel().getIconoChip("windows 10"), c.getModel().getIconoChip("mac os x"));
        assertNotEquals(c.getModel().getIconoChip("linux"), c.getModel().getIconoChip("mac os x"));
    }
}
