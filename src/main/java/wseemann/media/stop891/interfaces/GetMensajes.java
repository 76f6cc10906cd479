/*
 * Callback that Mensaje.Getmensajes calls once with the non-empty, entity-decoded messages.
 */
package wseemann.media.stop891.interfaces;

import java.util.ArrayList;

public interface GetMensajes {
    public void SetMensajes(ArrayList<String> mensaje);
}
