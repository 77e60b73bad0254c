package pruebas;

import controller.Controller;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import controller.connectionSSL.ConnectionLexnet;
import model.Dialogos;
import model.Model;
import view.SimpleSwingBrowser;

/** Arranca el programa con los diálogos contestados por la prueba y lo maneja como lo haría el usuario. */
public final class Programa {

    /** Diálogos de la prueba: guardan los avisos y contestan lo que la prueba prepara. */
    public static final class DialogosPrueba extends Dialogos {
        public final List<String> mensajes = new CopyOnWriteArrayList<String>();
        public final ConcurrentLinkedDeque<String> ficheros = new ConcurrentLinkedDeque<String>();
        public volatile String pin = "1234";

        @Override
        public boolean mostrarDialogo(final String mensaje, final String titulo, final Boolean pregunta) {
            mensajes.add(mensaje);
            return pregunta;
        }

        @Override
        public Object elegir(final String mensaje, final Object[] opciones) {
            return opciones[0];
        }

        @Override
        public char[] pedirPin(final String mensaje) {
            return pin.toCharArray();
        }

        @Override
        public String elegirFichero(final String tipo) {
            return ficheros.poll();
        }
    }

    public static final DialogosPrueba DIALOGOS = new DialogosPrueba();
    /** Ficheros que el programa ha copiado a los borradores. */
    public static final List<String> GUARDADOS = new CopyOnWriteArrayList<String>();

    private Programa() {
    }

    /** Arranca el programa, como su main, con el modelo cuyos diálogos contesta la prueba. */
    public static void arrancar() throws Exception {
        SimpleSwingBrowser.abrir(new Model() {
            @Override
            public Dialogos getDialogos() {
                return DIALOGOS;
            }

            @Override
            public void guardarFichero(final String origen, final String carpeta, final int indice) {
                GUARDADOS.add(origen);
                super.guardarFichero(origen, carpeta, indice);
            }
        });
        esperar("document.getElementById('conectar') != null && window.java != null");
    }

    /** Pulsa Conectar en la página de inicio y espera a que el portal pase sus parámetros. */
    public static Controller conectar() throws Exception {
        js("var b = document.getElementById('conectar'); if (b) b.click()");
        esperarPortal();
        return controller();
    }

    public static void esperarPortal() throws Exception {
        esperar("document.getElementById('estado') != null && document.getElementById('estado').textContent == 'listo'");
    }

    /** El objeto java que ven las páginas. */
    public static Controller controller() throws Exception {
        return (Controller) js("java");
    }

    public static <T> T fx(final Callable<T> tarea) throws Exception {
        FutureTask<T> futura = new FutureTask<T>(tarea);
        Platform.runLater(futura);
        return futura.get(60, TimeUnit.SECONDS);
    }

    public static Object js(final String guion) throws Exception {
        return fx(() -> SimpleSwingBrowser.getBrowser().getEngine().executeScript(guion));
    }

    /** Espera a que la condición de JavaScript sea cierta. */
    public static void esperar(final String condicion) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (Boolean.TRUE.equals(js(condicion))) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No se cumple: " + condicion + "\nAvisos: " + DIALOGOS.mensajes);
    }

    /** Espera a que se muestre un aviso que contenga el texto. */
    public static void esperarAviso(final String texto) throws Exception {
        for (int i = 0; i < 300 && DIALOGOS.mensajes.stream().noneMatch(m -> m.contains(texto)); i++) {
            Thread.sleep(100);
        }
        if (DIALOGOS.mensajes.stream().noneMatch(m -> m.contains(texto))) {
            throw new AssertionError("No se ha avisado: " + texto + "\nAvisos: " + DIALOGOS.mensajes);
        }
    }

    /** Lo que el portal de pruebas ha recibido. */
    public static String estadoServidor() throws Exception {
        try (InputStream in = new URL(ConnectionLexnet.getUrlEntorno() + "estado").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
