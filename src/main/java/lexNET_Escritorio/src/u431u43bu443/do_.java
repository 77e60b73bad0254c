package lexNET_Escritorio.src.u431u43bu443;

/** Ningún driver configurado abre una tarjeta para firmar los recibís.
 */
public class do_ extends Exception {

    private static final long serialVersionUID = 1L;

    /** Crea la excepción.
     * @param mensaje Descripción del error.
     * @param causa Error de origen, o null.
     */
    public do_(final String mensaje, final Throwable causa) {
        super(mensaje, causa);
    }
}
