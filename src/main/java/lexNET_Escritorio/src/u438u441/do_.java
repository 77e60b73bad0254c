package lexNET_Escritorio.src.u438u441;

/** Indicador de depuración de la aplicación: sigue al ajuste "debug" de la configuración.
 */
public final class do_ {

    /** Si está activo, {@code Controller.console} escribe los mensajes de la página en el registro. */
    public static boolean debug;

    private do_() {
    }
}
