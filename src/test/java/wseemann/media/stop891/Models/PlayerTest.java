/*
 * Robolectric tests of Player.getCover, which reports artwork for an artist and track through
 * GetMetadata.setCover; each call is answered by the local server the StandIn rule starts.
 */
package wseemann.media.stop891.Models;

import static org.junit.Assert.assertEquals;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wseemann.media.stop891.interfaces.GetMetadata;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void getCoverFindsArtOfSongOnAir() throws Exception {
        // A song the catalogue has yields its 100x100 artwork URL.
        assertEquals(Optional.of("http://covers.example/estrechez/100x100bb.jpg"), cover("Los Prisioneros", "Estrechez de corazón"));
    }

    @Test
    public void noCoverForSongTheCatalogueLacks() throws Exception {
        assertEquals(Optional.empty(), cover("Los Prisioneros", "Muevan las industrias"));
    }

    private Optional<String> cover(String artist, String track) throws InterruptedException {
        AtomicReference<Optional<String>> answer = new AtomicReference<>();
        Player.getCover(artist, track, new GetMetadata() {
            @Override
            public void setMetadata(String metadat) {
            }

            @Override
            public void setCover(String cover) {
                // Wrapping in Optional lets a null cover, the answer for an unknown song, still
                // count as a reply, since await waits for a non-null value.
                answer.set(Optional.ofNullable(cover));
            }
        });
        return StandIn.await(answer);
    }
}
