package model;

import controller.Controller;
import controller.connectionSSL.ConnectionLexnet;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;

import javax.imageio.ImageIO;
import javax.security.auth.login.LoginException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import lexNET_Escritorio.src.u440u43e.byte_;
import lexNET_Escritorio.src.u440u43e.for_;

import model.beans.BeanParametros;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import view.SimpleSwingBrowser;

/** Modelo de datos de la aplicación: parámetros del portal, ficheros, diálogos y certificados.
 */
public class Model {

    /** Logger usado para los registros y trazas de la aplicacion.*/
    private static final Logger LOG = LogManager.getLogger(Model.class);

    /** Carpeta de la aplicación en la carpeta del usuario. */
    private static final String CARPETA_APLICACION = System.getProperty("user.home") + File.separator + ".lexnet";

    /** Carpeta donde se guardan los ficheros descargados. */
    private static final String CARPETA_DESCARGAS = System.getProperty("user.home") + File.separator + "Documents"
            + File.separator + "LexNET-Descargas";

    /** Carpeta por defecto de los borradores. */
    private static final String CARPETA_BORRADORES = System.getProperty("user.home") + File.separator + "Documents"
            + File.separator + "LexNET-Borradores";

    /** Nombre de la captura de pantalla de la incidencia. */
    private static final String CAPTURA = "captura.png";

    /** Parámetros recibidos de la página del portal. */
    private final BeanParametros parametros = new BeanParametros();

    /** Diálogos con el usuario. */
    private final Dialogos dialogos = new Dialogos();

    /** Proveedores PKCS#11 ya cargados, por driver. */
    private final Map<String, Provider> proveedores = new HashMap<String, Provider>();

    /** Certificado del último almacén de claves abierto. */
    private X509Certificate certificate;

    /** Indica si se ha cargado el portal. */
    private boolean conectado;

    public BeanParametros getParametros() {
        return parametros;
    }

    /** Guarda la lista de notificaciones leídas.
     * @param lista Notificaciones.
     */
    public void setListaMensajes(final List<model.beans.if_> lista) {
        parametros.setListaMensajes(lista);
    }

    /** Guarda si la firma indica la política de firma.
     * @param politica Indicador de política de firma.
     */
    public void setPoliticaFirma(final boolean politica) {
        parametros.setPoliticaFirma(politica);
    }

    public String getCookies() {
        return parametros.getCookies();
    }

    /* Parámetros de la página del portal: cada uno se guarda en BeanParametros con su nombre. */

    public void setMainDocExt(final String in) {
        parametros.set("mainDocExt", in);
    }

    public void setAnexedDocExt(final String in) {
        parametros.set("anexedDocExt", in);
    }

    public void setAnexedDocExt2(final String in) {
        parametros.set("anexedDocExt2", in);
    }

    public void setSignProcess(final String in) {
        parametros.set("signProcess", in);
    }

    public void setNumNotificaciones(final String in) {
        parametros.set("numNotificaciones", in);
    }

    public void setVersionLoadXML(final String in) {
        parametros.set("versionLoadXML", in);
    }

    public void setFirmaEntidad(final String in) {
        parametros.set("firmaEntidad", in);
    }

    public void setCsrfToken(final String in) {
        parametros.set("csrfToken", in);
    }

    public void setSignMessageDigest(final String in) {
        parametros.set("signMessageDigest", in);
    }

    public void setStrXML(final String in) {
        parametros.set("strXML", in);
    }

    public void setBodyXML(final String in) {
        parametros.set("bodyXML", in);
    }

    public void setEmailTo(final String in) {
        parametros.set("emailTo", in);
    }

    public void setEmailFrom(final String in) {
        parametros.set("emailFrom", in);
    }

    public void setMessagerMaker(final String in) {
        parametros.set("messagerMaker", in);
    }

    public void setMessageType(final String in) {
        parametros.set("messageType", in);
    }

    public void setMessageVersion(final String in) {
        parametros.set("messageVersion", in);
    }

