/*
 * Tests the CallbackManager bus. Objects are registered under a tag, and dispatch calls every
 * @CallbackMethad method whose id matches, either before returning or later on the bus's worker
 * thread. A single test walks through id matching without case, tag filtering, an inherited
 * private handler, a varargs handler and untagged dispatch after unregister.
 */
package cn.sy233.sdk.callback;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import testing.SdkTestBase;

/** The message bus: @CallbackMethad methods called by id and tag, as the dialogs and controllers use it. */
public class CallbackManagerTest extends SdkTestBase {

    static class BaseScreen {
        /**
         * A copy-on-write list, because the showDot handler adds to it on the worker thread while
         * the test thread reads it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @CallbackMethad(id = "getBalanceSuccess")
        private void onBalance(Integer balance) {
            calls.add("balance " + balance);
        }
    }

    static class Screen extends BaseScreen {
        @CallbackMethad(id = "getBalanceError")
        private void onError(Object... result) {
            calls.add("error " + result[0] + " " + result[1]);
        }

        @CallbackMethad(id = "showDot")
        void onDot(String dot) {
            // Records which thread ran the handler, which is how the test tells immediate dispatch
            // from deferred dispatch.
            calls.add("dot " + dot + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
        }
    }

    @Test
    public void dispatchReachesAnnotatedMethodsByIdAndTag() {
        CallbackManager bus = CallbackManager.getInstance();
        Screen a = new Screen();
        Screen b = new Screen();
        bus.register("A", a);
        bus.register("B", b);

        // id ignoring case, only the tagged object, the superclass's private method, at once
        bus.dispatch("GETBALANCESUCCESS", "A", true, 1234);
        assertEquals(Arrays.asList("balance 1234"), a.calls);
        assertEquals(0, b.calls.size());

        // a varargs handler gets the whole argument array
        bus.dispatch("getBalanceError", "B", true, 401, "token expired");
        assertEquals(Arrays.asList("error 401 token expired"), b.calls);

        // no tag: every registered object; not immediate: on the bus's worker thread
        bus.unregister("B");
        bus.dispatchAllWith("showDot", false, "true");
        // Deferred dispatch means the test must wait. b was unregistered, so it keeps only its one
        // earlier call.
        waitFor(() -> a.calls.size() == 2);
        assertEquals("dot true worker", a.calls.get(1));
        assertEquals(1, b.calls.size());
    }
}
