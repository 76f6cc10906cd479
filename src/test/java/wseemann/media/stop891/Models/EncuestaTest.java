/*
 * Robolectric tests drive Encuesta's polling calls against the local server that the StandIn rule
 * starts, and check what their SetEncuesta listener receives. Each call goes through answer, which
 * captures the listener's poll and boolean flag, waits for them on the main looper, and asserts
 * the flag. load fetches the poll on offer. blockAndReload blocks one poll and loads until a
 * different id appears, so tests chain blocks to step from poll 12 to contest 15 and then to no
 * poll at all. The expected ids and texts are those the server serves.
 */
package wseemann.media.stop891.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wseemann.media.stop891.interfaces.SetEncuesta;

@RunWith(RobolectricTestRunner.class)
public class EncuestaTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getEncuestaOffersPollWithOptOutWhenResultsHidden() throws Exception {
        Encuesta encuesta = load();
        assertEquals(12, encuesta.id);
        assertEquals("¿Qué banda quieres escuchar esta noche?", encuesta.nombre);
        assertEquals(Encuesta.TIPO_ENCUESTA, encuesta.tipo);
        // The trailing -1 is the opt-out entry offered while results are hidden; it shows up as
        // item 3 with the refusal text.
        assertEquals(Arrays.asList(31, 32, 33, -1), ids(encuesta.items));
        assertEquals("Los Prisioneros", encuesta.items.get(1).item);
        assertEquals("No quiero participar", encuesta.items.get(3).item);
    }

    @Test
    public void voteAnswersPollWithItsResults() throws Exception {
        Encuesta encuesta = load();
        // Voting for item 32 gives flag true and a poll without the -1 opt-out, carrying
        // percentage results: 100% for the chosen item, 0% for the others.
        Encuesta voted = answer(true, listener -> Encuesta.Vote(encuesta, encuesta.items.get(1), null, listener, context));
        assertEquals(Arrays.asList(31, 32, 33), ids(voted.items));
        assertEquals("100%", voted.items.get(1).resultado);
        assertEquals("0%", voted.items.get(0).resultado);
    }

    @Test
    public void voteRefusedByServerGivesPollBackUnvoted() throws Exception {
        Encuesta withdrawn = load();
        withdrawn.id = 99; // a poll the server no longer has: it answers 404
        // A refused vote gives flag false and the poll back as it was, opt-out item included.
        Encuesta answered = answer(false, listener -> Encuesta.Vote(withdrawn, withdrawn.items.get(1), null, listener, context));
        assertEquals(Arrays.asList(31, 32, 33, -1), ids(answered.items));
    }

    @Test
    public void blockedPollIsNoLongerOffered() throws Exception {
        assertEquals(15, blockAndReload(load()).id);
    }

    @Test
    public void contestWithShownResultsHasNoOptOut() throws Exception {
        Encuesta concurso = blockAndReload(load());
        assertEquals(Encuesta.TIPO_CONCURSO, concurso.tipo);
        // Unlike poll 12 there is no -1 entry, because a contest shows its results.
        assertEquals(Arrays.asList(41, 42, 43), ids(concurso.items));
        assertEquals(1, concurso.items.get(1).correct_result);
    }

    @Test
    public void listenerIsCalledWhenNoPollIsOffered() throws Exception {
        // The first block passes poll 12 and the second passes contest 15; with nothing left the
        // listener still gets an Encuesta, only with null nombre and items.
        Encuesta none = blockAndReload(blockAndReload(load()));
        assertNull(none.nombre);
        assertNull(none.items);
    }

    private Encuesta load() throws InterruptedException {
        return answer(false, listener -> Encuesta.GetEncuesta(listener, context));
    }

    private Encuesta answer(boolean voted, Consumer<SetEncuesta> job) throws InterruptedException {
        AtomicReference<Map.Entry<Encuesta, Boolean>> answer = new AtomicReference<>();
        // This lambda is the SetEncuesta callback; it stores poll and flag as one entry, so await
        // sees a single non-null value holding both.
        job.accept((encuesta, flag) -> answer.set(new AbstractMap.SimpleEntry<>(encuesta, flag)));
        assertEquals(voted, StandIn.await(answer).getValue());
        return answer.get().getKey();
    }

    /** Block answers nothing: load again until the server offers another poll. */
    private Encuesta blockAndReload(Encuesta encuesta) throws InterruptedException {
        Encuesta.Block(encuesta, context);
        Encuesta next = load();
        // Reloads up to 100 times, 50 ms apart (about five seconds); if the id never changes, the
        // same poll comes back and the caller's id assertion fails.
        for (int tries = 0; next.id == encuesta.id && tries < 100; tries++) {
            Thread.sleep(50);
            next = load();
        }
        return next;
    }

    private static List<Integer> ids(List<EncuestaItem> items) {
        return items.stream().map(item -> item.id).collect(Collectors.toList());
    }
}