    public void setIdTipoMensaje(final String in) {
        parametros.set("idTipoMensaje", in);
    }

    public void setPathDocPrincipal(final String in) {
        parametros.set("pathDocPrincipal", in);
    }

    public void setNombreDocPrincipal(final String in) {
        parametros.set("nombreDocPrincipal", in);
    }

    public void setPathDocAnexos(final String in) {
        parametros.set("pathDocAnexos", in);
    }

    public void setUserAgent(final String in) {
        parametros.set("userAgent", in);
    }

    public void setPermissions(final String in) {
        parametros.set("permissions", in);
    }

    public void setCacheArchive(final String in) {
        parametros.set("cacheArchive", in);
    }

    public void setAppClassname(final String in) {
        parametros.set("appClassname", in);
    }

    public void setAppLanguage(final String in) {
        parametros.set("appLanguage", in);
    }

    public void setCookies(final String in) {
        parametros.set("cookies", in);
    }

    public void setNavegador(final String in) {
        parametros.set("navegador", in);
    }

    public void setJavaArguments(final String in) {
        parametros.set("javaArguments", in);
    }

    public void setCspIe(final String in) {
        parametros.set("cspIe", in);
    }

    public void setCspMozilla(final String in) {
        parametros.set("cspMozilla", in);
    }

    public void setIssuerDN(final String in) {
        parametros.set("issuerDN", in);
    }

    public void setContextRoot(final String in) {
        parametros.set("contextRoot", in);
    }

    public void setHardCertificateLogin(final String in) {
        parametros.set("hardCertificateLogin", in);
    }

    public void setPostSize(final String in) {
        parametros.set("postSize", in);
    }

    public void setMaxMainDocSize(final String in) {
        parametros.set("maxMainDocSize", in);
    }

    public void setMaxTotalDocSize(final String in) {
        parametros.set("maxTotalDocSize", in);
    }

    public void setTipoFichero(final String in) {
        parametros.set("tipoFichero", in);
    }

    public void setIdMensajesPaDES(final String in) {
        parametros.set("idMensajesPaDES", in);
    }

    public void setVisibleFirmaPades(final String in) {
        parametros.set("visibleFirmaPades", in);
    }

    public void setTextoFirmaPades(final String in) {
        parametros.set("textoFirmaPades", in);
    }

    public void setFichSubsanacionPdf(final String in) {
        parametros.set("fichSubsanacionPdf", in);
    }

    public void setFichRecibiPdf(final String in) {
        parametros.set("fichRecibiPdf", in);
    }

    public void setAccessControl(final String in) {
        parametros.set("accessControl", in);
    }

    public void setDniLogado(final String in) {
        parametros.set("dniLogado", in);
    }

    public void setIdSujetoLogado(final String in) {
        parametros.set("idSujetoLogado", in);
    }

    public void setIdRolLogado(final String in) {
        parametros.set("idRolLogado", in);
    }

    public void setIdSujetoEntidadLogado(final String in) {
        parametros.set("idSujetoEntidadLogado", in);
    }

    public void setTiempoMaxBloqueo(final String in) {
        parametros.set("tiempoMaxBloqueo", in);
    }

    public void setCuotaLibre(final String in) {
        parametros.set("cuotaLibre", in);
    }

    public void setFirmaPades(final String in) {
        parametros.set("firmaPades", in);
    }

    public void setCertificadoFisicoFirma(final String in) {
        parametros.set("certificadoFisicoFirma", in);
    }

    public void setProxyJavaSystem(final String in) {
        parametros.set("proxyJavaSystem", in);
    }

    public void setDllOffEmpleadoPublico(final String in) {
        parametros.set("dllOffEmpleadoPublico", in);
    }

    public void setDllJreException(final String in) {
        parametros.set("dllJreException", in);
    }

    public void setCertSubjectDN(final String in) {
        parametros.set("subjectDN", in);
    }

    public void setCertSerialNumber(final String in) {
        parametros.set("serialNumber", in);
    }

    public void setHttpsURL(final String in) {
        parametros.set("httpsUrl", in);
    }

