package lexNET_Escritorio.src.u434u43e;

/** Error al establecer la conexión SSL con el servidor durante una transferencia.
 */
public class new_ extends Exception {

    private static final long serialVersionUID = 1L;

    /** Crea la excepción.
     * @param mensaje Descripción del error.
     * @param causa Error de origen, o null.
     */
    public new_(final String mensaje, final Throwable causa) {
        super(mensaje, causa);
    }
}
