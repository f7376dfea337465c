/*
 * Exercises the controller, the model and the image loader under Robolectric, each with a real
 * thread or socket. The controller test counts the answers per outbox registration and checks
 * which thread answers. The model tests check listener order, a listener leaving during a
 * notification, and that a read waits for a running update. The loader test serves a PNG from a
 * local HTTP server to show the callback path, the cache hit and a failed download, and
 * HomeScreen.waitFor waits for conditions set by background work.
 */
package com.ralnezo.android;

import static com.ralnezo.android.meteowidgetpro.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnezo.android.mvc.controllers.AbstractController;
import com.ralnezo.android.mvc.listeners.OnDataChangeListener;
import com.ralnezo.android.mvc.models.Model;
import com.ralnezo.android.utils.graphic.AsyncImageLoader;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The library pieces, called as the README's examples call them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A caller's controller: answers each request with its argument plus one, and its own thread's name. */
    static class CounterController extends AbstractController {
        @Override
        public boolean handleMessage(Message msg) {
            // notifyOutboxHandlers carries the same what, arg1 + 1, and the name of the thread
            // this runs on, so the test can check both the value and the answering thread;
            // returning true marks the message handled.
            notifyOutboxHandlers(msg.what, msg.arg1 + 1, 0, Thread.currentThread().getName());
            return true;
        }
    }

    @Test
    public void controllerAnswersOnItsInboxThreadToEveryOutboxHandler() {
        List<Message> answers = new ArrayList<>();
        Handler outbox = new Handler(Looper.getMainLooper(), msg -> answers.add(Message.obtain(msg)));
        CounterController controller = new CounterController();
        // Adding the same handler twice produces two answers per request, as the wait for two
        // answers shows, so registration keeps duplicates.
        controller.addOutboxHandler(outbox);
        controller.addOutboxHandler(outbox);

        // Request 1 carries arg1 41. The reply carries 41 + 1 = 42 and the inbox thread's name
        // rather than the main thread's.
        controller.getInboxHandler().sendMessage(Message.obtain(null, 1, 41, 0));
        waitFor(() -> answers.size() == 2);
        assertEquals(42, answers.get(0).arg1);
        assertEquals("AbstractController Inbox", answers.get(1).obj);

        // Two removals undo both registrations. The next request reaches no handler, the
        // controller logs EmptyController, and the list keeps its two earlier answers.
        controller.removeOutboxHandler(outbox);
        controller.removeOutboxHandler(outbox);
        controller.getInboxHandler().sendMessage(Message.obtain(null, 2, 0, 0));
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> "EmptyController".equals(log.msg)));
        assertEquals(2, answers.size());
    }

    @Test
    public void modelNotifiesEachListenerInOrderOfEveryUpdate() {
        Model<String> model = new Model<String>("sunny") {
        };
        List<String> seen = new ArrayList<>();
        // Listeners run in the order they were added, once per update, each receiving the new
        // value.
        model.addListener(data -> seen.add("first " + data));
        model.addListener(data -> seen.add("second " + data));

        model.updateModel("rain");
        model.updateModel("snow");

        assertEquals(List.of("first rain", "second rain", "first snow", "second snow"), seen);
        assertEquals("snow", model.getModelData());
    }

    @Test
    public void modelUpdateHoldsOffReadersAndLetsAListenerLeaveDuringIt() throws Exception {
        Model<String> model = new Model<String>("sunny") {
        };
        List<String> seen = new ArrayList<>();
        // This listener removes itself from inside its own callback. The update that triggers the
        // removal still reaches the later listeners, and the next update skips it.
        model.addListener(new OnDataChangeListener<String>() {
            @Override
            public void onDataChanged(String data) {
                seen.add("once " + data);
                model.removeListener(this);
            }
        });
        model.addListener(data -> seen.add("second " + data));
        model.addListener(data -> seen.add("third " + data));
        model.updateModel("rain");
        model.updateModel("snow");
        assertEquals(List.of("once rain", "second rain", "third rain", "second snow", "third snow"), seen);

        CountDownLatch updating = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Holds the update open: it signals once notification reaches it, then blocks until
        // release. updateModel therefore stays in progress while the reader starts.
        model.addListener(data -> {
            updating.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The update runs on its own thread because this listener blocks it. Awaiting updating
        // proves the notification is underway before the read begins.
        new Thread(() -> model.updateModel("fog")).start();
        assertTrue(updating.await(5, TimeUnit.SECONDS));
        FutureTask<String> reader = new FutureTask<>(model::getModelData);
        new Thread(reader).start();
        try {
            // A read that returns within 200 ms while the update is blocked fails the test; the
            // timeout shows that getModelData waits for the update to finish.
            reader.get(200, TimeUnit.MILLISECONDS);
            throw new AssertionError("read while an update was running");
        } catch (TimeoutException expected) {
            // the reader waits for the update
        } finally {
            // Released in finally so the blocked updater thread ends even when the read check
            // fails.
            release.countDown();
        }
        // Once the update is released, the waiting read returns the value the update set.
        assertEquals("fog", reader.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void imageLoaderHandsTheImageToTheCallbackThenServesItFromTheCache() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/sunny.png"));
        // Port 0 lets the system choose a free loopback port, and base reads the chosen port back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sunny.png", exchange -> {
            // Served as generic bytes, so the test does not depend on an image content type.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            AsyncImageLoader loader = new AsyncImageLoader();
            List<Drawable> loaded = new ArrayList<>();
            String url = base + "/sunny.png";
            // The first request is not cached yet, so loadImage returns null and hands the
            // drawable to the callback later.
            assertNull(loader.loadImage(url, (drawable, imageUrl) -> loaded.add(drawable)));
            waitFor(() -> loaded.size() == 1);
            assertNotNull(loaded.get(0));
            // A second request for the same URL returns the same cached drawable at once, and the
            // list still holds one entry afterwards.
            assertSame(loaded.get(0), loader.loadImage(url, (drawable, imageUrl) -> loaded.add(drawable)));

            // HttpServer answers an unmapped path with 404. loadImage returns null, a log line
            // names the URL, and no drawable reaches the callback.
            assertNull(loader.loadImage(base + "/missing.png", (drawable, imageUrl) -> loaded.add(drawable)));
            waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("missing.png")));
            assertEquals(1, loaded.size());
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }
}
