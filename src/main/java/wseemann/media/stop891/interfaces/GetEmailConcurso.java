/*
 * Callback that delivers an email string paired with an EncuestaItem.
 */
package wseemann.media.stop891.interfaces;

import wseemann.media.stop891.Models.EncuestaItem;

public interface GetEmailConcurso {
    public void SetEmail(String email, EncuestaItem item);
}
