/*
 * Checks the push dispatch path. PushMessageStore.saveIfAbsent records a message's newsid, and
 * only a first sighting is dispatched to the handlers registered with PushCenter for that topic
 * and type. Handlers append name and newsid to a shared list. One of them throws, to show that a
 * failing handler does not stop the ones after it. Repeated, unhandled and empty ids, and a
 * dispatch on another topic, must add nothing.
 */
package com.zero.xbzx.common.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zero.xbzx.common.push.core.message.PushPayload;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.common.push.store.PushMessageStore;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushCenterTest {
    private static final String TOPIC = "com.zerone.xbzx.push_message";
    /**
     * Compared as a whole list, so the final check covers which handlers ran, how often and in
     * what order.
     */
    private final List<String> seen = new ArrayList<>();

    private PushHandler handler(String name, String type, boolean fails) {
        return new PushHandler() {
            public String[] getTopics() {
                return new String[]{TOPIC};
            }

            public boolean accepts(String t) {
                return type.equals(t);
            }

            public void onPush(String action, String topic, PushEnvelope envelope) {
                seen.add(name + ":" + envelope.getPayload().getNewsId());
                if (fails) throw new IllegalStateException("handler bug");
            }
        };
    }

    /** What a push receiver does with a message: store its newsid once, dispatch only the first time. */
    private void receive(String type, String newsId) {
        PushPayload payload = new PushPayload();
        payload.setNewsId(newsId);
        // saveIfAbsent returns false for an id not yet stored, and only that case dispatches; the
        // final checks show this.
        if (!PushMessageStore.saveIfAbsent(newsId, payload)) {
            PushMessageStore.dispatch(TOPIC, type, new PushEnvelope<>(payload));
        }
    }

    @Test
    public void dispatchesByTypeAndDropsARepeatedNewsId() {
        LoginPrefs.setUserName("10500000005");
        PushCenter center = PushCenter.getInstance();
        PushHandler a = handler("a", "10501", true);
        center.register(a);
        // Registering the same handler twice; the expected list has a single "a:n1", so the
        // duplicate adds nothing.
        center.register(a);
        center.register(handler("b", "10501", false));
        center.register(handler("c", "10502", false));

        receive("10501", "n1");
        // Same newsid again: already stored, so no handler sees it a second time.
        receive("10501", "n1");
        receive("10502", "n2");
        // No handler accepts type 10503, yet its id is still stored, as the check on n3 below
        // confirms.
        receive("10503", "n3");
        // An empty newsid produces no "c:" entry, so it is not dispatched.
        receive("10502", "");
        // No registered handler listens on this topic, so the direct dispatch reaches nobody.
        center.dispatch("other.topic", "10502", new PushEnvelope<>(new PushPayload()));

        // a's exception does not stop b; a second registration of a adds nothing
        assertEquals(List.of("a:n1", "b:n1", "c:n2"), seen);
        assertTrue(PushMessageStore.saveIfAbsent("n3", null));
        // n4 was never received, so it is new here and this call returns false.
        assertFalse(PushMessageStore.saveIfAbsent("n4", null));
    }
}
