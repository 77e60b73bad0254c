// Doble de pruebas del servidor del portal (stubs/): HTTPS en 127.0.0.1 con el certificado que crea stubs/start.
// Sirve la página del portal con sus parámetros, recibe envíos y recibís firmados en CAdES (verifica la firma,
// guarda los documentos y responde con un justificante calculado de lo recibido) y sirve las descargas
// (ZIP, PDF, XLS) construidas con lo que guarda. Se arranca con stubs/start.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * Every request under /lexnetWeb goes through atender, which answers HEAD, the portal page and the
 * estado log without a session, and returns 403 for the rest unless the JSESSIONID cookie names a
 * session that pagina has issued. The shared maps tie the routes together: recibirParte
 * accumulates each session's parts in PARTES, and after the last one stores the unzipped documents
 * by file name in DOCUMENTOS and appends the receipt HTML to REGISTRO, which estado and the
 * justificante download later read back. A client must therefore load the page before sending, and
 * should send parte 0 first, since that part resets the buffer; a send is closed by the part whose
 * number plus one reaches partes. Any exception in a handler, such as a missing parte or tipo
 * parameter or a signature that fails to verify, becomes a 400 reply carrying the exception text.
 */
public class PortalStub {

    static final Path TRABAJO = Paths.get("stubs/.work");
    static final Set<String> SESIONES = ConcurrentHashMap.newKeySet();
    static final Map<String, ByteArrayOutputStream> PARTES = new ConcurrentHashMap<>();
    static final Map<String, byte[]> DOCUMENTOS = new ConcurrentHashMap<>();
    static final Map<String, byte[]> EXCESO = Map.of("exceso-cabida.pdf", pdf("Documento guardado por exceso de cabida"));
    static final List<String> REGISTRO = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        char[] clave = "changeit".toCharArray();
        KeyStore almacen = KeyStore.getInstance("JKS");
        almacen.load(new FileInputStream(TRABAJO.resolve("servidor.jks").toFile()), clave);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(almacen, clave);
        // Acepta cualquier certificado de cliente: solo muestra a quién pertenece.
        TrustManager confiarCliente = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String t) { }
            public void checkServerTrusted(X509Certificate[] c, String t) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), new TrustManager[] {confiarCliente}, null);
        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            public void configure(HttpsParameters p) {
                SSLParameters sp = ssl.getDefaultSSLParameters();
                sp.setWantClientAuth(true);
                p.setSSLParameters(sp);
            }
        });
        servidor.createContext("/lexnetWeb", ex -> {
            try {
                atender(ex);
            } catch (Exception e) {
                e.printStackTrace();
                responder(ex, 400, "text/plain", ("Error: " + e).getBytes(StandardCharsets.UTF_8));
            }
        });
        servidor.start();
        System.out.println("Portal de pruebas escuchando en el puerto " + args[0]);
    }

    static void atender(HttpExchange ex) throws Exception {
        String ruta = ex.getRequestURI().getPath();
        Map<String, String> q = consulta(ex.getRequestURI().getRawQuery());
        String sesion = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).replaceAll(".*JSESSIONID=([\\w-]+).*", "$1");
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        if (ex.getRequestMethod().equals("HEAD")) {
            responder(ex, 200, "text/plain", null);
        } else if (ruta.matches("/lexnetWeb/?")) {
            pagina(ex, sesion, q);
        } else if (ruta.equals("/lexnetWeb/estado")) {
            synchronized (REGISTRO) {
                responder(ex, 200, "text/plain; charset=utf-8", String.join("\n", REGISTRO).getBytes(StandardCharsets.UTF_8));
            }
        } else if (!SESIONES.contains(sesion)) {
            responder(ex, 403, "text/plain", "Sin sesion".getBytes(StandardCharsets.UTF_8));
        } else if (ruta.equals("/lexnetWeb/envio") && ex.getRequestMethod().equals("POST")) {
            recibirParte(ex, sesion, q);
        } else if (q.containsKey("fichero")) {
            String nombre = Paths.get(q.get("fichero")).getFileName().toString();
            byte[] fichero = nombre.equals("justificante") ? pdf("Justificante: " + REGISTRO)
                    : (q.containsKey("excesoCabida") ? EXCESO : DOCUMENTOS).get(nombre);
            responder(ex, fichero == null ? 404 : 200, "application/octet-stream", fichero);
        } else if (ruta.equals("/lexnetWeb/listado")) {
            String xls = "Pagina\tNotificacion\tAsunto\n" + q.getOrDefault("pagina", "1") + "\t1001\tCitacion\n"
                    + q.getOrDefault("pagina", "1") + "\t1002\tSentencia\n";
            responder(ex, 200, "application/vnd.ms-excel", xls.getBytes(StandardCharsets.UTF_8));
        } else if (!q.containsKey("msj")) {
            responder(ex, 400, "text/plain", "Sin mensajes".getBytes(StandardCharsets.UTF_8));
        } else if (q.containsKey("imprimir")) {
            responder(ex, 200, "application/pdf", pdf("Impresion de las notificaciones " + q.get("msj")));
        } else {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                for (String id : q.get("msj").split(",")) {
                    z.putNextEntry(new ZipEntry("notificacion-" + id + ".pdf"));
                    z.write(pdf("Notificacion " + id + " " + q.getOrDefault("motivo", "")));
                }
            }
            responder(ex, 200, "application/zip", zip.toByteArray());
        }
    }

    static void pagina(HttpExchange ex, String sesion, Map<String, String> q) throws Exception {
        if (!SESIONES.contains(sesion)) {
            sesion = UUID.randomUUID().toString();
            SESIONES.add(sesion);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sesion + "; Path=/");
        }
        String sujeto = "sin certificado de cliente";
        try {
            sujeto = ((X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0])
                    .getSubjectX500Principal().getName();
        } catch (javax.net.ssl.SSLPeerUnverifiedException e) {
            // La conexión no presentó certificado de cliente.
        }
        String html = Files.readString(Paths.get("stubs/portal.html"))
                .replace("{{SESION}}", sesion).replace("{{SUJETO}}", sujeto)
                .replace("{{HTTPS}}", "https://" + ex.getRequestHeaders().getFirst("Host"))
                .replace("{{AVISO}}", q.containsKey("borrador") ? "Borrador guardado" : "");
        responder(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Junta las partes de un envío; con la última verifica la firma y responde con el justificante. */
    static void recibirParte(HttpExchange ex, String sesion, Map<String, String> q) throws Exception {
        ByteArrayOutputStream acumulado = PARTES.computeIfAbsent(sesion, s -> new ByteArrayOutputStream());
        int parte = Integer.parseInt(q.get("parte"));
        if (parte == 0) {
            acumulado.reset();
        }
        acumulado.write(ex.getRequestBody().readAllBytes());
        if (parte + 1 < Integer.parseInt(q.get("partes"))) {
            responder(ex, 200, "text/plain", ("Parte " + parte + " recibida").getBytes(StandardCharsets.UTF_8));
            return;
        }
        PARTES.remove(sesion);
        CMSSignedData cms = new CMSSignedData(acumulado.toByteArray());
        SignerInformation firma = cms.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder certificado = (X509CertificateHolder) cms.getCertificates().getMatches(firma.getSID())
                .iterator().next();
        if (!firma.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificado))
                || firma.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2) == null) {
            throw new IllegalArgumentException("La firma no es una CAdES-BES valida");
        }
        String que = q.get("tipo").equals("2") ? "Recibi de la notificacion " + q.get("nombre") : "Presentacion";
        StringBuilder justificante = new StringBuilder("<div id='acuse'><p>" + que + " firmada por " + certificado.getSubject()
                + "</p><ul>");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) cms.getSignedContent().getContent()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                byte[] datos = zip.readAllBytes();
                String nombre = Paths.get(e.getName()).getFileName().toString();
                DOCUMENTOS.put(nombre, datos);
                justificante.append("<li>").append(nombre).append(" SHA-256 ")
                        .append(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(datos))).append("</li>");
            }
        }
        justificante.append("</ul></div>");
        synchronized (REGISTRO) {
            REGISTRO.add(justificante.toString());
        }
        responder(ex, 200, "text/html; charset=utf-8", justificante.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Lee la consulta; los valores repetidos se juntan separados por comas. */
    static Map<String, String> consulta(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String par : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = par.split("=", 2);
            String valor = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            q.merge(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), valor, (a, b) -> a + "," + b);
        }
        return q;
    }

    static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo == null ? -1 : cuerpo.length);
        if (cuerpo != null) {
            ex.getResponseBody().write(cuerpo);
        }
        ex.close();
    }

    /** PDF de una página con una línea de texto. */
    static byte[] pdf(String texto) {
        String contenido = "BT /F1 12 Tf 40 750 Td (" + texto.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objetos = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + contenido.length() + " >>\nstream\n" + contenido + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> posiciones = new ArrayList<>();
        for (int i = 0; i < objetos.length; i++) {
            posiciones.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 6\n0000000000 65535 f \n");
        posiciones.forEach(p -> sb.append(String.format("%010d 00000 n \n", p)));
        sb.append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
