package controller.sign;

import controller.Controller;

import java.util.List;

/** Proceso de elección del certificado para firmar un envío o los recibís.
 */
public class do_ implements Runnable {

    private final Controller controller;

    /** true para los recibís; false para un envío. */
    private final boolean recibi;

    /** Crea el proceso.
     * @param c Controlador.
     * @param recibi true para enviar recibís.
     */
    public do_(final Controller c, final boolean recibi) {
        this.controller = c;
        this.recibi = recibi;
    }

    /** Lista los certificados de la tarjeta, deja elegir uno y lanza la firma con él.
     * Sin certificados se lanza sin ninguno, para que la firma avise de ello.
     */
    @Override
    public void run() {
        List<SignerUnity> certificados = controller.getCertificates();
        if (certificados.isEmpty()) {
            controller.setCertificateToSign(null, recibi);
            return;
        }
        Object elegido = controller.showComboCertificates(certificados.toArray());
        if (elegido != null) {
            controller.setCertificateToSign((SignerUnity) elegido, recibi);
        }
    }
}
