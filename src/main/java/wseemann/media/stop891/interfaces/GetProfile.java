/*
 * Callback that receives a whole list of Cliente records in one call.
 */
package wseemann.media.stop891.interfaces;

import java.util.ArrayList;

import wseemann.media.stop891.Models.Cliente;

public interface GetProfile {
    public void SetProfile(ArrayList<Cliente> clientes);
}
