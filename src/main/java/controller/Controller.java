package controller;

import contenedor.ficherocades.FicheroCAdES;

import controller.connectionSSL.ConnectionLexnet;
import controller.sign.SignerController;
import controller.sign.SignerUnity;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javafx.application.Platform;

import javax.net.ssl.SSLContext;

import lexNET_Escritorio.src.u434u43e.new_;
import lexNET_Escritorio.src.u440u43e.byte_;
import lexNET_Escritorio.src.u440u43e.for_;

import model.Model;
import model.beans.BeanParametros;

import org.apache.http.client.utils.URIBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLParamElement;
import org.w3c.dom.html.HTMLTextAreaElement;

import services.TransferService;

import view.SimpleSwingBrowser;

/** Clase contoladora de la aplicación.
 */
public class Controller {

    private long sessionHandle=0L;

	public long getSessionHandle() {
		return sessionHandle;
	}

	public void setSessionHandle(long sessionHandle) {
		this.sessionHandle = sessionHandle;
	}
	
	/** Javascript que obtiene el nodo del documento principal.*/
	private static final String DOC_PRINCIPAL_JAVASCRIPT = 
			"document.getElementsByClassName(\"tablaAdjuntos\")[0].getElementsByClassName(\"col-Adjuntos-2\")"
			+ "[0].getElementsByTagName(\"a\")[0]";
	
	/** Javascript que obtiene el nodo de los documentos adjuntos.*/
	private static final String DOC_ADJUNTOS_JAVASCRIPT =
			"document.getElementsByClassName(\"tablaAdjuntos\")[1].getElementsByClassName(\"col-Adjuntos-2\")";
	/** Ruta del fichero descargado y decodificado.*/
    private String rutaDecodificada;
    
    /** Conjunto de filtros a aplicar.*/
    private static final Set<String> FILTER_PARAMS_SET = 
    		new HashSet<String>(Arrays.asList(
    		"imprimir","informe", "descargar", "aniadirCancelacion", "cancelarDemanda", "aceptarManual", 
    		"incorporarSGP", "responder", "recoger", "asumir" , "repartir" , "mNoLeido" , "recibi", "mover", 
    		"reenviarAbogado", "reenviarAbogacias", "reenvioAOJ", "reenvioEU", "responderEU", "reintentarEU",
    		"addSubsanacionBotonera","motivo"));
	
    /** Logger usado para los registros y trazas de la aplicacion.*/
    private static final Logger LOG = LogManager.getLogger(Controller.class);
    
    /** Campo que almacena el modelo de datos de la aplicación.*/
    private Model model;

    /** Campo que permite establecer la conexion SSL.*/
    private ConnectionLexnet connect;
    
    private TransferService transferService;
    
    private SignerUnity certificateToSign;
    
    private Controller self;

    /** Método de inicialización de la clase.
     * @param m Objeto de la clase modelo.
     */
    public Controller(Model m) {
        self = this;
        LOG.debug("Creación del controlador.");
    	signer =  new SignerController(self);
        HttpURLConnection.setDefaultAllowUserInteraction(false);
        model = m;
    }

    /** Devuelve el modelo de datos de la aplicacion.
     * @return model Modelo de la aplicación.
     */
    public final Model getModel() {
        return model;
    }

    /** Modifica el modelo de datos de la aplicacion.
     * @param mod Nuevo modelo.
     */
    public final void setModel(final Model mod) {
        this.model = mod;
    }

    private SignerController signer = null;
    /** El método 'connectionSSL' se encarga de establecer la conexión ssl.
     */
    public final void connectionSSL(int sslType, char password[]) {
        LOG.debug("Inicio conexión SSL.");
        try {
        	if (connect.conectar(sslType, password)) {
        		model.conexionSSL(sslType);
        	} else {
        		model.showMessage(for_.getString("javaFX.error.ERROR_NO_CERTIFICADO"));
        		initConnection();
        	}
        } catch (lexNET_Escritorio.src.u437u430.for_ e) {
        	String[] sp = checkSmartCardReader().split("@");
        	checkErrorsFromSmartCard(Integer.parseInt(sp[0]), sp[sp.length - 1]);
		}
    }

    /** El método 'setNMensajes' se encarga coger los N mensajes para leerlos posteriormente
     * @param div Elemento con los parámetros de los mensajes.
     */
    public final void setNMensajes(final Object div) {
        model.setListaMensajes(getNMensajesJSP(div));
    }

    /** El método 'setMainDocExt' se encarga de almacenar el id del documento principal
     * @param ext Identificador del documento principal
     */
    public final void setMainDocExt(final String ext) {
        model.setMainDocExt(ext);
    }

    /** El método 'setAnexedDocExt' se encarga de almacenar el id de los documentos anexos
     * @param ext Identificador de los documentos anexos
     */
    public final void setAnexedDocExt(final String ext) {
        model.setAnexedDocExt(ext);
    }

    /** El método 'setAnexedDocExt2' se encarga de almacenar el id de los documentos que se incluyeron como acuse de recibo
     * @param ext Identificador de los acuses de recibos
     */
    public final void setAnexedDocExt2(final String ext) {
        model.setAnexedDocExt2(ext);
    }

    /** El método 'setSignProcess' se encarga de almacenar en el modelo el proceso de firma.
     * @param ext Proceso de firma.
     */
    public final void setSignProcess(final String ext) {
        model.setSignProcess(ext);
    }

