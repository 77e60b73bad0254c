package lexNET_Escritorio.src.u43au430u442u44c;

/** Error HTTPS en la transferencia con el servidor (respuesta no válida).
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
