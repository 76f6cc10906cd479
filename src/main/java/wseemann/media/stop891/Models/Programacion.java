/*
 * Serializable holder of a texto and an imagen string, delivered in lists through GetProgramacion.
 */
package wseemann.media.stop891.Models;

import java.io.Serializable;

public class Programacion implements Serializable {
    public String texto;
    public String imagen;
}
