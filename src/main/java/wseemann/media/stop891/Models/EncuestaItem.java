/*
 * One poll option as filled by Encuesta; show_result defaults to 0.
 */
package wseemann.media.stop891.Models;

import java.io.Serializable;

public class EncuestaItem implements Serializable {
    public int id;
    public String item;
    public String resultado;
    public int show_result = 0;
    public int correct_result;
}