    public void setHayExcesoCabida(final String in) {
        parametros.set("acusesExceso", in);
    }

    /** Marca la aplicación como conectada y carga la página del portal.
     * @param estado true para cargar el portal.
     */
    public void setConectado(final boolean estado) {
        conectado = estado;
        if (estado) {
            SimpleSwingBrowser.getBrowser().getEngine().load(ConnectionLexnet.getUrlEntorno());
        }
    }

    /** Carga el portal tras establecer la conexión SSL.
     * @param sslType Tipo de conexión establecida.
     */
    public void conexionSSL(final int sslType) {
        LOG.info("Conexión SSL de tipo " + sslType + " establecida.");
        setConectado(true);
    }

    /** Vuelve a mostrar la vista: la página de inicio en el idioma actual, o el portal si ya está conectado.
     * Se hace tras la llamada en curso: el WebView no carga una página desde un evento de la propia página.
     */
    public void recargarVista() {
        Platform.runLater(() -> {
            if (conectado) {
                SimpleSwingBrowser.getBrowser().getEngine().reload();
            } else {
                SimpleSwingBrowser.getBrowser().mostrarInicio();
            }
        });
    }

    public void progressNext() {
    }

    public void disablePantallaProgreso() {
    }

    public Dialogos getDialogos() {
        return dialogos;
    }

    /** Muestra un aviso al usuario.
     * @param mensaje Texto del aviso.
     */
    public void showMessage(final String mensaje) {
        getDialogos().mostrarDialogo(mensaje, for_.getString("javaFX.titulo"), Boolean.FALSE);
    }

    /** Pide al usuario que elija un certificado.
     * @param certificados Certificados disponibles.
     * @return Certificado elegido, o null si se cancela.
     */
    public Object showComboCertificates(final Object[] certificados) {
        return getDialogos().elegir(for_.getString("javaFX.certificados"), certificados);
    }

    /** Pregunta si se firma y envía; si la respuesta es sí, lanza la firma.
     * @param c Controlador.
     */
    public void confirmar(final Controller c) {
        if (getDialogos().mostrarDialogo(for_.getString("javaFX.confirmar.envio"),
                for_.getString("javaFX.confirmar.titulo"), Boolean.TRUE)) {
            c.signer2();
        }
    }

    /** Abre el selector de ficheros.
     * @param tipo Extensión de los ficheros a elegir.
     * @return Ruta del fichero elegido, o null.
     */
    public String selectFile(final String tipo) {
        return getDialogos().elegirFichero(tipo);
    }

    /** Abre un fichero con la aplicación del sistema.
     * @param ruta Ruta del fichero.
     * @return false si el fichero no existe o no se puede lanzar su apertura.
     */
    public boolean openFile(final String ruta) {
        File fichero = new File(ruta);
        if (!fichero.isFile()) {
            return false;
        }
        try {
            if (getOS().contains("linux")) {
                // El escritorio de AWT usa GTK y se bloquea con el bucle GTK de JavaFX: se abre con xdg-open.
                new ProcessBuilder("xdg-open", fichero.getAbsolutePath()).start();
            } else {
                Desktop.getDesktop().open(fichero);
            }
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            LOG.warn("No se puede abrir el fichero " + ruta, e);
            return false;
        }
    }

    /** Descarga un fichero del portal en la carpeta de descargas y lo abre.
     * @param url Dirección del fichero.
     * @param nombre Nombre del fichero.
     * @param ext Extensión que se añade al nombre si no la tiene.
     */
    public void descargarFichero(final String url, final String nombre, final String ext) {
        descargarArchivoGeneral(url, nombre.endsWith(ext) ? nombre : nombre + ext);
    }

