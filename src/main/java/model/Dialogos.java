package model;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import view.SimpleSwingBrowser;

/** Diálogos con el usuario: avisos, preguntas, elección de certificado, PIN y selección de ficheros.
 * Se muestran en el hilo de Swing y esperan la respuesta.
 */
public class Dialogos {

    /** Muestra un aviso o una pregunta de sí o no.
     * @param mensaje Texto del diálogo.
     * @param titulo Título de la ventana.
     * @param pregunta TRUE para preguntar sí o no; FALSE para un aviso.
     * @return true si el usuario contesta que sí.
     */
    public boolean mostrarDialogo(final String mensaje, final String titulo, final Boolean pregunta) {
        return enSwing(() -> {
            if (pregunta) {
                return JOptionPane.showConfirmDialog(SimpleSwingBrowser.getBrowser(), mensaje, titulo,
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            }
            JOptionPane.showMessageDialog(SimpleSwingBrowser.getBrowser(), mensaje, titulo, JOptionPane.INFORMATION_MESSAGE);
            return false;
        });
    }

    /** Pide al usuario que elija una opción de la lista.
     * @param mensaje Texto del diálogo.
     * @param opciones Opciones a elegir.
     * @return Opción elegida, o null si se cancela.
     */
    public Object elegir(final String mensaje, final Object[] opciones) {
        return enSwing(() -> JOptionPane.showInputDialog(SimpleSwingBrowser.getBrowser(), mensaje, null,
                JOptionPane.QUESTION_MESSAGE, null, opciones, opciones.length > 0 ? opciones[0] : null));
    }

    /** Pide el PIN de la tarjeta.
     * @param mensaje Texto del diálogo.
     * @return PIN, o null si se cancela.
     */
    public char[] pedirPin(final String mensaje) {
        return enSwing(() -> {
            JPasswordField campo = new JPasswordField(12);
            JOptionPane panel = new JOptionPane(new Object[] {mensaje, campo}, JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION) {
                private static final long serialVersionUID = 1L;

                /** El PIN se escribe nada más abrirse el diálogo. */
                @Override
                public void selectInitialValue() {
                    campo.requestFocusInWindow();
                }
            };
            panel.createDialog(SimpleSwingBrowser.getBrowser(), null).setVisible(true);
            return Integer.valueOf(JOptionPane.OK_OPTION).equals(panel.getValue()) ? campo.getPassword() : null;
        });
    }

    /** Abre el selector de ficheros.
     * @param tipo Extensión de los ficheros a elegir ("pdf"), o vacío para cualquiera.
     * @return Ruta absoluta del fichero elegido, o null si se cancela.
     */
    public String elegirFichero(final String tipo) {
        return enSwing(() -> {
            JFileChooser selector = new JFileChooser();
            if (tipo != null && !tipo.isEmpty()) {
                selector.setFileFilter(new FileNameExtensionFilter(tipo, tipo));
            }
            if (selector.showOpenDialog(SimpleSwingBrowser.getBrowser()) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            File elegido = selector.getSelectedFile();
            return elegido.getAbsolutePath();
        });
    }

    /** Ejecuta el diálogo en el hilo de Swing y espera su resultado. */
    private static <T> T enSwing(final Callable<T> dialogo) {
        AtomicReference<T> resultado = new AtomicReference<T>();
        Runnable tarea = () -> {
            try {
                resultado.set(dialogo.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                tarea.run();
            } else {
                SwingUtilities.invokeAndWait(tarea);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return resultado.get();
    }
}
