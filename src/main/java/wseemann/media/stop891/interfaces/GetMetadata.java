/*
 * Callback for metadata text and a cover URL, which Player.getCover may pass as null.
 */
package wseemann.media.stop891.interfaces;

public interface GetMetadata {
	public void setMetadata(String metadata);
	public void setCover(String cover);
}
