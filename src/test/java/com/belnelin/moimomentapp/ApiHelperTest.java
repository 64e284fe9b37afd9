/*
 * Runs ApiHelper's requests against the stub server and checks both its replies and its refusals.
 * Before each test the server is started or reset to its seed, and anna and boris sign in, which
 * yields their tokens. Backend.call waits on the main looper for the single reply and fails when
 * it comes through the wrong callback. The helpers data, list and refusal then pick the "data"
 * object, the "data" array or the formatted error out of that reply. Refusals are checked by their
 * "(код N)" suffix.
 */
package com.belnelin.moimomentapp;

import static com.belnelin.moimomentapp.Backend.api;
import static com.belnelin.moimomentapp.Backend.call;
import static com.belnelin.moimomentapp.Backend.publish;
import static com.belnelin.moimomentapp.Backend.settle;
import static com.belnelin.moimomentapp.Backend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

/**
 * Robolectric provides the application context and main looper that ApiHelper and SessionManager
 * need.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {
    private String anna;
    private String boris;

    @Before
    public void setUp() throws Exception {
        // The first test starts the server, and later ones reset it to its seed, so posts, follows
        // and blocks from one test never reach another.
        Backend.start();
        anna = signIn("anna", "anna2024");
        // signIn also stores the session, so after setup the stored session is boris's, and anna's
        // token lives only in this field.
        boris = signIn("boris", "boris2024");
    }

    private static JsonObject data(ApiResponse response) {
        // Gson's getAsJsonObject throws when "data" is an array, so a reply of the wrong shape
        // fails the test here.
        return response.getBody().getAsJsonObject("data");
    }

    private static JsonArray list(ApiResponse response) {
        return response.getBody().getAsJsonArray("data");
    }

    private static String refusal(Consumer<ApiResponseListener> request) {
        // The false flag makes call fail unless the reply came through onError. The formatted
        // message then ends with the HTTP code, e.g. "... (код 403)".
        return call(request, false).getFormattedErrorMessage();
    }

    private boolean borisFollowsAnna() {
        // The check must succeed, and the answer is read from data.is_following.
        return data(call(l -> api().profileCheckSubscription("boris", boris, "anna", l), true))
                .get("is_following").getAsBoolean();
    }

    @Test
    public void accountRegisterCreatesAnUnverifiedAccountOnce() {
        ApiResponse created = call(l -> api().accountRegister("zoya", "zoya@example.com", "secret", l), true);
        assertEquals("created", created.getBody().get("status").getAsString());
        assertEquals("UnverifiedUser", data(created).get("account_status").getAsString());
        assertEquals("zoya", data(call(l -> api().accountLogin("zoya@example.com", "secret", l), true)).get("login").getAsString());
        // The second email differs only in letter case, and the test expects 409, so the server is
        // expected to treat emails case-insensitively.
        assertTrue(refusal(l -> api().accountRegister("zoya2", "ZOYA@example.com", "secret", l)).endsWith("(код 409)"));
    }

    @Test
    public void blockedUserCannotFollowUntilUnblocked() {
        call(l -> api().profileBlockUser("anna", anna, "boris", l), true);
        JsonArray blacklist = list(call(l -> api().profileLoadBlackList("anna", anna, l), true));
        assertEquals("boris", blacklist.get(0).getAsJsonObject().get("login").getAsString());
        // While blocked, boris is refused with 403 when he tries to follow anna.
        assertTrue(refusal(l -> api().profileFollowUser("boris", boris, "anna", l)).endsWith("(код 403)"));

        call(l -> api().profileUnblockUser("anna", anna, "boris", l), true);
        assertEquals(0, list(call(l -> api().profileLoadBlackList("anna", anna, l), true)).size());
        // The true flag makes this follow fail the test unless it succeeds once the block is
        // lifted.
        call(l -> api().profileFollowUser("boris", boris, "anna", l), true);
    }

    @Test
    public void checkSubscriptionFollowsFollowAndUnfollow() {
        assertFalse(borisFollowsAnna());
        call(l -> api().profileFollowUser("boris", boris, "anna", l), true);
        assertTrue(borisFollowsAnna());
        call(l -> api().profileUnfollowUser("boris", boris, "anna", l), true);
        assertFalse(borisFollowsAnna());
    }

    @Test
    public void onlyTheOwnerEditsArchivesOrDeletesAPost() {
        // Each publish with count 1 creates one post and returns its id, giving three separate
        // posts.
        int kept = publish("anna", anna, 1);
        int archived = publish("anna", anna, 1);
        int deleted = publish("anna", anna, 1);
        call(l -> api().ownerPostSavePostEdit("anna", anna, kept, "Новое описание", l), true);
        assertEquals("Новое описание", data(call(l -> api().postGetPostData("boris", boris, kept, l), true))
                .get("description").getAsString());
        assertTrue(refusal(l -> api().ownerPostSavePostEdit("boris", boris, kept, "Чужое", l)).endsWith("(код 403)"));
        assertTrue(refusal(l -> api().ownerPostArchivePost("boris", boris, kept, l)).endsWith("(код 403)"));
        assertTrue(refusal(l -> api().ownerPostDeletePost("boris", boris, kept, l)).endsWith("(код 403)"));

        call(l -> api().ownerPostArchivePost("anna", anna, archived, l), true);
        call(l -> api().ownerPostDeletePost("anna", anna, deleted, l), true);
        // After the archive and the delete, only kept is left both on the public wall and in
        // anna's profile list.
        JsonArray wall = list(call(l -> api().wallGetPosts(0, 21, 0, l), true));
        JsonArray profile = list(call(l -> api().profileLoadPosts("anna", 0, l), true));
        assertEquals(1, wall.size());
        assertEquals(kept, wall.get(0).getAsJsonObject().get("post_id").getAsInt());
        assertEquals(1, profile.size());
        // A deleted post answers 404 even to its owner.
        assertTrue(refusal(l -> api().postGetPostData("anna", anna, deleted, l)).endsWith("(код 404)"));
    }

    @Test
    public void commentsComeBackInOrderAndOnlyTheirAuthorDeletesThem() {
        int post = publish("anna", anna, 1);
        int first = data(call(l -> api().postAddComment("anna", anna, post, "Первый", l), true)).get("comment_id").getAsInt();
        call(l -> api().postAddComment("boris", boris, post, "Второй", l), true);
        call(l -> api().postAddComment("anna", anna, post, "Третий", l), true);
        // Comment pages take a size, then an offset. Here size 2 and offset 1 skip "Первый" and
        // return "Второй" and "Третий" in that order, so comments come oldest first.
        JsonArray page = list(call(l -> api().postGetComments("boris", boris, post, 2, 1, l), true));
        assertEquals("Второй", page.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("Третий", page.get(1).getAsJsonObject().get("text").getAsString());

        // The comment is anna's, so boris is refused with 403 even though he can read it.
        assertTrue(refusal(l -> api().postDeleteComment("boris", boris, first, l)).endsWith("(код 403)"));
        call(l -> api().postDeleteComment("anna", anna, first, l), true);
        JsonArray left = list(call(l -> api().postGetComments("anna", anna, post, 50, 0, l), true));
        // With the first comment gone, two remain and "Второй" moves to index 0.
        assertEquals(2, left.size());
        assertEquals("Второй", left.get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void unreadCountFallsToZeroAfterMarkAllAsRead() {
        call(l -> api().profileFollowUser("boris", boris, "anna", l), true);
        // boris's follow gives anna exactly one unread notification.
        assertEquals(1, data(call(l -> api().notificationsGetUnreadCount("anna", anna, l), true)).get("unread_count").getAsInt());
        call(l -> api().notificationsMarkAllAsRead("anna", anna, l), true);
        assertEquals(0, data(call(l -> api().notificationsGetUnreadCount("anna", anna, l), true)).get("unread_count").getAsInt());
    }

    @Test
    public void outOfRangeArgumentsAreRefusedWith422WithoutARequest() {
        // Each request carries a value just past a limit: negative offsets, comment page sizes 0
        // and 51, a blank or 1001-character comment, a wall size of 0, and notification sizes 0
        // and 101. The rest are recommendation and subscription sizes the test expects to be
        // refused, such as 8 and 31 for subscriptions.
        List<Consumer<ApiResponseListener>> requests = List.of(
                l -> api().profileLoadPosts("anna", -1, l),
                l -> api().profileLoadFollowers("anna", anna, "anna", -1, l),
                l -> api().profileLoadFollowings("anna", anna, "anna", -1, l),
                l -> api().postGetComments("anna", anna, 1, 0, 0, l),
                l -> api().postGetComments("anna", anna, 1, 51, 0, l),
                l -> api().postGetComments("anna", anna, 1, 10, -1, l),
                l -> api().postAddComment("anna", anna, 1, "  ", l),
                l -> api().postAddComment("anna", anna, 1, "я".repeat(1001), l),
                l -> api().wallGetPosts(0, 0, 0, l),
                l -> api().wallGetPosts(0, 21, -1, l),
                l -> api().getRecommendedPosts("anna", anna, 0, 20, l),
                l -> api().getRecommendedPosts("anna", anna, 0, 64, l),
                l -> api().notificationsGetNotifications("anna", anna, 0, l),
                l -> api().notificationsGetNotifications("anna", anna, 101, l),
                l -> api().subscriptionsGetPosts("anna", anna, 8, 0, l),
                l -> api().subscriptionsGetPosts("anna", anna, 31, 0, l),
                l -> api().subscriptionsGetPosts("anna", anna, 9, -1, l));
        // One counter per request: onError adds 1, and onSuccess sets -1000 so that a success can
        // never pass as 1.
        int[] errors = new int[requests.size()];
        for (int i = 0; i < requests.size(); i++) {
            // The anonymous listener needs an effectively final copy of the loop index.
            int index = i;
            requests.get(i).accept(new ApiResponseListener() {
                @Override
                public void onSuccess(ApiResponse response) {
                    errors[index] = -1000;
                }

                @Override
                public void onError(ApiResponse response) {
                    assertTrue(response.getFormattedErrorMessage().endsWith("(код 422)"));
                    errors[index]++;
                }
            });
            // Refused on the spot, before any reply could come
            assertEquals("запрос " + i, 1, errors[index]);
        }
        // A request that went out would answer later
        settle();
        // After settle, a late second callback would have left 2 or -999, so every count must
        // still be exactly 1.
        for (int count : errors) assertEquals(1, count);
    }
}