    /** Lee de los parámetros del elemento los datos de cada mensaje.
     * @return Lista de mensajes leídos.
     */
    private List<model.beans.if_> getNMensajesJSP(final Object div) {
    	procesando(true);
        LOG.debug("Inicio getNMensajesJSP");
        List<model.beans.if_> listOut = new ArrayList<model.beans.if_>();

        try {
            org.w3c.dom.NodeList params = ((org.w3c.dom.Element) div)
                    .getElementsByTagName("PARAM".toLowerCase());
            String numNotifStr = "";

            for (int j = 0; j < params.getLength(); j++) {
                org.w3c.dom.Node param = params.item(j);
                HTMLParamElement paramEl = (HTMLParamElement) param;

                if (paramEl.getAttribute("name").equals("numNotificaciones")) {
                    numNotifStr = paramEl.getValue();
                }
            }
            LOG.debug("Comprobamos si hay N mensajes.");

            if (!numNotifStr.equals("")) {
                int numNotificaciones = Integer.parseInt(numNotifStr);

                if (numNotificaciones != -1) {
                    LOG.debug("Existen N mensajes. Extraemos los parámetros.");
                    for (int i = 0; i < numNotificaciones; i++) {
                        model.beans.if_ mensajeAux = new model.beans.if_();

                        if (div instanceof org.w3c.dom.Element) {
                            for (int j = 0; j < params.getLength(); j++) {
                                org.w3c.dom.Node param = params.item(j);
                                HTMLParamElement paramEl = (HTMLParamElement) param;

                                if (paramEl.getAttribute("name").equals("strXML_NN" + i)) {
                                    mensajeAux.setStrXML(paramEl.getValue());
                                }

                               if (paramEl.getAttribute("name").equals("bodyXML_NN" + i)) {
                                   mensajeAux.setBodyXML(paramEl.getValue());
                               }

                                if (paramEl.getAttribute("name").equals("emailTo_NN" + i)) {
                                    mensajeAux.setEmailTo(paramEl.getValue());
                                }

                                if (paramEl.getAttribute("name").equals("emailFrom_NN" + i)) {
                                    mensajeAux.setEmailFrom(paramEl.getValue());
                                }

                                if (paramEl.getAttribute("name").equals("pathDocPrincipal_NN" + i)) {
                                    mensajeAux.setPathDocPrincipal(paramEl.getValue());
                                }

                                if (paramEl.getAttribute("name").equals("asunto_NN" + i)) {
                                    mensajeAux.setAsunto(paramEl.getValue());
                                }
                                if (paramEl.getAttribute("name").equals("idLexnet_" + i)) {
                                    mensajeAux.setIdLexnet(paramEl.getValue());
                                }
                                

                            }

                            if (mensajeAux.isFin()) {
                                break;
                            } else {
                                listOut.add(mensajeAux);
                             
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
           LOG.error("Error interno.", e);
           model.showMessage(for_.getString("javaFX.error.ERROR_INTERNO"));
           procesando(false);
        }
        LOG.debug("Fin getNMensajesJSP");
        procesando(false);
        return listOut;
    }

    /** El método 'setNumNotificaciones' se encarga de almacenar el número de notificaciones a recibir.
     * @param in Número de notificaciones a recibir.
     */
    public final void setNumNotificaciones(final String in) {
        model.setNumNotificaciones(in);
    }

    /** El método 'setVersionLoadXML' se encarga de almacenar la versión del archivo cargado.
     * @param in Versión del archivo cargado.
     */
    public final void setVersionLoadXML(final String in) {
        model.setVersionLoadXML(in);
    }

    /** El método 'setFirmaEntidad' se encarga de almacenar la firma de la entidad.
     * @param in Firma de la entidad.
     */
    public final void setFirmaEntidad(final String in) {
        model.setFirmaEntidad(in);
    }

    /** El método 'setCsrfToken' se encarga de almacenar el token contra cross-site request forgery.
     * @param in Token CSRF.
     */
    public final void setCsrfToken(final String in) {
        model.setCsrfToken(in);
    }

    /** El método 'setSignMessageDigest' se encarga de almacenar el digest de seguridad del mensaje.
     * @param in Digest de seguridad del mensaje.
     */
    public final void setSignMessageDigest(final String in) {
        model.setSignMessageDigest(in);
    }

    /** El método 'setStrXML' se encarga de almacenar la cadena de texto en xml del mensaje.
     * @param in Cadena de texto en xml del mensaje.
     */
    public final void setStrXML(final String in) {
        model.setStrXML(in);
    }

    /** El método 'setBodyXML' se encarga de almacenar cadena de texto en xml del cuerpo del mensaje.
     * @param in Cadena de texto en xml del cuerpo del mensaje.
     */
    public final void setBodyXML(final String in) {
        model.setBodyXML(in);
    }

    /** El método 'setEmailTo' se encarga de almacenar el email del destinatario del mensaje.
     * @param in Email del destinatario del mensaje.
     */
    public final void setEmailTo(final String in) {
        model.setEmailTo(in);
    }

    /** El método 'setEmailFrom' se encarga de almacenar el email del emisor del mensaje.
     * @param in Email del emisor del mensaje.
     */
    public final void setEmailFrom(final String in) {
        model.setEmailFrom(in);
    }

    /** El método 'setMessagerMaker' se encarga de almacenar el identificador del creador del mensaje.
     * @param in Identificador del creador del mensaje.
     */
    public final void setMessagerMaker(final String in) {
        model.setMessagerMaker(in);
    }


    /** El método 'setMessageType' se encarga de almacenar el tipo de mensaje.
     * @param in Tipo de mensaje.
     */
    public final void setMessageType(final String in) {
        model.setMessageType(in);
    }

    /** El método 'setMessageVersion' se encarga de almacenar la versión del mensaje.
     * @param in Versión del mensaje.
     */
    public final void setMessageVersion(final String in) {
        model.setMessageVersion(in);
    }

    /** El método 'setIdTipoMensaje' se encarga de almacenar el identificador del tipo de mensaje.
     * @param in Identificador del tipo de mensaje.
     */
    public final void setIdTipoMensaje(final String in) {
        model.setIdTipoMensaje(in);
    }

    /** El método "setPathDocPrincipal" se encarga de almacenar la ruta del documento principal.
     * @param in Ruta del documento principal.
     */
    public final void setPathDocPrincipal(final String in) {
        model.setPathDocPrincipal(in);
    }

    /** El método "setNombreDocPrincipal" se encarga de almacenar el nombre del documento principal.
     * @param in Nombre del documento principal.
     */
    public final void setNombreDocPrincipal(final String in) {
        model.setNombreDocPrincipal(in);
    }

    /** El método "setPathDocAnexos" se encarga de almacenar la ruta a los documentos anexos
     * @param in Ruta a los documentos anexos.
     */
    public final void setPathDocAnexos(final String in) {
    	LOG.info("PathDocAnexos: " + in);
        model.setPathDocAnexos(in);
    }

    /** El metodo "setHayExcesoCabida" se encarga de almacenar en el modelo de datos si hay excesoCabida.
     * @param in Indicador de exceso de cabida.
     */
    public final void setHayExcesoCabida(final String in) {
    	LOG.info("HayExcesoCabida: " + in);
        model.setHayExcesoCabida(in);
    }

    /** El metodo "setUserAgent" se encarga de almacenar el user-agent.
     * @param in User-agent.
     */
    public final void setUserAgent(final String in) {
    	LOG.info("UserAgent: " + in);
        model.setUserAgent(in);
    }

    /** El método "setPermissions" se encarga de almacenar los permisos de la applet.
     * @param in Permisos de la applet.
     */
    public final void setPermissions(final String in) {
        model.setPermissions(in);
    }

    /** El método "setCacheArchive" se encarga de almacenar los archivos del caché.
     * @param in Archivos del caché.
     */
    public final void setCacheArchive(final String in) {
        model.setCacheArchive(in);
    }

    /** El método "setAppClassname" se encarga de almacenar el nombre de la clase de la applet.
     * @param in Nombre de la clase de la applet.
     */
    public final void setAppClassname(final String in) {
        model.setAppClassname(in);
    }

    /** El método "setAppLanguage" se encarga de almacenar el idioma donde se ejecuta la applet.
     * @param in Idioma donde se ejecuta la applet.
     */
    public final void setAppLanguage(final String in) {
        model.setAppLanguage(in);
    }

    /** Método para establecer las cookies.
     * @param in Id de sesión.
     */
    public final void setCookies(final String in) {
        model.setCookies(in);
    }

    /** Método para establecer en el modelo el tipo de navegador.
     * @param in Navegador.
     */
    public final void setNavegador(final String in) {
        model.setNavegador(in);
    }

    /** Método para la establecer los argumentos de la máquina virtual de java.
     * @param in Argumentos.
     */
    public final void setJavaArguments(final String in) {
        model.setJavaArguments(in);
    }
    /** Método para establecer el csp usado con IE.
     * @param in Nombre del CSP.
     */
    public final void setCspIe(final String in) {
        model.setCspIe(in);
    }
    /** Método para establecer el csp usado con Mozilla Firefox.
     * @param in Nombre del CSP.
     */
    public final void setCspMozilla(final String in) {
        model.setCspMozilla(in);
    }

    /** El método "setCertSubjectDN" se encarga de almacenar en el modelo el certificado SubjectDN.
     * @param in certiFicadoSubjectDN.
     */
    public final void setCertSubjectDN(final String in) {
        model.setCertSubjectDN(in);
    }

    /** El método "setIssuerDN" se encarga de almacenar en el modelo el certificado issuerDN.
     * @param in certificadoIssuerDN.
     */
    public final void setIssuerDN(final String in) {
        model.setIssuerDN(in);
    }

    /** El método "setHttpsURL" se encarga de almacenar en el modelo la ruta https.
     * @param in httpsURL.
     */
    public final void setHttpsURL(final String in) {
        model.setHttpsURL(in);
    }

    /** El método "setContextRoot" se encarga de almacenar en el modelo el (CotextRoot).
     * @param in contextRoot.
     */
    public final void setContextRoot(final String in) {
        model.setContextRoot(in);
    }

    /** El método "setHardCertificateLogin" se encarga de almacenar en el modelo el certificado en tarjeta.
     * @param in hardCertificateLogin.
     */
    public final void setHardCertificateLogin(final String in) {
        model.setHardCertificateLogin(in);
    }

    /** El método "setPostSize" se encarga de almacenar en el modelo el (PostSize).
     * @param in postSize.
     */
    public final void setPostSize(final String in) {
        model.setPostSize(in);
    }

    /** El método "setMaxMainDocSize" se encarga de almacenar en el modelo el (MaxMainDocSize).
     * @param in maxMainDocSize.
     */
    public final void setMaxMainDocSize(final String in) {
        model.setMaxMainDocSize(in);
    }

    /** El método "setTipoFichero" se encarga de almacenar en el modelo el (TipoFichero).
     * @param in tipoFichero.
     */
    public final void setTipoFichero(final String in) {
        model.setTipoFichero(in);
    }

    /** El método "setIdMensajesPaDES" se encarga de almacenar en el modelo el (IdMensajesPaDES).
     * @param in idMensajesPaDES.
     */
    public final void setIdMensajesPaDES(final String in) {
        model.setIdMensajesPaDES(in);
    }

    /** El método "setVisibleFirmaPades" se encarga de almacenar en el modelo el (VisibleFirmaPades).
     * @param in visibleFirmaPades.
     */
    public final void setVisibleFirmaPades(final String in) {
        model.setVisibleFirmaPades(in);
    }

    /** El método "setTextoFirmaPades" se encarga de almacenar en el modelo el (TextoFirmaPades).
     * @param in textoFirmaPades.
     */
    public final void setTextoFirmaPades(final String in) {
        model.setTextoFirmaPades(in);
    }

    /** El método "setFichSubsanacionPdf" se encarga de almacenar en el modelo el (FichSubsanacionPdf).
     * @param in subsanacion.
     */
    public final void setFichSubsanacionPdf(final String in) {
        model.setFichSubsanacionPdf(in);
    }

    /** El método "setFichRecibiPdf" se encarga de almacenar en el modelo el (FichRecibiPdf).
     * @param in fichRecibiPdf.
     */
    public final void setFichRecibiPdf(final String in) {
        model.setFichRecibiPdf(in);
    }

    /** El método "setAccessControl" se encarga de almacenar en el modelo el (AccessControl).
     * @param in accessControl.
     */
    public final void setAccessControl(final String in) {
        model.setAccessControl(in);
    }

    /** El método "setDniLogado" se encarga de almacenar en el modelo dniLogado.
     * @param in dniLogado.
     */
    public final void setDniLogado(final String in) {
        model.setDniLogado(in);
    }

    /** El método "setIdSujetoLogado" se encarga de almacenar en el modelo idSujetoLogado.
     * @param in idSujetoLogado.
     */
    public final void setIdSujetoLogado(final String in) {
        model.setIdSujetoLogado(in);
    }

    /** El método "setIdRolLogado" se encarga de almacenar en el modelo idRolLogado.
     * @param in idRolLogado.
     */
    public final void setIdRolLogado(final String in) {
        model.setIdRolLogado(in);
    }

    /** El método "setIdSujetoEntidadLogado" se encarga de almacenar en el modelo el idSujetoEntidadLogado.
     * @param in idSujetoEntidadLogado.
     */
    public final void setIdSujetoEntidadLogado(final String in) {
        model.setIdSujetoEntidadLogado(in);
    }

    /** El método "setTiempoMaxBloqueo" se encarga de almacenar en el modelo el tiempoMaxBloqueo.
     * @param in tiempoMaxBloqueo.
     */
    public final void setTiempoMaxBloqueo(final String in) {
        model.setTiempoMaxBloqueo(in);
    }

    /** El método "setCuotaLibre" se encarga de almacenar en el modelo la cuotaLibre.
     * @param in cuotaLibre.
     */
    public final void setCuotaLibre(final String in) {
        model.setCuotaLibre(in);
    }

    /** El método "setFirmaPades" se encarga de almacenar en el modelo la firmaPades.
     * @param in firmaPades.
     */
    public final void setFirmaPades(final String in) {
        model.setFirmaPades(in);
    }

    /** El método "setCertificadoFisicoFirma" se encarga de almacenar en el modelo el certificadoFisicoFirma.
     * @param in certificadoFisicoFirma.
     */
    public final void setCertificadoFisicoFirma(final String in) {
        model.setCertificadoFisicoFirma(in);
    }

    /** El método "setProxyJavaSystem" se encarga de almacenar en el modelo el proxyJavaSystem.
     * @param in proxyJavaSystem.
     */
    public final void setProxyJavaSystem(final String in) {
        model.setProxyJavaSystem(in);
    }

    /** El método "setDllOffEmpleadoPublico" se encarga de almacenar en el modelo el Dll Empleado Publico caso firma.
     * @param in nombre del dll.
     */
    public final void setDllOffEmpleadoPublico(final String in) {
        model.setDllOffEmpleadoPublico(in);
    }

    /** El método "setDllJreException" se encarga de almacenar en el modelo el Dll Jre Exception.
     * @param in nombre del dll.
     */
    public final void setDllJreException(final String in) {
        model.setDllJreException(in);
    }

    /** El método "setCertSerialNumber" se encarga de almacenar en el modelo el número de serie del certificado.
     * @param in Número de serie del certificado.
     */
    public final void setCertSerialNumber(final String in) {
        model.setCertSerialNumber(in);
    }
    /** El método "setOIDPolicySign" se encarga de almacenar en el modelo si se indica la políticaFirma.
     * @param div Elemento con el parámetro oidPoliticaFirma.
     */
    public final void setOIDPolicySign(final Object div) {
        boolean conPoliticafirma = Boolean.TRUE;
        try {
            org.w3c.dom.NodeList params = ((org.w3c.dom.Element) div).getElementsByTagName("PARAM".toLowerCase());
            for (int j = 0 ; j < params.getLength() ; j++) {
                org.w3c.dom.Node param = params.item(j);
                HTMLParamElement paramEl = (HTMLParamElement) param;
                if ("oidPoliticaFirma".equals(paramEl.getAttribute("name"))) {
                    conPoliticafirma = Boolean.valueOf(paramEl.getValue());
                    break;
                }
            }
        } catch (Exception e) {
            LOG.error("Error leyendo parametro que si se introduce la indica politica firma", e);
            conPoliticafirma = Boolean.TRUE;
        }

        model.setPoliticaFirma(conPoliticafirma);
    }

    /** El metodo getCookies.
     * @return La cookie.
     */
    public final String getCookies() {
        return model.getCookies();
    }

    /** Método para la firma del envío.
     */
    public final Object signer() {
        LOG.debug("Procedemos a firmar el envío.");
        if ( getOS().contains("windows") ) {
        	if (getModel().getCertificate() != null) {
            	controller.sign.if_.limpiar(this);
            }
        	SignerController.setCertificado(null);
        } else {
        	signer = new SignerController(this);
        }
        mostrarPantallaProgreso(null);

        try {
            FicheroCAdES salida = signer.firmar();

            if (salida != null) {
                // Envía el fichero firmado al servidor
                Object respuesta = enviarDocServidor(salida);
                model.progressNext();
                procesando(false);
                return respuesta;
            } else {
            	LOG.error("El resultado del proceso de firma es null.");
            		SimpleSwingBrowser.getBrowser().getEngine().executeScript("borrarJustificante();");
            		SimpleSwingBrowser.showMessage("No se ha podido realizar el envío de los documentos. "
            				+ "Revise que tenga los drivers actualizados, un lector compatible con dichos "
            				+ "drivers, la tarjeta conectada y vuelva a intentarlo.");
            	model.disablePantallaProgreso();
            }
        } catch (lexNET_Escritorio.src.u431u43bu443.if_ e) {
        	if ( !getOS().contains("mac os") ) {
        		controller.sign.if_.limpiar(this);
        	}
        	SignerController.setCertificado(null);
        	SignerController.setFicheroFirmado(null);

        	self.getModel().showMessage(
        			for_.getString("javaFX.error.FCySE.NoDocSigned", "El archivo adjuntado no se encuentra " 
        			+ "firmado. Por favor firme el documento principal y adjunte de nuevo el documento."));
        	LOG.error("El documento principal no esta firmado y el rol logado requiere que este firmado "
        			+ "(Profesional FCySE)", e);
        }catch (Exception e) {
            model.disablePantallaProgreso();
            LOG.error("Error al enviar el documento al servidor.", e);
        }
        return null;
    }

    /** Ejecuta el proceso de firma del envío.
     */
    public final void signer2() {
        LOG.info("Entra en signer2");
        controller.sign.do_ hebra = new controller.sign.do_(this, false);
        hebra.run();
    }

    /**  Método para enviar recibís de multiples notificaciones.
     */
    public final void envioRecibis2() {
        LOG.info("Entro envioRecibis2");
        controller.sign.do_ hebra = new controller.sign.do_(this, true);
        hebra.run();
        LOG.info("Salgo envioRecibis2");
    }

    protected final TransferService getTransferService() throws lexNET_Escritorio.src.u43au430u442u44c.do_ {
        if ( transferService == null ) {
        	Properties transferServiceProps = (Properties)for_.getDefaultProperties().clone();
            transferServiceProps.setProperty("cert.subjectDN", model.getParametros().getSubjectDN());
            transferServiceProps.setProperty("cert.serialNumber", model.getParametros().getSerialNumber());
            transferServiceProps.setProperty("cert.issuerDN", model.getParametros().getIssuerDN());
            transferServiceProps.setProperty("https.url", model.getParametros().getHttpsUrl());
            transferServiceProps.setProperty("https.url.contextroot", model.getParametros().getContextRoot());
            transferServiceProps.setProperty("https.postSize", model.getParametros().getPostSize());
            transferServiceProps.setProperty("cookie.jsessionid", model.getParametros().getCookies().split("=")[1]);
            transferService = new lexNET_Escritorio.src.u43au430u442u44c.for_(for_.getProperties(), transferServiceProps, model.getParametros());
        }
        return transferService;
    }

    /** Método que envía el fichero firmado al servidor.
     * @return Object con la respuesta del servidor, o null si el envío falla.
     */
    private Object enviarDocServidor(FicheroCAdES ficheroFirmado) {
    	LOG.info("Envio de documento a servidor");

        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            ficheroFirmado.escribir(byteArrayOutputStream);
            return getTransferService().enviar(byteArrayOutputStream.toByteArray(), "1", "", true).getResponse();
        } catch (new_ ssle) {
            String msg = "Error creando SSL";
            SimpleSwingBrowser.getBrowser().getEngine().executeScript("document.getElementById(\"atributoError\").value=\"error.verify.certificate.ssl\"");
            LOG.info(msg, ssle);
        } catch (NoRouteToHostException ne) {
            String msg = "Error enviando el documento MIME. Error perdida de conexion";
            SimpleSwingBrowser.getBrowser().getEngine().executeScript("document.getElementById(\"atributoError\").value=\"error.envio.noroutetohostexception\"");
            LOG.info(msg, ne);
        } catch (SocketException se) {
            String msg = "Error enviando el documento MIME,Error en sochet";
            SimpleSwingBrowser.getBrowser().getEngine().executeScript("document.getElementById(\"atributoError\").value=\"error.envio.socketexception\"");
            LOG.info(msg, se);
        }  catch (lexNET_Escritorio.src.u43au430u442u44c.do_ e) {
            String msg = "Error enviando el documento al servidor (HttpsException) ";
            SimpleSwingBrowser.getBrowser().getEngine().executeScript("document.getElementById(\"atributoError\").value=\"error.envio.httpsexception\"");
            LOG.info(msg, e);
        } catch (Exception e) {
            String msg = "Error enviando el documento al servidor (Exception) ";
            SimpleSwingBrowser.getBrowser().getEngine().executeScript("document.getElementById(\"atributoError\").value=\"error.envio.smime\"");
            LOG.info(msg, e);
        }
        return null;
    }

    /** Envía los recibís de las notificaciones.
     */
    public final void envioRecibis() {
        try {
            LOG.debug("Llamamos al método de enviar recibís.");
            if ( getOS().contains("windows") ) {
                if (getModel().getCertificate() != null) {
                    controller.sign.if_.limpiar(this);
                }
                signer.setCertificado(null);
                SignerController.setCertificado(null);
                SignerController.setFicheroFirmado(null);
            }
            signer.recibir(this);
        } catch (lexNET_Escritorio.src.u431u43bu443.do_ e) {
            getModel().getDialogos().mostrarDialogo(
            		for_.getString("javaFX.NoDriversException.Msj"), 
            		for_.getString("javaFX.err.Rec"), Boolean.FALSE);
        } catch (Exception e) {
            LOG.error("Error envioRecibis", e);
            model.showMessage("Error durante la recepción de notificaciones.");
            model.disablePantallaProgreso();
        }
    }

    /** Método para cambiar el idioma a cualquiera de los disponibles
     * @param idioma Variable con el idioma al que cambiar
     */
    public final void cambiarIdioma(final String idioma) {
        try {
        	LOG.debug("Procedemos a cambiar el idioma.");
            if (for_.getProperties().getProperty("idioma").equals(idioma)) {
                LOG.debug("Idioma a cargar, identico al cargado.");
            } else {
            	for_.getProperties().setProperty("idioma", idioma);
            	cambiarPropertiesIdioma(for_.getProperties());
            	model.recargarVista();
            	SimpleSwingBrowser.saveProperties(for_.getProperties());
            }
        } catch (Exception e) {
            LOG.error("Error cambiarIdioma", e);
        }
    }

    /** El método 'setMaxTotalDocSize' se encarga de almacenar en el modelo el tamaño máximo del documento.
     * @param in Tamaño máximo del documento.
     */
    public final void setMaxTotalDocSize(final String in) {
        model.setMaxTotalDocSize(in);
    }

    /** El método se encarga de lanzar el selector de ficheros.
     * @param tipo el tipo de fichero que ha de seleecionarse.
     * @return Fichero seleccionado.
     */
    public final String selectFile(final String tipo) {
        return model.selectFile(tipo);
    }
    /** Operación sin implementación; devuelve siempre null.
     * @return null.
     */
    public final Object incorporarASGP() {
        return null;
    }

    /** Metodo encargado de la descodificación de la ruta del archivo.
     * @param in Ruta del archivo sin codificar.
     * @return Ruta del archivo decodificada.
     */
    private String abrirDocumento(final String in) {
    	LOG.info("AcusesExceso = " +  self.getParametros().getAcusesExceso());
    	rutaDecodificada = new String(Base64.getDecoder().decode(in));
    	procesando(true);
    	
    	LOG.info("Abriendo fichero con ruta codificada en Base64: " + in);
    	LOG.info("RutaDecodificada: " + rutaDecodificada);
    	if (model.openFile(rutaDecodificada)) {
    		LOG.info("Abriendo fichero con ruta decodificada de Base64:" + rutaDecodificada);
    		procesando(false);
    		return "true";
    	} else {
    		if (self.getParametros().getAcusesExceso().contains("1")) {
    			String rutaDestino = System.getProperty("java.io.tmpdir");
		    	String nameFile = rutaDecodificada.substring(rutaDecodificada.lastIndexOf("/") + 1, rutaDecodificada.length());
		    	if (!rutaDestino.endsWith(File.separator)) {
		    		rutaDestino += File.separator;
		    	}
		    	rutaDecodificada = rutaDestino + nameFile;
    		}
    		if (model.openFile(rutaDecodificada)) {
        		LOG.info("Abriendo fichero con ruta decodificada de Base64:" + rutaDecodificada);
        		procesando(false);
        		return "true";
        	}
    	}
    	LOG.warn("No se ha podido abrir el fichero con ruta codificada en Base64: " + in);
    	LOG.info("No se ha podido abrir el fichero con ruta decodificada de Base64:" + rutaDecodificada);
    	procesando(false);
    	return rutaDecodificada;
    }

    /** Función encargada de abrir y descargar Documentos.
     * @param in String con el path del fichero.
     * @param excesoCabida String con el flag excesoCabida (1 - es exceso cabida)
     * @return String con el resultado de la apertura.
     */
    public final String abrirDocumento(final String in, final String excesoCabida) {
    	LOG.info("entra abrirDocumento");
    	if (excesoCabida.equals("1")) {
    		String rutaDestino = System.getProperty("java.io.tmpdir");
    		String nameFile = in.substring(in.lastIndexOf(File.separator), in.length());
    		try {
    			getTransferService().descargar(nameFile, rutaDestino, false, false, true);
    		} catch (Exception e) {
				LOG.error("Error.", e);
				return in;
			}
		    if (!rutaDestino.endsWith(File.separator)) {
		    	rutaDestino += File.separator;
		    }
		    return "";
    	} else {
    		return abrirDocumento(in);
    	}
    }

    /** El método "saveProperties"guarda la información en el fichero properties.
     * @param properties propiedades.
     */
    public final void saveProperties(final Properties properties) {
        model.saveProperties(properties);
    }

    /** Metodo encargado de la conexión SSL.
     */
    public final void initConnection() {
        connect = new ConnectionLexnet(this);
    }

    /** Obtiene el icono personalizado.
     * @return Imagen.
     */
    public final Image getIconoLexnet() {
        return model.getIconoLexnet();
    }
    /** Obtiene el icono del chip según el sistema operativo.
     * @return Icono.
     */
    public final String getIconoChip() {
        return model.getIconoChip(self.getOS());
    }
    /**El método comprueba que el protocolo de la url utiliza https.
     */
    public final boolean protocoloAdecuado(final String tmp) {
        LOG.debug("Inicio protocoloAdecuado");

        if (tmp == null) {
            return false;
        }
        String aux = tmp.substring(0, tmp.indexOf(':'));
        LOG.info("Protocolo utilizado por la URL: " + aux);
        if (aux.equals("https")) {
        	LOG.debug("Fin protocoloAdecuado");
            return true;
        } else {
        	LOG.debug("Fin protocoloAdecuado");
            return false;
        }
    }

    /** El método 'descargarArchivo' se encarga de descargar archivos.
     * @param url Dirección del archivo a descargar.
     * @param nombre Nombre con el que se descargará el archivo
     */
    public final void descargarArchivo(final String url, final String nombre) {
        LOG.debug("Inicio descargarArchivo");

        URIBuilder urlToDownloadFile = crearUri(url);

        if (urlToDownloadFile != null) {
            model.descargarFichero(urlToDownloadFile.toString(), nombre, ".pdf");
        }
        procesando(false);
        LOG.debug("Fin descargarArchivo");
    }
    /** El método 'descargarArchivoGeneral' se encarga de descargar archivos.
     * @param url Dirección del archivo a descargar.
     * @param nombre Nombre con el que se descargará el archivo
     */
    public final void descargarArchivoGeneral(final String url, final String nombre) {
        LOG.debug("Inicio descargarArchivoGeneral");
        procesando(true);
        model.descargarArchivoGeneral(url, nombre);
        procesando(false);
        LOG.debug("Fin descargarArchivoGeneral");
    }

    /** El método 'descargarArchivoMultipleForm' se encarga de descargar archivos general.
     * @param form Formulario de los archivos a descargar.
     * @param nombre Nombre con el que se descargará el archivo
     * @param path Path a la servlet.
     */
    public final void descargarArchivoMultipleForm(final String path, final String nombre, final Object form) {
    	procesando(true);
        LOG.debug("Inicio descargarArchivoForm");
        URIBuilder urlCreator = crearUri(path);
        boolean mensajeSeleccionado = false;

        String idMsj = "";
        if (form instanceof org.w3c.dom.Element) {
            org.w3c.dom.NodeList inputs = ((org.w3c.dom.Element) form).getElementsByTagNameNS("*", "input");

            for (int i = 0; i < inputs.getLength(); i++) {
                org.w3c.dom.Node input = inputs.item(i);
                HTMLInputElement inputEl = (HTMLInputElement) input;

                String name = inputEl.getAttribute("name");
                if (name != null) {

                    String mensaje = null;

                    if (inputEl.getAttribute("type").equals("checkbox")) {
                        if (inputEl.getChecked()) {
                              mensajeSeleccionado = true;
                              mensaje = aniadirParametro(inputEl, name, urlCreator, "descargar");
                        }
                    } else {
                        mensaje = aniadirParametro(inputEl, name, urlCreator, "descargar");
                    }

                    if (mensaje != null) {
                        idMsj = mensaje;
                    }
                }
            }
        }

        if (mensajeSeleccionado && urlCreator != null) {
              model.descargarFichero(urlCreator.toString(), generarNombreZip(nombre, idMsj), ".zip");
              SimpleSwingBrowser.getBrowser().getEngine().executeScript("cambiarLeido();");
              LOG.debug("Cambia leidos.");
        } else {
            model.showMessage(for_.getString("javaFX.error.ERROR_NO_MENSAJE_SELEC"));
            LOG.debug(for_.getString("javaFX.error.ERROR_NO_MENSAJE_SELEC"));
        }
        procesando(false);
        LOG.debug("Fin descargarArchivoForm");
    }

    /**
     * Metodo para informar de que se esta procesando algo.
     */
    public final void procesando(boolean iniciarProcesamiento) {
    	LOG.info("Inicio procesando con valor " + Boolean.toString(iniciarProcesamiento));
    	if (iniciarProcesamiento) {
    		LOG.info("Inicio procesando (true)");
	    	SimpleSwingBrowser.getBrowser().getJfxPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    	LOG.info("Fin procesando (true)");
    	} else {
    		LOG.info("Inicio procesando (false)");
	    	SimpleSwingBrowser.getBrowser().getJfxPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    	LOG.info("Fin procesando (false)");
    	}
    }

    /**
     *  Añadimos el valor del atributo del input a los parámetros del formulario de la url a descargar.
     *  @param inputEl Input del cual se toma el valor a añadir.
     *  @param urlCreator URL a la que añadiremos los parametros del formulario.
     *  @return El valor correspondiente si se trata del id del mensaje.
     */
    private String aniadirParametro(final HTMLInputElement inputEl, final String name, final URIBuilder urlCreator, final String operation) {
    	LOG.debug("Inicio aniadirParametro");
    	if (name != null) {
        	if (name.equals("msj")) {
        		LOG.debug("Fin aniadirParametro");
        		return addParametro(inputEl, name, urlCreator, operation);
        	} else {
        		addParametro(inputEl, name, urlCreator, operation);
        	}
        }
    	LOG.debug("Fin aniadirParametro");
    	return null;
    }

    private String addParametro(HTMLInputElement inputEl, final String name, final URIBuilder urlCreator, final String operation) {
    	LOG.debug("Inicio addParametro");
    	String value = inputEl.getAttribute("value");

    	if (name.equals("motivo")) {
    		value = inputEl.getTextContent();
    	}

    	if ((!FILTER_PARAMS_SET.contains(name))
    			|| operation.equals(name)) {
    		LOG.info("Cargamos parametro " + name + " con valor " + value + " en la url.");
    		urlCreator.addParameter(name, value);

    		if (name.equals("msj")) {
    			LOG.debug("Fin addParametro");
    			return value;
    		}
    	}
    	LOG.debug("Fin addParametro");
    	return null;
    }

    /**
     *  Añadimos el valor del textarea a los parámetros del formulario de la url a descargar.
     *  @param inputEl Textarea del cual se toma el valor a añadir.
     *  @param urlCreator URL a la que añadiremos los parametros del formulario.
     *  @return Siempre null.
     */
    private String addParametro(HTMLTextAreaElement inputEl, final String name, final URIBuilder urlCreator, final String operation) {
    	LOG.debug("Inicio addParametro");

        String value = inputEl.getValue();
	    LOG.info("Cargamos parametro textarea " + name + " con valor " + value + " en la url.");
	    urlCreator.addParameter(name, value);

    	LOG.debug("Fin addParametro");
    	return null;
    }

    /** El método 'descargarArchivoForm' se encarga de descargar archivos general.
     * @param form Formulario de los archivos a descargar.
     * @param nombre Nombre con el que se descargará el archivo
     * @param path Path a la servlet.
     */
    public final void descargarArchivoForm(final String path, final String nombre, final Object form) {
        LOG.debug("Inicio descargarArchivoForm");
        procesando(true);

        URIBuilder urlCreator = crearUri(path);

        String idMsj = "";

        if (form instanceof org.w3c.dom.Element) {
            idMsj = aniadirInputParams(form, urlCreator, idMsj);
            aniadirTextareaParams(form, urlCreator);

            if (urlCreator != null) {
                model.descargarFichero(urlCreator.toString(), generarNombreZip(nombre, idMsj), ".zip");
                LOG.debug("Fin descargarArchivoForm");
            }
        }
        procesando(false);
    }

    /**
    *  Añadimos el valor de los textarea a los parámetros del formulario de la url a descargar.
    *  @param form Formulario con los textarea a añadir como parámetros a la url a descargar.
    *  @param urlCreator URL a la que añadiremos los parametros del formulario.
    */
	private void aniadirTextareaParams(final Object form, final URIBuilder urlCreator) {
		org.w3c.dom.NodeList textarea = ((org.w3c.dom.Element) form).getElementsByTagNameNS("*", "textarea");

		for (int i = 0; i < textarea.getLength(); i++) {
            org.w3c.dom.Node input = textarea.item(i);
            HTMLTextAreaElement inputEl = (HTMLTextAreaElement) input;

            String name = inputEl.getAttribute("name");
            if (name != null) {
            	addParametro(inputEl, name, urlCreator, "descargar");
            }
        }
	}

    /**
     *  Añadimos los valores de los input a los parámetros del formulario de la url a descargar.
     *  @param form Formulario con los input a añadir como parámetros a la url a descargar.
     *  @param urlCreator URL a la que añadiremos los parametros del formulario (los radio solo si están seleccionados).
     *  @param idMsj Variable para almacenar el id del mensaje.
     *  @return valor de idMsj.
     */
	private String aniadirInputParams(final Object form, final URIBuilder urlCreator, final String idMsj) {
		String salida = idMsj;
		org.w3c.dom.NodeList inputs = ((org.w3c.dom.Element) form).getElementsByTagNameNS("*", "input");

        for (int i = 0; i < inputs.getLength(); i++) {
            org.w3c.dom.Node input = inputs.item(i);
            HTMLInputElement inputEl = (HTMLInputElement) input;

            String name = inputEl.getAttribute("name");
            if (name != null) {
            	if (name.equals("msj")) {
            		salida = aniadirParametro(inputEl, name, urlCreator, "descargar");
            	} else {
            		if (inputEl.getType().equals("radio")) {
            			if (inputEl.getChecked()) {
            				aniadirParametro(inputEl, name, urlCreator, "descargar");
            			}
            		} else {
            			aniadirParametro(inputEl, name, urlCreator, "descargar");
            		}
            	}
            }
        }
		return salida;
	}

	/** Método que se encarga de descargar los PDFs generados, con el fin de imprimirlos.
     * @param form formulario sobre el que se generan los documentos PDF.
     * @param nombre nombre con el que se descargará el documento.
     * @param path ruta donde se encuentra el servlet encargado de generar el PDF.
     */
    public final void imprimirArchivoForm(final String path, final String nombre, final Object form) {

        LOG.debug("Inicio imprimirArchivoForm");
        procesando(true);

        URIBuilder urlCreator = crearUri(path);
        String idMsj = "";

        if (form instanceof org.w3c.dom.Element) {
        	
            org.w3c.dom.NodeList inputs = ((org.w3c.dom.Element) form).getElementsByTagNameNS("*", "input");

            for (int i = 0; i < inputs.getLength(); i++) {
                org.w3c.dom.Node input = inputs.item(i);
                HTMLInputElement inputEl = (HTMLInputElement) input;

                String name = inputEl.getAttribute("name");
                if (name != null) {
                	if (name.equals("msj")) {
                		idMsj = aniadirParametro(inputEl, name, urlCreator, "imprimir");
                	} else {
                		aniadirParametro(inputEl, name, urlCreator, "imprimir");
                	}
                }
            }

            if (urlCreator != null) {
                model.descargarFichero(urlCreator.toString(), idMsj + nombre, ".pdf");
            }
        }
        procesando(false);

        LOG.debug("Fin imprimirArchivoForm");
    }

	/** Cambia los enlaces del elemento para descargar el resultado como fichero xls.
	 * @param div Elemento con los enlaces.
	 */
	public final void changeLinkExcel(Object div) {
		procesando(true);
		LOG.debug("Inicio changeLinkExcel");
		if (div instanceof org.w3c.dom.Element) {
			org.w3c.dom.NodeList links = ((Element) div).getElementsByTagNameNS("*", "a");
			for (int i = 0; i < links.getLength(); i++) {
				org.w3c.dom.Node input = links.item(i);
	            HTMLAnchorElement link = (HTMLAnchorElement) input;
	            if (link != null) {
	            	link.setHref("javascript:java.descargarArchivoGeneral('" + link + "', '" + "resultado" + ".xls" + "')");
	            }
			}
		}
		procesando(false);
		LOG.debug("Fin changeLinkExcel");
	}

    /** Método que genera el nombre del zip.
     * @param nombre Nombre del archivo a descargar (aquí solo se genera el nombre del zip).
     * @param idMsj Indentificador del mensaje
     * @return Nombre del archivo.
     */
    private String generarNombreZip(final String nombre, final String idMsj) {
    	LOG.debug("Inicio generarNombreZip.");
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date()).replace(" ", "").replace(":", "").replace("-", "") + "_" + idMsj + "_" + nombre;
    }

    /** Método que crea el objeto encargado de formar la URL del servlet que recuperará el fichero que el usuario vaya a descargar.
     * @param path Path del servlet que se solicita que genere el PDF.
     * @return URI creada para la descarga.
     */
    private URIBuilder crearUri(String path) {
    	LOG.debug("Inicio crearUri.");
        URIBuilder uri = null;
        try {
             uri = new URIBuilder(obtenerEntorno() + path);
        } catch (URISyntaxException e) {
            LOG.error("Error al crear la URI.", e);
        }
        return uri;
    }

    /** Método que cierra la navegación.
     */
    public final void close() {
        try {
        	System.exit(0);
        	LOG.debug("Fin close");
	    } catch (Exception e) {
	     LOG.error("Se ha producido una excepción al intentar intentar cerrar la aplicacion" + e);
	     model.showMessage(for_.getString("javaFX.error.ERROR_CERRAR"));
	     LOG.debug("Fin close");
	    }
    }

    /** Método que generar un adjunto con los datos de la incidencia.
     * @param destino destino al que se guardará el ZIP.
     */
    public final void creadorAdjuntoIncidencia(final String destino) {
    	LOG.debug("Inicio creadorAdjuntoIncidencia.");
    	procesando(true);
    	try {
    		Platform.runLater(() -> guardarInformacionIncidencia(destino));
    		LOG.debug("Fin creadorAdjuntoIncidencia");
    	} catch (Exception e) {
    		LOG.error("Se ha producido una excepcion al intentar generar el adjunto de incidencia" + e);
    		LOG.debug("Fin creadorAdjuntoIncidencia");
    	}
    	procesando(false);
    }

    /** Captura la pantalla del usuario con las medidas proporcionadas.
     * @param width Ancho de la imagen obtenida.
     * @param height Alto de la imagen obtenida.
     */
    public final void captureScreen(int width, int height) {
    	LOG.debug("Inicio captureScreen");
        model.captureScreen(width, height);
    }

    /**
     * Método para invocar al método "conectar" ConnectionLexnet.java.
     */
    public final void conectar() {
    	LOG.debug("Inicio conectar: ");
    	procesando(true);
    	LOG.info("conectar() - Sistema Operativo (usuario): " + getOS());
		if (getOS().contains("windows")) {
			LOG.info("conectar() - WINDOWS");
			connectionSSL(ConnectionLexnet.SSL_SOFTWARE, null);
			LOG.info("FIN conectar() - WINDOWS");
		} else if (getOS().contains("mac os")) {
			LOG.info("conectar() - macOS");
			String[] sp = checkSmartCardReader().split("@");
			int salidaint = 0;
			if (salidaint == 0) {
				model.setConectado(true);
			} else {
				checkErrorsFromSmartCard(salidaint, sp[sp.length - 1]);
				procesando(false);
			}
			LOG.info("FIN conectar() - macOS");
		} else if (getOS().contains("linux")) {
			LOG.info("conectar() - LINUX");
			model.setConectado(true);
			LOG.info("FIN conectar() - LINUX");
		} else {
			LOG.info("Fin Conectar: ERROR - Sistema operativo del usuario " + getOS() + 
					"diferente a " + "windows" + ", " + "mac os" + "y " + "linux");
			model.showMessage(for_.getString("javaFX.error.ERROR_NO_CERTIFICADO"));
		}
		procesando(false);
		LOG.info("Fin conectar:");
    }

    /**El método obtiene la url, para generar la correcta para hacer la descarga.
     * @return entorno Entorno.
     */
    private String obtenerEntorno() {
    	LOG.debug("Inicio obtenerEntorno");
        String aux = null;
        //Obtenemos la URL donde se conecta
        aux = ConnectionLexnet.getUrlEntorno();
        //Borramos /lexnetWeb/ donde estuviera
        if ( aux != null ) {
        	aux = aux.replace("/lexnetWeb/", "");
        }
        return aux;
    }

    /** El método "defaultFolders" se encarga de crear los directorios necesarios para el funcionamiento de la aplicación.
     */
    public final void defaultFolders() {
        model.defaultFolders();
    }

    /** El método "launchUrl" se encarga de abrir con el PDF viewer del sistema operativo el archivo PDF descargado en el caché.
     * @param ruta ruta del archivo a mostrar.
     */
    public final void launchUrl(final String ruta) {
        if (model.openFile(ruta)) {

        } else {
            model.showMessage("Se ha producido un error al intentar abrir el fichero: ");
        }
    }

    /** El método "entorno web" se encarga de pasar el entorno web en donde se ejecuta la applet.
     * @return Entorno web.
     */
    public final String entornoWeb() {
    	String auxEnt = model.getEntornoWeb();
    	if (auxEnt.equals("Produccion")) {
    		return " ";
    	} else {
    		return auxEnt;
    	}
    }

    public String getOS() {
        return model.getOS();
    }

    public Provider getProvider(boolean esSoftware, String driver) {
        return model.getProvider(esSoftware, driver);
    }
    public BeanParametros getParametros() {
        return model.getParametros();
    }
    public void disablePantallaProgreso() { };
    public void progressNext() { };

    public Object showComboCertificates(Object[] array) {
    	return model.showComboCertificates(array);
    }

    public final void mostrarPantallaProgreso(int[] pasos) {
    }

    public boolean hayConexion(String url) {
    	return connect.hayConexion(url);
    }

    public void configProxy() {
    	connect.configProxy();
    }

	public boolean controlVersionJava() {
		return lexNET_Escritorio.src.u441u442u430.do_.controlVersionJava();
	}

	public KeyStore log2lexNETWeb(char[] pin) {
		return model.loadKeyStore(pin, this);
	}

	public List<SignerUnity> getCertificates() {
		return signer.getCertificates();
	}

	public void setCertificateToSign(SignerUnity selectedItem, boolean isRecibi) {
		Platform.runLater(() -> firmarCertificado(selectedItem, isRecibi));
	}

	public SignerUnity getCertificateToSign() {
		return certificateToSign;
	}

	public SSLContext getSSLContext() {
		return connect.getSSLContext();
	}

	public KeyStore initKeyStore(char[] password, Provider provider) {
		return model.initKeyStore(password, provider);
	}

	/** Método que se implementa para crear un borrador de un envío. */
	public void crearBorrador() {
		LOG.debug("Inicio crearBorrador");
		procesando(true);
		ArrayList<String> listaFicheros = new ArrayList<String>();
		Object docPrincipal = null;
		try {
			docPrincipal = SimpleSwingBrowser.getBrowser().getEngine().executeScript(DOC_PRINCIPAL_JAVASCRIPT);
		} catch (Exception e) {
			LOG.info("No se ha recuperado el documento principal.", e);
		}

		Node nodoActual = (Node) docPrincipal;

		if (nodoActual != null && nodoActual.hasAttributes()) {
			NamedNodeMap atributos = nodoActual.getAttributes();
			for (int i = 0; i < atributos.getLength(); i++) {
				Node item = atributos.item(i);
				String itemName = item.getLocalName();
				if (itemName.equals("onclick") && item.getTextContent().contains("abrirDocumento")) {
					String ficheroPath = item.getTextContent().substring(
							item.getTextContent().indexOf('"') + 1, item.getTextContent().lastIndexOf('"'));
					if (ficheroPath != null && ficheroPath.length() > 0) {
						listaFicheros.add(ficheroPath);
					}
				}
			}
		}

		if (docPrincipal != null) {
			Node docAdjuntos = null;
			int i = 0;
			do {
				try {
					docAdjuntos = (Node) SimpleSwingBrowser.getBrowser().getEngine().executeScript(
							DOC_ADJUNTOS_JAVASCRIPT + "[" + i + "].getElementsByTagName(\"a\")[0]");
					NamedNodeMap atributosAdjuntos = docAdjuntos.getAttributes();
					int j = 0;
					Node item = atributosAdjuntos.item(j);
					while (item != null) {
						String itemName = item.getLocalName();

						if (itemName.equals("onclick") && item.getTextContent().contains("abrirDocumento")) {
							String ficheroPath = item.getTextContent().substring(
									item.getTextContent().indexOf('"') + 1,
									item.getTextContent().lastIndexOf('"'));
							if (ficheroPath != null && ficheroPath.length() > 0) {
								listaFicheros.add(ficheroPath);
							}
						}
						j++;
						item = atributosAdjuntos.item(j);
					}
					i += 2;
				} catch (Exception e) {
					LOG.error("No se obtiene el nodo.", e);
					docAdjuntos = null;
				}
			} while (docAdjuntos != null);
		} else {
			Node docAdjuntos = null;
			int i = 0;
			do {
				try {
					docAdjuntos = (Node) SimpleSwingBrowser.getBrowser().getEngine().executeScript(
							DOC_ADJUNTOS_JAVASCRIPT + "[" + i + "].getElementsByTagName(\"a\")[0]");
					NamedNodeMap atributos = docAdjuntos.getAttributes();
					int j = 0;
					Node item = atributos.item(j);
					while (item != null) {
						String itemName = item.getLocalName();
						if (itemName.equals("onclick") && item.getTextContent().contains("abrirDocumento")) {
							String ficheroPath = item.getTextContent().substring(
									item.getTextContent().indexOf('"') + 1,
									item.getTextContent().lastIndexOf('"'));
							if (ficheroPath != null && ficheroPath.length() > 0) {
								listaFicheros.add(ficheroPath);
							}
						}
						j++;
						item = atributos.item(j);
					}
					i += 2;
				} catch (Exception e) {
					LOG.info("No se obtiene el nodo.", e);
					docAdjuntos = null;
				}
			} while (docAdjuntos != null);
		}
		
		String carpetaBorrador = Long.toString(System.currentTimeMillis());
		copiarFicheros(listaFicheros, carpetaBorrador);
		SimpleSwingBrowser.getBrowser().getEngine().executeScript("document.getElementById(\"formulario\").submit();");
		procesando(false);

		LOG.debug("Fin crearBorrador");
	}

	/**
	 * Devuelve la ruta que contiene los borradores del usuario. Si la carpeta
	 * configurada no existe, devuelve la carpeta por defecto.
	 * 
	 * @return carpetaBorrador: Contiene la ruta de la carpeta del usuario con los
	 *         borradores.
	 */
	public String getCarpetaBorradoresAsString() {
		Properties properties = new Properties(for_.getProperties());
		String carpetaBorrador = "";
		if (properties.getProperty("CarpetaBorradores") != null) {
			String userDraftFolder = properties.getProperty("CarpetaBorradores");
			Path userDraftFolderPath = Paths.get(userDraftFolder);
			if (userDraftFolderPath.toFile().exists()) {
				carpetaBorrador = properties.getProperty("CarpetaBorradores");
			} else {
				carpetaBorrador = System.getProperty("user.home") + File.separator + "Documents" + File.separator
						+ "LexNET-Borradores";
			}
		} else {
			carpetaBorrador = System.getProperty("user.home") + File.separator + "Documents" + File.separator
					+ "LexNET-Borradores";
		}
		return carpetaBorrador;
	}
	
	/**
	 * Devuelve la ruta que contiene los borradores del usuario.
	 * 
	 * @return carpetaBorrador: Contiene la ruta de la carpeta del usuario en base64
	 * 						  con los borradores.
	 */
	public String getCarpetaBorradores() {
		return Base64.getEncoder().encodeToString(getCarpetaBorradoresAsString().getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Construye la lista de borradores en el sistema del usuario.
	 */
	public void cargaCarpetaBorrador() {
		SimpleSwingBrowser.getBrowser().getEngine().executeScript("cargaBorrador();");
	}

	public boolean verificarFiles(Object hash, Object rutaPrincipal, Object nombreFichero) {
		LOG.debug("Entra en verificarFiles.");

			String hashFichero = (String) hash;
			String rutaFicheros = (String) rutaPrincipal;
			int indiceFolder = rutaFicheros.lastIndexOf(File.separator);
			if (indiceFolder > 0) {
				rutaFicheros = rutaFicheros.substring(0, indiceFolder);
			} else {
				LOG.error("No existe separador '" + File.separator + "' en la ruta.");
				rutaFicheros = rutaFicheros.substring(0, rutaFicheros.length());
			}

			String rutaFichero = rutaFicheros + File.separator + nombreFichero;
			String hashCalculado = null;

			File fichero = new File(rutaFichero);
			if (fichero.exists()) {
				hashCalculado = calcularHash(rutaFichero, "SHA");
			}

			if (hash != null && !hash.equals("") && hashCalculado != null) {
				if (!hashFichero.equals(hashCalculado)) {
					if ( getOS().contains("mac os") ) {
						return false;
					} else {
						model.showMessage(for_.getString("showDialog.message.confirmation",
								"El fichero {0} ha sido alterado con posterioridad a la selección del "
						  		 + "documento.\n Debe borrar y adjuntar el nuevo documento actualizado.")
						  		 		.replace("{0}", rutaFichero));
					}
					return false;
				}
			}
		LOG.debug("Fin verificarFiles.");
		return true;
	}

	public String calcularHash(String fichero, String algoritmo) {
		MessageDigest digest = null;

		try {
			digest = MessageDigest.getInstance(algoritmo);
		} catch (NoSuchAlgorithmException ex) {
			LOG.error("Exception type NoSuchAlgorithmException: ", ex);
		}

		if (digest != null) {
			return calcHash(fichero, digest);
		}

		return null;
	}

	private String calcHash(String fichero, MessageDigest digest) {
		try {
			try (InputStream fis = new FileInputStream(fichero)) {
				int leidos = 0;
				byte[] buffer = new byte[8192];

				while (leidos != -1) {
					leidos = fis.read(buffer);

					if (leidos > 0) {
						digest.update(buffer, 0, leidos);
					}
				}
			}
		} catch (FileNotFoundException ex1) {
			LOG.error("Exception type FileNotFoundEXception: ", ex1);
			return null;
		} catch (IOException ex) {
			LOG.error("Exception type IOException: ", ex);
			return null;
		}

		StringBuilder hexString = new StringBuilder();

		byte[] resumen = digest.digest();

		for (int i = 0; i < resumen.length; i++) {
			if ((0xFF & resumen[i]) < 0x10) {
				hexString.append("0" + Integer.toHexString((0xFF & resumen[i])));
			} else {
				hexString.append(Integer.toHexString(0xFF & resumen[i]));
			}
		}

		return hexString.toString();
	}

	/**
	 * Guarda el/los ficheros que contiene el borrador en el sistema del
	 * usuario.
	 * 
	 * @param listaFicheros Rutas de los ficheros a guardar.
	 * @param idPlantilla Id de la plantilla para la carpeta que se crea.
	 */
	private void copiarFicheros(ArrayList<String> listaFicheros, String idPlantilla) {
		if (!listaFicheros.isEmpty()) {
			String rutaBorradores = getCarpetaBorradoresAsString();
			String nuevaRutaDirectorio = rutaBorradores + File.separator + idPlantilla;
			Path nuevoPath = Paths.get(nuevaRutaDirectorio);
			if (!nuevoPath.toFile().exists()) {
				model.crearDirectorio(nuevaRutaDirectorio);
				for (int i = 0; i < listaFicheros.size(); i++) {
					model.guardarFichero(new String(Base64.getDecoder().decode(listaFicheros.get(i).getBytes())),
							nuevaRutaDirectorio, i);
				}
			} else {
				LOG.error("Carpeta del borrador ya existente.");
				SimpleSwingBrowser.showMessage(
						for_.getString("javaFx.error.existeDirectorio",
								"Los archivos del borrador no han sido guardados. "
								+ "Se ha intentado crear un directorio para el almacenamiento "
								+ "de los ficheros del borrador, pero ya existía en el sistema."));
			}
		}
	}

	public final List<String> detectUserSOJVM() {
		return model.detectUserSOJVM();
	}
	/**
	 * @param c Controlador.
	 * @return Almacén de claves creado.
	 */
	public final KeyStore createKeyStore(char[] password, Controller c, String configFileSunPKCS11) {
		return model.createKeyStore(password, c, configFileSunPKCS11);
	}
	/**
	 * @param c Controlador.
	 * @return Almacén de claves para el proceso de firma.
	 */
	public KeyStore createKeyStore2SignProcess(Controller c, List<String> configFileSunPKCS11) {
		return model.createKeyStore2SignProcess(c, configFileSunPKCS11);
	}

	 /**
	   * Elimina los borradores creados al enviar un documento a través de la aplicación.
	   *
	   * @param borrador: se incluye el nombre del borrador que se desea eliminar del equipo del usuario. 
	   */
	  public void borrarBorrador(String borrador) {
	    LOG.debug("Entramos en borrarBorrador.");

	    StringBuilder mensajeError = null;

	    if ((borrador != null) && (!borrador.equals(""))) {
	      String rutaBorradores = getCarpetaBorradoresAsString();
	      File carpetaBorrador = new File(rutaBorradores + File.separator + borrador);
	      Path rutaBase = Paths.get(rutaBorradores).toAbsolutePath().normalize();
	      Path rutaCarpeta = carpetaBorrador.toPath().toAbsolutePath().normalize();

	      if (!rutaCarpeta.startsWith(rutaBase) || rutaCarpeta.equals(rutaBase)) {
	        LOG.error("La ruta del borrador no pertenece a la carpeta de borradores: " + carpetaBorrador.getPath());
	      } else if (carpetaBorrador.exists()) {
	        final File[] ficheros = carpetaBorrador.listFiles();
	        ArrayList<String> errores = new ArrayList<String>();

	        for (File fichero: ficheros) {
	          if (!fichero.delete()) {
	            LOG.error("Error en el borrado del fichero: " + fichero.getPath());
	            errores.add(fichero.getPath());
	          }
	        }

	        if (errores.size() > 0) { 
	          mensajeError = new StringBuilder(for_.getString("javaFX.borradores.filefail"));
	          for(String error: errores) {
	            mensajeError.append(error + "\n");
	          }
	          mensajeError.append(for_.getString("javaFX.borradores.filefail2"));
	        } else {
	          if (!carpetaBorrador.delete()) {
	          	mensajeError = new StringBuilder(for_.getString("javaFX.borradores.folderfail2"));
	          	mensajeError.append(carpetaBorrador.getPath());
	          }
	        }

	        if (mensajeError != null) {
	          model.showMessage(mensajeError.toString());
	        }
	      } else {
	        LOG.error("No existe la carpeta del borrador: " + carpetaBorrador.getPath());
	        model.showMessage(for_.getString("javaFX.borradores.folderfail") + carpetaBorrador.getPath());
	      }
	    }
	    LOG.debug("Fin borrarBorrador.");
	  }

	public String checkSmartCardReader() {
		return model.checkSmartCardReader();
	}

	public void checkErrorsFromSmartCard(int salida, String devicename) {
		model.checkErrorsFromSmartCard(salida, devicename);
	}

	public boolean verificarFicheros(Object div) {
		LOG.info("Entra en verificarFicheros.");
		
		String[] links = div.toString().split(",");
		ArrayList<String> erroresFiles = new ArrayList<String>();
		for (int i = 0; i < links.length; i++) {
			String link = links[i];
			
			if (link != null && !link.equals("")) {
				String rutaHex = link.substring("abrirDocumento(".length(), link.lastIndexOf(')')).replace("\"", "");
				String ruta;
				if (rutaHex != null) {
					try {
						ruta = new String(Base64.getDecoder().decode(rutaHex), "ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						LOG.error("No se ha podido decodificarla ruta con el estandar 'ISO-8859-1'", e);
						ruta = new String(Base64.getDecoder().decode(rutaHex));
					}
					File file = new File(ruta);

					if (Files.notExists(file.toPath(), LinkOption.NOFOLLOW_LINKS)){
						Object excesos = SimpleSwingBrowser.getBrowser().getEngine()
								.executeScript("GetElementInsideContainer('LexnetAppletDiv', 'excesoCabida');");
						String[] acusesExceso = excesos.toString().split("[;]");
						if (!acusesExceso[i].equals("1")) {
							erroresFiles.add("El fichero " + ruta + " no existe.");
						}
					} else if (!Files.isReadable(file.toPath())) {
						Object excesos = SimpleSwingBrowser.getBrowser().getEngine()
								.executeScript("GetElementInsideContainer('LexnetAppletDiv', 'excesoCabida');");
						String[] acusesExceso = excesos.toString().split("[;]");
						if (!acusesExceso[i].equals("1")) {
							erroresFiles.add("No tiene permisos de lectura para " + ruta + ".");
						}
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < erroresFiles.size(); i++) {
			sb.append(erroresFiles.get(i) + "\n");
		}
		if (sb.toString().length() > 0) {
			model.showMessage(sb.toString());
			return false;
		} else {
			return true;
		}
	}
	public void console (Object o) {
		if ( lexNET_Escritorio.src.u438u441.do_.debug ) {
    		LOG.info("Mensaje: " + o.toString());
    	}
	}
    /** Metodo encargado de abrir el navegador con la URL correspondiente.
     * @param url Recibe la url a codificar.
     */
    public final void openDescarga(final String url) {
        LOG.debug("Inicio openDescarga.");

        if (Desktop.isDesktopSupported()) {

              try {
                Desktop.getDesktop().browse(new URL(url).toURI());
              } catch (IOException ex) {
            	  LOG.error("Exception type IOException: ", ex);
            	  LOG.error("Se ha producido una excepción al intentar abrir el navegador prederminado en el equipo del" 
                    + "usuario para redirigirle a la web de descarga", ex);
              } catch (URISyntaxException ex1) {
            	  LOG.error("Exception type URISyntaxException: ", ex1);
            	  LOG.error("Se ha producido una excepción al intentar abrir el navegador prederminado en el equipo del"
                          + "usuario para redirigirle a la web de descarga", ex1);
              }

        } else {
            LOG.error("Sistema Operativo No soportado metodo Desktop");
        }

        LOG.debug("Fin openDescarga");
    }

	/** Muestra la confirmación al usuario a través del modelo.
	 */
	public void mostrarConfirmacion() {
		LOG.debug("Entra en mostrarConfirmacion");
		 model.confirmar(this);
		LOG.debug("Sale en mostrarConfirmacion");
	}

	/** El método "cambiarPropertiesIdioma" se encarga cambiar las properties de idioma para todos los recursos de la aplicación.
	 * @param properties propiedades que dependende de cada idioma.
	 */
	public void cambiarPropertiesIdioma(Properties properties) {
		try (InputStream in = Model.class.getResourceAsStream(byte_.getPathIdioma(properties.getProperty("idioma")))) {
			for_.getDefaultProperties().load(in);
		} catch (IOException e1) {
			LOG.error("Error de entra/salida.", e1);
		}
	}
	
	/**
	 * Genera la información de la incidencia que el usuario ha relatado, todo ello, por medio de un ZIP.
	 * @param destino: contiene el destino del fichero comprimido.
	 */
	private void guardarInformacionIncidencia(final String destino) {
		String datosSessionUsuario = null;
		String datosSessionSuplantacion = null;

		// Se crea el fichero con las propiedades del sistema
		String txtSystemProperties = new StringBuilder().append(model.getRutaInformacion())
				.append("InformacionGeneral").append(".txt").toString();

		// Con el siguiente código se obtiene la cadena o información en texto de la sesion del usuario
		datosSessionUsuario = (String) SimpleSwingBrowser.getBrowser().getEngine()
				.executeScript("document.getElementById('datosSessionUsuario').innerHTML");

		// Con el siguiente código se obtiene la cadena o información en texto de la sesion de suplantación
		datosSessionSuplantacion = (String) SimpleSwingBrowser.getBrowser().getEngine()
				.executeScript("document.getElementById('datosSessionSuplantacion').innerHTML");

		//Se genera un fichero con las utilidades del sistema y la información del usuario.
		model.escribirInformacionSesion(txtSystemProperties, datosSessionUsuario, datosSessionSuplantacion);

		//Se crea un ZIP a partir del fichero de las propiedades del sistema 
		model.adjuntarInformacion(txtSystemProperties, destino);
	}

	/**
	 * Fija el certificado seleccionado y lanza el envío de recibís o la firma.
	 * @param selectedItem Certificado seleccionado.
	 * @param isRecibi Indica si se trata de un envío de recibís.
	 */
	private void firmarCertificado(SignerUnity selectedItem, boolean isRecibi) {
		SignerController.setCertificado(selectedItem);
		if (isRecibi) {
			self.envioRecibis();
		} else {
			SimpleSwingBrowser.getBrowser().getEngine().executeScript("ejecutarFirma();");
		}
	}

}