    /** Descarga un fichero del portal (dirección absoluta o relativa al portal) y lo abre.
     * @param url Dirección del fichero.
     * @param nombre Nombre del fichero.
     */
    public void descargarArchivoGeneral(final String url, final String nombre) {
        File destino = new File(CARPETA_DESCARGAS, new File(nombre).getName());
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(new URL(ConnectionLexnet.getUrlEntorno()), url)
                    .openConnection();
            con.setRequestProperty("Cookie", parametros.getCookies());
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Respuesta " + con.getResponseCode() + " del servidor para " + url);
            }
            crearDirectorio(CARPETA_DESCARGAS);
            try (InputStream in = con.getInputStream()) {
                Files.copy(in, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOG.error("Error en la descarga de " + url, e);
            showMessage(for_.getString("javaFX.error.descarga") + nombre);
            return;
        }
        LOG.info("Descargado " + destino);
        openFile(destino.getPath());
    }

    /** Crea las carpetas que necesita la aplicación.
     */
    public void defaultFolders() {
        crearDirectorio(CARPETA_DESCARGAS);
        crearDirectorio(CARPETA_BORRADORES);
        crearDirectorio(getRutaInformacion());
    }

    /** Crea un directorio y los que le falten.
     * @param ruta Ruta del directorio.
     */
    public void crearDirectorio(final String ruta) {
        File carpeta = new File(ruta);
        if (!carpeta.isDirectory() && !carpeta.mkdirs()) {
            LOG.error("No se ha podido crear el directorio " + ruta);
        }
    }

