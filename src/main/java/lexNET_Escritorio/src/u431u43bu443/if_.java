package lexNET_Escritorio.src.u431u43bu443;

/** El rol logado exige que el documento principal esté firmado y no lo está.
 */
public class if_ extends Exception {

    private static final long serialVersionUID = 1L;

    /** Crea la excepción.
     * @param mensaje Descripción del error.
     * @param causa Error de origen, o null.
     */
    public if_(final String mensaje, final Throwable causa) {
        super(mensaje, causa);
    }
}
