package services;

import java.io.IOException;

/** Servicio de transferencia de ficheros con el servidor del portal.
 */
public interface TransferService {

    /** Envía datos al servidor, en partes de como mucho el tamaño de envío.
     * @param datos Datos a enviar.
     * @param tipo Tipo de envío: "1" un escrito, "2" un recibí.
     * @param nombre Identificador de lo enviado (el de la notificación en un recibí), o vacío.
     * @param conRespuesta true para devolver la respuesta del servidor.
     * @return Respuesta del servidor.
     * @throws IOException Si falla la conexión.
     * @throws lexNET_Escritorio.src.u434u43e.new_ Si falla el SSL.
     * @throws lexNET_Escritorio.src.u43au430u442u44c.do_ Si el servidor no acepta el envío.
     */
    Respuesta enviar(byte[] datos, String tipo, String nombre, boolean conRespuesta) throws IOException,
            lexNET_Escritorio.src.u434u43e.new_, lexNET_Escritorio.src.u43au430u442u44c.do_;

    /** Descarga un fichero del servidor en una carpeta.
     * @param nombre Nombre del fichero en el servidor.
     * @param carpeta Carpeta de destino.
     * @param sobrescribir false para conservar el fichero si ya está en la carpeta.
     * @param abrir true para abrirlo tras descargarlo.
     * @param excesoCabida true si es un fichero guardado por exceso de cabida.
     * @throws IOException Si falla la conexión.
     * @throws lexNET_Escritorio.src.u434u43e.new_ Si falla el SSL.
     * @throws lexNET_Escritorio.src.u43au430u442u44c.do_ Si el servidor no lo entrega.
     */
    void descargar(String nombre, String carpeta, boolean sobrescribir, boolean abrir, boolean excesoCabida)
            throws IOException, lexNET_Escritorio.src.u434u43e.new_, lexNET_Escritorio.src.u43au430u442u44c.do_;

    /** Respuesta del servidor a un envío. */
    final class Respuesta {

        private final String response;

        /** Crea la respuesta.
         * @param response Texto de la respuesta.
         */
        public Respuesta(final String response) {
            this.response = response;
        }

        public String getResponse() {
            return response;
        }
    }
}
