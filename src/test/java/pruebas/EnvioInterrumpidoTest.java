package pruebas;

import org.junit.jupiter.api.Test;

/** Envío con el servidor parado: en su propio arranque, porque el controlador guarda el servicio del primer envío. */
class EnvioInterrumpidoTest {

    @Test
    void servidorParadoDuranteElEnvio() throws Exception {
        Programa.arrancar();
        Programa.conectar();
        FirmaTest.adjuntarYEnviar(() -> FirmaTest.run("java.setHttpsURL('https://127.0.0.1:1')"));
        Programa.esperar("document.getElementById('atributoError').value == 'error.envio.socketexception'");
    }
}
