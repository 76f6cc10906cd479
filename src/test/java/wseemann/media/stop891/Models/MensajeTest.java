/*
 * Robolectric tests of Mensaje.Getmensajes against the local server: a Cliente carrying an email
 * is sent, and the list of message strings its listener receives is compared in order, accents and
 * symbols included.
 */
package wseemann.media.stop891.Models;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MensajeTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void getmensajesDecodesClientMessagesInOrder() throws Exception {
        assertEquals(Arrays.asList("Hola Álvaro", "Ganaste una entrada para el concierto de música", "Retírala en la radio"),
                mensajes("oyente@example.com"));
    }

    @Test
    public void emptyMessageIsSkipped() throws Exception {
        // This address has an empty message on the server; the listener's list leaves it out,
        // keeping only the two non-empty ones.
        assertEquals(Arrays.asList("Bienvenidos a la radio • 24 horas", "Escucha el programa de la mañana"),
                mensajes("nadie@example.com"));
    }

    private ArrayList<String> mensajes(String email) throws InterruptedException {
        Cliente cliente = new Cliente();
        cliente.email = email;
        AtomicReference<ArrayList<String>> answer = new AtomicReference<>();
        // answer::set serves as the listener because it takes the list; StandIn.await runs the
        // main looper until the list arrives.
        Mensaje.Getmensajes(answer::set, cliente);
        return StandIn.await(answer);
    }
}
