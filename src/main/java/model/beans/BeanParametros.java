package model.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Parámetros que la página del portal pasa a la aplicación, guardados por nombre.
 */
public class BeanParametros {

    /** Valores de los parámetros por nombre. */
    private final Map<String, String> valores = new HashMap<String, String>();

    /** Notificaciones leídas con setNMensajes. */
    private List<if_> listaMensajes = new ArrayList<if_>();

    /** Si la firma indica la política de firma. */
    private boolean politicaFirma = true;

    /** Guarda el valor de un parámetro.
     * @param nombre Nombre del parámetro.
     * @param valor Valor.
     */
    public void set(final String nombre, final String valor) {
        valores.put(nombre, valor);
    }

    /** Devuelve el valor de un parámetro.
     * @param nombre Nombre del parámetro.
     * @return Valor, o cadena vacía si no se ha recibido.
     */
    public String get(final String nombre) {
        String valor = valores.get(nombre);
        return valor == null ? "" : valor;
    }

    public String getSubjectDN() {
        return get("subjectDN");
    }

    public String getSerialNumber() {
        return get("serialNumber");
    }

    public String getIssuerDN() {
        return get("issuerDN");
    }

    public String getHttpsUrl() {
        return get("httpsUrl");
    }

    public String getContextRoot() {
        return get("contextRoot");
    }

    public String getPostSize() {
        return get("postSize");
    }

    public String getCookies() {
        return get("cookies");
    }

    /** Indicadores de exceso de cabida de cada documento, separados por ';' ("1" si lo es).
     * @return Indicadores.
     */
    public String getAcusesExceso() {
        return get("acusesExceso");
    }

    public List<if_> getListaMensajes() {
        return listaMensajes;
    }

    public void setListaMensajes(final List<if_> lista) {
        this.listaMensajes = lista;
    }

    public boolean isPoliticaFirma() {
        return politicaFirma;
    }

    public void setPoliticaFirma(final boolean politica) {
        this.politicaFirma = politica;
    }
}
