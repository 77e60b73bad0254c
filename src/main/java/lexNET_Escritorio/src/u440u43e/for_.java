package lexNET_Escritorio.src.u440u43e;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

/** Configuración del usuario y textos del idioma en curso.
 */
public final class for_ {

    /** Configuración del usuario (sobre los valores por defecto). */
    private static Properties propiedades;

    /** Textos del idioma en curso. */
    private static Properties textos;

    private for_() {
    }

    /** Devuelve la configuración del usuario: su fichero, sobre los valores por defecto de la aplicación.
     * @return Configuración.
     */
    public static synchronized Properties getProperties() {
        if (propiedades == null) {
            Properties defecto = new Properties();
            cargar(defecto, for_.class.getResourceAsStream("/configuracion.properties"));
            propiedades = new Properties(defecto);
            try {
                if (byte_.getPathConfiguracion().exists()) {
                    cargar(propiedades, Files.newInputStream(byte_.getPathConfiguracion().toPath()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            lexNET_Escritorio.src.u438u441.do_.debug = Boolean.parseBoolean(propiedades.getProperty("debug"));
        }
        return propiedades;
    }

    /** Devuelve los textos del idioma configurado.
     * @return Textos del idioma.
     */
    public static synchronized Properties getDefaultProperties() {
        if (textos == null) {
            textos = new Properties();
            cargar(textos, for_.class.getResourceAsStream(byte_.getPathIdioma(getProperties().getProperty("idioma"))));
        }
        return textos;
    }

    /** Devuelve un texto del idioma en curso.
     * @param clave Clave del texto.
     * @return Texto, o la clave si no existe.
     */
    public static String getString(final String clave) {
        return getDefaultProperties().getProperty(clave, clave);
    }

    /** Devuelve un texto del idioma en curso.
     * @param clave Clave del texto.
     * @param defecto Texto si la clave no existe.
     * @return Texto.
     */
    public static String getString(final String clave, final String defecto) {
        return getDefaultProperties().getProperty(clave, defecto);
    }

    private static void cargar(final Properties destino, final InputStream entrada) {
        try (InputStream in = entrada) {
            destino.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
