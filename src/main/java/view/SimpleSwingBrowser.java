package view;

import controller.Controller;

import java.awt.BorderLayout;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lexNET_Escritorio.src.u440u43e.for_;

import model.Model;

import netscape.javascript.JSObject;

/** Ventana de la aplicación: muestra el portal en un WebView y le ofrece el controlador como objeto "java".
 */
public class SimpleSwingBrowser extends JFrame {

    private static final long serialVersionUID = 1L;

    /** La ventana de la aplicación. */
    private static SimpleSwingBrowser browser;

    /** Panel que contiene el WebView. */
    private final transient JFXPanel jfxPanel = new JFXPanel();

    /** Controlador que se ofrece a las páginas; el WebView solo guarda una referencia débil. */
    private final transient Controller controller;

    /** Motor del WebView. */
    private transient WebEngine engine;

    private SimpleSwingBrowser(final Controller c) {
        super(for_.getString("inicio.titulo"));
        controller = c;
        setIconImage(c.getIconoLexnet());
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().add(jfxPanel, BorderLayout.CENTER);
        setSize(1200, 900);
    }

    /** Arranca la aplicación.
     * @param args Sin uso.
     * @throws Exception Si no se puede abrir la ventana.
     */
    public static void main(final String[] args) throws Exception {
        for_.getProperties();
        abrir(new Model());
    }

    /** Crea el controlador del modelo y abre la ventana con la página de inicio.
     * @param model Modelo de la aplicación.
     * @return La ventana.
     * @throws Exception Si no se puede abrir la ventana.
     */
    public static SimpleSwingBrowser abrir(final Model model) throws Exception {
        // El cargador HTTP/2 del WebView fija su contexto SSL al crearse; el clásico usa el certificado elegido al conectar.
        System.setProperty("com.sun.webkit.useHTTP2Loader", "false");
        // La captura de pantalla por GTK se bloquea con el bucle GTK de JavaFX: se captura por X11.
        System.setProperty("awt.robot.gtk", "false");
        Controller c = new Controller(model);
        c.defaultFolders();
        c.initConnection();
        SwingUtilities.invokeAndWait(() -> browser = new SimpleSwingBrowser(c));
        CountDownLatch vista = new CountDownLatch(1);
        Platform.setImplicitExit(false);
        Platform.runLater(() -> {
            browser.crearVista();
            vista.countDown();
        });
        vista.await();
        SwingUtilities.invokeAndWait(() -> browser.setVisible(true));
        return browser;
    }

    private void crearVista() {
        WebView vista = new WebView();
        engine = vista.getEngine();
        engine.getLoadWorker().stateProperty().addListener((obs, antes, estado) -> {
            if (estado == Worker.State.SUCCEEDED) {
                ((JSObject) engine.executeScript("window")).setMember("java", controller);
            }
        });
        jfxPanel.setScene(new Scene(vista));
        mostrarInicio();
    }

    /** Muestra la página de inicio en el idioma configurado: conectar y elegir idioma.
     */
    public void mostrarInicio() {
        engine.loadContent("<html><body style='font-family:sans-serif;text-align:center'><h2>"
                + for_.getString("inicio.titulo") + "</h2><p>" + for_.getString("inicio.texto") + "</p>"
                + "<button id='conectar' onclick='java.conectar()'>" + for_.getString("inicio.conectar") + "</button>"
                + "<p><a id='es' href='#' onclick=\"java.cambiarIdioma('es')\">" + for_.getString("idioma.es") + "</a> | "
                + "<a id='ca' href='#' onclick=\"java.cambiarIdioma('ca')\">" + for_.getString("idioma.ca") + "</a></p>"
                + "</body></html>");
    }

    public static SimpleSwingBrowser getBrowser() {
        return browser;
    }

    public WebEngine getEngine() {
        return engine;
    }

    public JFXPanel getJfxPanel() {
        return jfxPanel;
    }

    /** Muestra un aviso al usuario.
     * @param mensaje Texto del aviso.
     */
    public static void showMessage(final String mensaje) {
        browser.controller.getModel().showMessage(mensaje);
    }

    /** Guarda la configuración del usuario.
     * @param properties Configuración.
     */
    public static void saveProperties(final Properties properties) {
        browser.controller.saveProperties(properties);
    }
}
