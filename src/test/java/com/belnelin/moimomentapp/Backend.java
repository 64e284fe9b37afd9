package com.belnelin.moimomentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.StubServer;

/** The tests' stub server on a free port, and waiting for its replies while the main looper runs. */
public final class Backend {
    private static StubServer server;

    /** Starts the server once, with api.base.url pointing at it; later calls reset it to its seed. */
    public static void start() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("api.base.url", "http://localhost:" + server.port() + "/");
        } else {
            server.reset();
        }
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Не дождались ответа сервера");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run for half a second: a request that went out has answered by then. */
    public static void settle() {
        long later = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > later);
    }

    public static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    public static ApiHelper api() {
        return ApiHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs one ApiHelper call and waits for its reply; ok tells onSuccess from onError. */
    public static ApiResponse call(Consumer<ApiResponseListener> request, boolean ok) {
        ApiResponse[] reply = new ApiResponse[1];
        boolean[] success = new boolean[1];
        request.accept(new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                success[0] = true;
                reply[0] = response;
            }

            @Override
            public void onError(ApiResponse response) {
                reply[0] = response;
            }
        });
        await(() -> reply[0] != null);
        if (success[0] != ok) throw new AssertionError(reply[0].getBody().toString());
        return reply[0];
    }

    /** Signs in through ApiHelper and keeps the session as LoginActivity does; returns the token. */
    public static String signIn(String login, String password) {
        String token = call(l -> api().accountLogin(login, password, l), true).getBody()
                .getAsJsonObject("data").get("auth_token").getAsString();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.saveLogin(login);
        session.saveAuthToken(token);
        return token;
    }

    /** Publishes count posts of the user's, each with a few bytes for an image; returns the last one's id. */
    public static int publish(String login, String token, int count) {
        int postId = 0;
        for (int i = 0; i < count; i++) {
            postId = call(l -> api().ownerPostCreatePost(login, token, "Пост", "AAEC", l), true).getBody()
                    .getAsJsonObject("data").get("post_id").getAsInt();
        }
        return postId;
    }

    /** The next screen the activity opens, once the server has answered. */
    public static Intent next(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
