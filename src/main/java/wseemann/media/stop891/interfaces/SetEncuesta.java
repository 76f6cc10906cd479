/*
 * Callback for Encuesta results; voted is true only after Vote fully parses the server's updated
 * poll.
 */
package wseemann.media.stop891.interfaces;

import wseemann.media.stop891.Models.Encuesta;

public interface SetEncuesta {
    public void setEncuesta(Encuesta encuesta, Boolean voted);
}