    /** Copia un fichero en una carpeta con su mismo nombre.
     * @param origen Ruta del fichero.
     * @param carpeta Carpeta de destino.
     * @param indice Posición del fichero en el borrador.
     */
    public void guardarFichero(final String origen, final String carpeta, final int indice) {
        Path fuente = Paths.get(origen);
        try {
            Files.copy(fuente, Paths.get(carpeta).resolve(fuente.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.error("No se ha podido guardar el fichero " + indice + " del borrador: " + origen, e);
        }
    }

    /** Guarda la configuración del usuario en su fichero.
     * @param properties Configuración.
     */
    public void saveProperties(final Properties properties) {
        File fichero = byte_.getPathConfiguracion();
        crearDirectorio(fichero.getParent());
        try (OutputStream out = Files.newOutputStream(fichero.toPath())) {
            properties.store(out, "Configuracion del usuario");
        } catch (IOException e) {
            LOG.error("No se ha podido guardar la configuración.", e);
        }
    }

    /** Devuelve la carpeta de la información de incidencias, terminada en separador.
     * @return Ruta de la carpeta.
     */
    public String getRutaInformacion() {
        return CARPETA_APLICACION + File.separator + "informacion" + File.separator;
    }

    /** Captura la pantalla en la carpeta de información de incidencias.
     * @param width Ancho de la captura.
     * @param height Alto de la captura.
     */
    public void captureScreen(final int width, final int height) {
        try {
            crearDirectorio(getRutaInformacion());
            ImageIO.write(new Robot().createScreenCapture(new Rectangle(0, 0, width, height)), "png",
                    new File(getRutaInformacion() + CAPTURA));
        } catch (Exception e) {
            LOG.error("No se ha podido capturar la pantalla.", e);
        }
    }

    /** Escribe las propiedades del sistema y los datos de la sesión en un fichero de texto.
     * @param txt Ruta del fichero.
     * @param usuario Datos de la sesión del usuario.
     * @param suplantacion Datos de la sesión de suplantación.
     */
    public void escribirInformacionSesion(final String txt, final String usuario, final String suplantacion) {
        StringBuilder sb = new StringBuilder();
        for (String sistema : detectUserSOJVM()) {
            sb.append(sistema).append('\n');
        }
        System.getProperties().forEach((clave, valor) -> sb.append(clave).append('=').append(valor).append('\n'));
        sb.append("\nSesion del usuario:\n").append(usuario).append("\n\nSesion de suplantacion:\n").append(suplantacion);
        try {
            crearDirectorio(getRutaInformacion());
            Files.write(Paths.get(txt), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOG.error("No se ha podido escribir la información de la sesión.", e);
        }
    }

    /** Crea un ZIP con el fichero de información y la captura de pantalla.
     * @param txt Ruta del fichero de información.
     * @param destino Ruta del ZIP.
     */
    public void adjuntarInformacion(final String txt, final String destino) {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Paths.get(destino)))) {
            for (File fichero : new File[] {new File(txt), new File(getRutaInformacion() + CAPTURA)}) {
                if (fichero.isFile()) {
                    zip.putNextEntry(new ZipEntry(fichero.getName()));
                    Files.copy(fichero.toPath(), zip);
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            LOG.error("No se ha podido crear el adjunto de la incidencia " + destino, e);
        }
    }

    /** Devuelve el sistema operativo del usuario.
     * @return Nombre del sistema operativo en minúsculas.
     */
    public String getOS() {
        return System.getProperty("os.name").toLowerCase();
    }

    /** Devuelve el nombre del entorno configurado.
     * @return Entorno ("Produccion", "Pruebas"...).
     */
    public String getEntornoWeb() {
        return for_.getProperties().getProperty("entorno");
    }

    /** Describe el sistema operativo y la máquina virtual del usuario.
     * @return Sistema operativo y Java.
     */
    public List<String> detectUserSOJVM() {
        List<String> datos = new ArrayList<String>();
        datos.add("SO: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
                + System.getProperty("os.arch"));
        datos.add("JVM: " + System.getProperty("java.version") + " " + System.getProperty("java.vendor"));
        return datos;
    }

    /** Devuelve el icono de la aplicación.
     * @return Imagen del icono, o null si no se puede leer.
     */
    public Image getIconoLexnet() {
        try {
            return ImageIO.read(Model.class.getResource("/iconos/lexnet.png"));
        } catch (IOException e) {
            LOG.error("No se ha podido leer el icono.", e);
            return null;
        }
    }

    /** Devuelve el icono del chip de la tarjeta para el sistema operativo.
     * @param os Sistema operativo en minúsculas.
     * @return Imagen como URL "data:".
     */
    public String getIconoChip(final String os) {
        String sistema = os.contains("windows") ? "windows" : os.contains("mac os") ? "mac" : "linux";
        try (InputStream in = Model.class.getResourceAsStream("/iconos/chip-" + sistema + ".png")) {
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(in.readAllBytes());
        } catch (IOException e) {
            LOG.error("No se ha podido leer el icono del chip.", e);
            return "";
        }
    }

    /** Devuelve los drivers PKCS#11 configurados.
     * @return Rutas de los drivers.
     */
    public List<String> getDrivers() {
        List<String> drivers = new ArrayList<String>();
        for (String driver : for_.getProperties().getProperty("drivers", "").split(";")) {
            if (!driver.trim().isEmpty()) {
                drivers.add(driver.trim());
            }
        }
        return drivers;
    }

    /** Devuelve el proveedor del almacén de certificados.
     * @param esSoftware true para el almacén de Windows; false para una tarjeta.
     * @param driver Ruta del driver PKCS#11 de la tarjeta.
     * @return Proveedor, o null si no se puede cargar.
     */
    public Provider getProvider(final boolean esSoftware, final String driver) {
        if (esSoftware) {
            return Security.getProvider("SunMSCAPI");
        }
        Provider proveedor = proveedores.get(driver);
        if (proveedor == null) {
            if (driver == null || !new File(driver).isFile()) {
                LOG.warn("No existe el driver " + driver);
                return null;
            }
            try {
                proveedor = Security.getProvider("SunPKCS11").configure("--name=Tarjeta" + proveedores.size()
                        + "\nlibrary=" + driver + "\nslotListIndex=0");
                // Registrado, para que SSL y la firma encuentren quién firma con las claves de la tarjeta.
                Security.addProvider(proveedor);
                proveedores.put(driver, proveedor);
            } catch (RuntimeException e) {
                LOG.warn("El driver " + driver + " no abre ninguna tarjeta.", e);
            }
        }
        return proveedor;
    }

    /** Abre el almacén de claves del proveedor.
     * @param password PIN de la tarjeta, o null.
     * @param provider Proveedor del almacén.
     * @return Almacén abierto, o null si no se puede abrir.
     */
    public KeyStore initKeyStore(final char[] password, final Provider provider) {
        if (provider == null) {
            return null;
        }
        try {
            KeyStore almacen = KeyStore.getInstance("SunMSCAPI".equals(provider.getName()) ? "Windows-MY" : "PKCS11",
                    provider);
            almacen.load(null, password);
            certificate = null;
            for (String alias : Collections.list(almacen.aliases())) {
                if (certificate == null && almacen.isKeyEntry(alias)) {
                    certificate = (X509Certificate) almacen.getCertificate(alias);
                }
            }
            return almacen;
        } catch (Exception e) {
            LOG.warn("No se ha podido abrir el almacén de claves de " + provider.getName(), e);
            return null;
        }
    }

    /** Abre el almacén de claves de la tarjeta con un driver.
     * @param password PIN de la tarjeta.
     * @param c Controlador.
     * @param configFileSunPKCS11 Ruta del driver PKCS#11.
     * @return Almacén abierto, o null si el driver no está o no lo abre.
     */
    public KeyStore createKeyStore(final char[] password, final Controller c, final String configFileSunPKCS11) {
        return c.initKeyStore(password, c.getProvider(false, configFileSunPKCS11));
    }

    /** Pide el PIN y abre la tarjeta con el primer driver que la lee.
     * @param c Controlador.
     * @param configFileSunPKCS11 Rutas de los drivers.
     * @return Almacén abierto, o null.
     */
    public KeyStore createKeyStore2SignProcess(final Controller c, final List<String> configFileSunPKCS11) {
        char[] pin = getDialogos().pedirPin(for_.getString("javaFX.pin"));
        return pin == null ? null : abrirTarjeta(pin, c, configFileSunPKCS11);
    }

    /** Abre la tarjeta con el PIN dado y los drivers configurados.
     * @param pin PIN de la tarjeta.
     * @param c Controlador.
     * @return Almacén abierto, o null.
     */
    public KeyStore loadKeyStore(final char[] pin, final Controller c) {
        return abrirTarjeta(pin, c, getDrivers());
    }

    private KeyStore abrirTarjeta(final char[] pin, final Controller c, final List<String> drivers) {
        for (String driver : drivers) {
            KeyStore almacen = c.createKeyStore(pin, c, driver);
            if (almacen != null) {
                return almacen;
            }
        }
        return null;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** Olvida el certificado y cierra la sesión de las tarjetas abiertas.
     */
    public void limpiarTarjeta() {
        certificate = null;
        for (Provider proveedor : proveedores.values()) {
            try {
                ((java.security.AuthProvider) proveedor).logout();
            } catch (LoginException e) {
                LOG.warn("No se ha podido cerrar la sesión de la tarjeta.", e);
            }
        }
    }

    /** Comprueba el lector de tarjetas.
     * @return "código@lector": 0 hay tarjeta, 1 no hay lector, 2 no hay tarjeta, 3 servicio no disponible.
     */
    public String checkSmartCardReader() {
        try {
            List<CardTerminal> lectores = TerminalFactory.getDefault().terminals().list();
            if (lectores.isEmpty()) {
                return "1@";
            }
            for (CardTerminal lector : lectores) {
                if (lector.isCardPresent()) {
                    return "0@" + lector.getName();
                }
            }
            return "2@" + lectores.get(0).getName();
        } catch (Exception e) {
            LOG.warn("Servicio de tarjetas no disponible.", e);
            return "3@" + e.getMessage();
        }
    }

    /** Muestra el error de la tarjeta que corresponde al código.
     * @param salida Código de checkSmartCardReader.
     * @param devicename Lector.
     */
    public void checkErrorsFromSmartCard(final int salida, final String devicename) {
        showMessage(for_.getString("javaFX.tarjeta." + salida, for_.getString("javaFX.error.ERROR_NO_CERTIFICADO"))
                .replace("{0}", devicename));
    }
}
