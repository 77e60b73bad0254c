package lexNET_Escritorio.src.u437u430;

/** No se ha podido leer la tarjeta con ninguno de los drivers configurados.
 */
public class for_ extends Exception {

    private static final long serialVersionUID = 1L;

    /** Crea la excepción.
     * @param mensaje Descripción del error.
     * @param causa Error de origen, o null.
     */
    public for_(final String mensaje, final Throwable causa) {
        super(mensaje, causa);
    }
}
