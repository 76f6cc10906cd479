/*
 * Callback that receives a whole list of Programacion entries in a single call.
 */
package wseemann.media.stop891.interfaces;

import java.util.ArrayList;

import wseemann.media.stop891.Models.Programacion;

public interface GetProgramacion {
    public void SetProgramacion(ArrayList<Programacion> programaciones);
}
