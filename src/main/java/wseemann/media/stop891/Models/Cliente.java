/*
 * Serializable holder of one client's email, which the message lookup receives.
 */
package wseemann.media.stop891.Models;

import java.io.Serializable;

public class Cliente implements Serializable {
    public String email;
}
