package model.beans;

/** Notificación leída de los parámetros de la página para enviar su recibí.
 */
public class if_ {

    private String strXML;
    private String bodyXML;
    private String emailTo;
    private String emailFrom;
    private String pathDocPrincipal;
    private String asunto;
    private String idLexnet;

    /** Indica que el índice leído no tenía datos: fin de la lista de notificaciones.
     * @return true si no se leyó ningún dato.
     */
    public boolean isFin() {
        return strXML == null && bodyXML == null && emailTo == null && emailFrom == null
                && pathDocPrincipal == null && asunto == null && idLexnet == null;
    }

    public String getStrXML() {
        return strXML;
    }

    public void setStrXML(final String in) {
        this.strXML = in;
    }

    public String getBodyXML() {
        return bodyXML;
    }

    public void setBodyXML(final String in) {
        this.bodyXML = in;
    }

    public void setEmailTo(final String in) {
        this.emailTo = in;
    }

    public void setEmailFrom(final String in) {
        this.emailFrom = in;
    }

    public void setPathDocPrincipal(final String in) {
        this.pathDocPrincipal = in;
    }

    public void setAsunto(final String in) {
        this.asunto = in;
    }

    public String getIdLexnet() {
        return idLexnet;
    }

    public void setIdLexnet(final String in) {
        this.idLexnet = in;
    }
}
