package controller.sign;

import controller.Controller;

/** Limpieza del certificado elegido y de la sesión de la tarjeta.
 */
public final class if_ {

    private if_() {
    }

    /** Olvida el certificado elegido y cierra la sesión de la tarjeta.
     * @param c Controlador.
     */
    public static void limpiar(final Controller c) {
        SignerController.setCertificado(null);
        c.getModel().limpiarTarjeta();
    }
}
