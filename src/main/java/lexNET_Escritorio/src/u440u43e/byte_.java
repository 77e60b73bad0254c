package lexNET_Escritorio.src.u440u43e;

import java.io.File;

/** Rutas de los ficheros de configuración y de idioma.
 */
public final class byte_ {

    private byte_() {
    }

    /** Devuelve la ruta del recurso con los textos de un idioma.
     * @param idioma Código del idioma ("es", "ca").
     * @return Ruta del recurso, el español si el idioma no se ofrece.
     */
    public static String getPathIdioma(final String idioma) {
        return "/idiomas/" + ("ca".equals(idioma) ? "ca" : "es") + ".properties";
    }

    /** Devuelve el fichero con la configuración del usuario, en su carpeta personal.
     * @return Fichero de configuración del usuario.
     */
    public static File getPathConfiguracion() {
        return new File(System.getProperty("user.home"), ".lexnet" + File.separator + "configuracion.properties");
    }
}
