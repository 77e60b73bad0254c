package lexNET_Escritorio.src.u441u442u430;

/** Control de la versión de Java con la que se ejecuta la aplicación.
 */
public final class do_ {

    /** Versión mínima de Java que necesita la aplicación. */
    private static final int VERSION_MINIMA = 17;

    private do_() {
    }

    /** Indica si la versión de Java en ejecución es suficiente para la aplicación.
     * @return true si la versión es igual o superior a la mínima.
     */
    public static boolean controlVersionJava() {
        return Runtime.version().feature() >= VERSION_MINIMA;
    }
}
