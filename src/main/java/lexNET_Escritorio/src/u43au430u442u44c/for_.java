/*
 * Exchanges files with the portal over HTTPS, where every request's address is the base URL plus
 * context root from props and carries the session cookie and CSRF token. enviar splits the data
 * into chunks of https.postSize bytes and POSTs each one as a numbered part, keeping only the last
 * reply body. descargar saves a file into a folder, skipping the download when the file exists and
 * overwriting is off, and can then open it. Both go through abrir to build the connection and
 * respuesta to turn SSL failures and non-200 codes into exceptions.
 */
package lexNET_Escritorio.src.u43au430u442u44c;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.net.ssl.SSLException;

import model.beans.BeanParametros;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import services.TransferService;

/** Transferencia de ficheros con el servidor por HTTPS, con la cookie de sesión del portal.
 */
public class for_ implements TransferService {

    /** Logger usado para los registros y trazas de la aplicacion.*/
    private static final Logger LOG = LogManager.getLogger(for_.class);

    /** Datos del envío: https.url, https.url.contextroot, https.postSize y cookie.jsessionid. */
    private final Properties props;

    /** Parámetros del portal (token CSRF). */
    private final BeanParametros parametros;

    /** Crea el servicio.
     * @param configuracion Configuración del usuario.
     * @param props Datos del envío.
     * @param parametros Parámetros del portal.
     */
    public for_(final Properties configuracion, final Properties props, final BeanParametros parametros) {
        this.props = props;
        this.parametros = parametros;
        LOG.info("Transferencias con " + props.getProperty("https.url") + " (entorno "
                + configuracion.getProperty("entorno") + ")");
    }

    @Override
    public Respuesta enviar(final byte[] datos, final String tipo, final String nombre, final boolean conRespuesta)
            throws IOException, lexNET_Escritorio.src.u434u43e.new_, do_ {
        String postSize = props.getProperty("https.postSize", "").trim();
        // A blank postSize reads as 0, and a non-numeric one throws NumberFormatException.
        int tamanio = postSize.isEmpty() ? 0 : Integer.parseInt(postSize);
        // With no usable chunk size everything goes in one part; the minimum of 1 keeps the
        // division below from dividing by zero on empty data.
        if (tamanio <= 0) {
            tamanio = Math.max(datos.length, 1);
        }
        // This is ceiling division: 2500 bytes with a size of 1000 gives (2500 + 999) / 1000 = 3
        // parts, and the last one writes 500 bytes. Empty data still sends one part with zero
        // bytes.
        int partes = Math.max(1, (datos.length + tamanio - 1) / tamanio);
        String respuesta = null;
        for (int i = 0; i < partes; i++) {
            // The part index and count let the server join the chunks back together.
            HttpURLConnection con = abrir("?tipo=" + tipo + "&nombre=" + URLEncoder.encode(nombre, StandardCharsets.UTF_8)
                    + "&parte=" + i + "&partes=" + partes);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            int desde = i * tamanio;
            try (OutputStream out = con.getOutputStream()) {
                out.write(datos, desde, Math.min(tamanio, datos.length - desde));
            } catch (SSLException e) {
                throw new lexNET_Escritorio.src.u434u43e.new_("Error SSL enviando al servidor.", e);
            }
            try (InputStream in = respuesta(con)) {
                // Each part overwrites the previous body, so only the reply to the final part is
                // returned.
                respuesta = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new Respuesta(conRespuesta ? respuesta : null);
    }

    @Override
    public void descargar(final String nombre, final String carpeta, final boolean sobrescribir, final boolean abrir,
            final boolean excesoCabida) throws IOException, lexNET_Escritorio.src.u434u43e.new_, do_ {
        // Only the last path element of nombre is kept, so the file always lands directly inside
        // carpeta.
        File destino = new File(carpeta, new File(nombre).getName());
        if (destino.exists() && !sobrescribir) {
            LOG.info("Se conserva el fichero ya descargado " + destino);
        } else {
            HttpURLConnection con = abrir("?fichero=" + URLEncoder.encode(destino.getName(), StandardCharsets.UTF_8)
                    + (excesoCabida ? "&excesoCabida=1" : ""));
            try (InputStream in = respuesta(con)) {
                Files.copy(in, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The file is opened even when the existing copy was kept.
        if (abrir) {
            Desktop.getDesktop().open(destino);
        }
    }

    private HttpURLConnection abrir(final String consulta) throws IOException {
        // The pieces are joined by plain concatenation, so consulta must start with "?".
        HttpURLConnection con = (HttpURLConnection) new URL(props.getProperty("https.url")
                + props.getProperty("https.url.contextroot") + consulta).openConnection();
        con.setRequestProperty("Cookie", "JSESSIONID=" + props.getProperty("cookie.jsessionid"));
        con.setRequestProperty("X-CSRF-Token", parametros.get("csrfToken"));
        return con;
    }

    /** Devuelve el cuerpo de la respuesta si el servidor la acepta. */
    private static InputStream respuesta(final HttpURLConnection con)
            throws IOException, lexNET_Escritorio.src.u434u43e.new_, do_ {
        int codigo;
        try {
            // A TLS handshake failure can surface here as well as while writing, so it is wrapped
            // the same way.
            codigo = con.getResponseCode();
        } catch (SSLException e) {
            throw new lexNET_Escritorio.src.u434u43e.new_("Error SSL con el servidor.", e);
        }
        if (codigo != HttpURLConnection.HTTP_OK) {
            throw new do_("El servidor ha respondido " + codigo + " a " + con.getURL(), null);
        }
        return con.getInputStream();
    }
}
