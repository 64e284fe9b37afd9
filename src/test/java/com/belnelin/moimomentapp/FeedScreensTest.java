/*
 * Drives the wall, recommendations, subscriptions, post detail and notifications screens in
 * Robolectric against the stub server. Each test resets the server and signs anna in. It then
 * seeds posts, follows and reactions through ApiHelper and builds the activity. Next it waits
 * until a RecyclerView's adapter reaches a given count and scrolls to make the screen load the
 * next page. Finally it taps views, checking the started intents, the reaction slots drawn and
 * what the server stored. Because signIn also writes the stored session, the last signIn before an
 * activity is built decides whose session that screen uses.
 */
package com.belnelin.moimomentapp;

import static com.belnelin.moimomentapp.Backend.api;
import static com.belnelin.moimomentapp.Backend.assertOpens;
import static com.belnelin.moimomentapp.Backend.await;
import static com.belnelin.moimomentapp.Backend.call;
import static com.belnelin.moimomentapp.Backend.next;
import static com.belnelin.moimomentapp.Backend.publish;
import static com.belnelin.moimomentapp.Backend.settle;
import static com.belnelin.moimomentapp.Backend.signIn;
import static com.belnelin.moimomentapp.Backend.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelin.moimomentapp.activity.profile.GlobalWallActivity;
import com.belnelin.moimomentapp.activity.profile.NotificationsActivity;
import com.belnelin.moimomentapp.activity.profile.NotificationsAdapter;
import com.belnelin.moimomentapp.activity.profile.PostDetailActivity;
import com.belnelin.moimomentapp.activity.profile.ProfileActivity;
import com.belnelin.moimomentapp.activity.profile.RecommendationsActivity;
import com.belnelin.moimomentapp.activity.profile.SubscriptionsWallActivity;
import com.belnelin.moimomentapp.api.SessionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {
    private String annaToken;
    /**
     * Filled only by annaPostsForBoris and read by the subscriptions tests to ask the server about
     * boris's reaction. One test shadows it with a local.
     */
    private String borisToken;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // anna's token is kept here, and she stays the stored user until another signIn.
        annaToken = signIn("anna", "anna2024");
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void awaitSize(RecyclerView list, int size) {
        // The wait ends only on an exact match, so a count that jumps past size waits until
        // Backend's ten-second timeout.
        await(() -> list.getAdapter().getItemCount() == size);
    }

    private static void react(String login, String password, int postId, String code) {
        // Signing in the reacting user replaces the stored session, so callers sign the intended
        // user in again afterwards.
        String token = signIn(login, password);
        call(l -> api().postAddReaction(login, token, postId, code, l), true);
    }

    /** boris follows anna, who publishes count posts, vera reacts to the newest and boris signs in; returns the newest. */
    private int annaPostsForBoris(int count) {
        // boris signs in first to get the token his follow request needs.
        borisToken = signIn("boris", "boris2024");
        call(l -> api().profileFollowUser("boris", borisToken, "anna", l), true);
        // The posts come after the follow, and publish returns the id of the last one created,
        // which is the newest.
        int newest = publish("anna", annaToken, count);
        react("vera", "vera2024", newest, "u1f602");
        // react left vera's session stored, so boris signs in again and screens built next read
        // his session.
        signIn("boris", "boris2024");
        return newest;
    }

    /** The post as the signed-in user sees it on the server. */
    private static JsonObject postData(String login, String token, int postId) {
        return call(l -> api().postGetPostData(login, token, postId, l), true).getBody().getAsJsonObject("data");
    }

    /** The drawables that the three reaction slots under root show. */
    private static int[] slots(View root) {
        // A slot without a drawable gives 0. Otherwise it gives the resource id Robolectric
        // recorded when the drawable was created, which compares directly to R.drawable values.
        int[] shown = new int[3];
        int[] ids = {R.id.reaction1ImageView, R.id.reaction2ImageView, R.id.reaction3ImageView};
        for (int i = 0; i < 3; i++) {
            Drawable drawable = ((ImageView) root.findViewById(ids[i])).getDrawable();
            shown[i] = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        }
        return shown;
    }

    @Test
    public void globalWallPagesNewestFirstAndOpensPosts() {
        // 22 posts: the first page is expected to hold 21, so the 22nd arrives only after
        // scrolling.
        int newest = publish("anna", annaToken, 22);
        GlobalWallActivity wall = buildActivity(GlobalWallActivity.class).setup().get();
        RecyclerView grid = list(wall, R.id.wallRecyclerView);
        awaitSize(grid, 21);
        // Scrolling far past the end reaches the last row and makes the screen ask for the next
        // page.
        grid.scrollBy(0, 100_000);
        awaitSize(grid, 22);
        grid.scrollBy(0, -100_000);
        // Scrolling back makes child 0 the first row, which is expected to be the newest post.
        grid.getChildAt(0).performClick();
        Intent post = next(wall);
        assertOpens(PostDetailActivity.class, post);
        assertEquals(newest, post.getIntExtra("postId", -1));
    }

    @Test
    public void recommendationsLeaveOutOwnAndFollowedPosts() {
        // anna's post should be left out because boris follows her, and boris's own post because
        // it is his.
        publish("anna", annaToken, 1);
        String borisToken = signIn("boris", "boris2024");
        call(l -> api().profileFollowUser("boris", borisToken, "anna", l), true);
        publish("boris", borisToken, 1);
        // 43 of vera's posts: 42 arrive on the first page and the 43rd only after scrolling.
        int veraPost = publish("vera", signIn("vera", "vera2024"), 43);
        signIn("boris", "boris2024");
        RecommendationsActivity recommendations = buildActivity(RecommendationsActivity.class).setup().get();
        RecyclerView grid = list(recommendations, R.id.recommendationsRecyclerView);
        awaitSize(grid, 42);
        // The next page goes on after the last post shown
        grid.scrollBy(0, 100_000);
        awaitSize(grid, 43);
        grid.scrollBy(0, -100_000);
        grid.getChildAt(0).performClick();
        // The first row is expected to be vera's newest post, the id publish returned.
        assertEquals(veraPost, next(recommendations).getIntExtra("postId", -1));
    }

    @Test
    public void recommendationsWithoutASessionClose() {
        // With login and token cleared, the screen is expected to close at once and show a sign-in
        // toast.
        new SessionManager(RuntimeEnvironment.getApplication()).clearSession();
        assertTrue(buildActivity(RecommendationsActivity.class).setup().get().isFinishing());
        assertEquals("Пожалуйста, войдите в аккаунт", toast());
    }

    @Test
    public void subscriptionsFeedPagesFollowedPostsAndReacts() {
        // 31 posts: the feed's first page is expected to hold 30, and the second brings the last
        // one.
        int newest = annaPostsForBoris(31);
        SubscriptionsWallActivity feed = buildActivity(SubscriptionsWallActivity.class).setup().get();
        RecyclerView cards = list(feed, R.id.postsRecyclerView);
        awaitSize(cards, 30);
        cards.scrollBy(0, 1_000_000);
        awaitSize(cards, 31);
        // The short page ended paging: newer posts don't come in on scrolling
        publish("anna", annaToken, 30);
        cards.scrollBy(0, 1_000_000);
        settle();
        assertEquals(31, cards.getAdapter().getItemCount());

        cards.scrollBy(0, -1_000_000);
        View card = cards.getChildAt(0);
        assertEquals("anna", ((TextView) card.findViewById(R.id.userLogin)).getText().toString());
        // Counted reactions first, then the defaults fill
        assertArrayEquals(new int[]{R.drawable.u1f602, R.drawable.u2764, R.drawable.u1f525}, slots(card));

        // boris picks u2764, and his own reaction moves to slot 0 ahead of vera's u1f602.
        card.findViewById(R.id.reaction2ImageView).performClick();
        await(() -> slots(card)[0] == R.drawable.u2764);
        assertEquals("u2764", postData("boris", borisToken, newest).get("user_reaction").getAsString());
        // Tapping his own reaction, now in slot 0, takes it back: the server stores null and
        // u1f602 leads again.
        card.findViewById(R.id.reaction1ImageView).performClick();
        await(() -> slots(card)[0] == R.drawable.u1f602);
        assertTrue(postData("boris", borisToken, newest).get("user_reaction").isJsonNull());

        // More reactions opens a dialog whose picker is expected to list 112 reactions.
        card.findViewById(R.id.moreReactionsButton).performClick();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.reactionsRecyclerView);
        assertEquals(112, picker.getAdapter().getItemCount());
        // Measuring and laying the picker out at 1000 by 1000 pixels makes it bind rows, so
        // getChildAt(0) has a view to click.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        picker.measure(size, size);
        picker.layout(0, 0, 1000, 1000);
        picker.getChildAt(0).performClick();
        // The picker's first entry is expected to be u1f525, which then becomes boris's reaction
        // in slot 0.
        await(() -> slots(card)[0] == R.drawable.u1f525);

        // The login opens anna's profile, and the details button opens the newest post by its id.
        card.findViewById(R.id.userLogin).performClick();
        assertEquals("anna", next(feed).getStringExtra("login"));
        card.findViewById(R.id.detailsButton).performClick();
        assertEquals(newest, next(feed).getIntExtra("postId", -1));
    }

    @Test
    public void subscriptionsCardKeepsTheOwnReactionWhenRebound() {
        int postId = annaPostsForBoris(2);
        SubscriptionsWallActivity feed = buildActivity(SubscriptionsWallActivity.class).setup().get();
        RecyclerView cards = list(feed, R.id.postsRecyclerView);
        // With no item animator, notifyItemChanged rebinds the same view in place instead of
        // swapping in a new holder for a change animation, so getChildAt(0) stays the rebound
        // card.
        cards.setItemAnimator(null);
        awaitSize(cards, 2);
        cards.getChildAt(0).findViewById(R.id.reaction2ImageView).performClick();
        await(() -> slots(cards.getChildAt(0))[0] == R.drawable.u2764);

        // The rebind must keep boris's u2764 first, then vera's u1f602, then the default u1f525.
        cards.getAdapter().notifyItemChanged(0);
        settle();
        View card = cards.getChildAt(0);
        assertArrayEquals(new int[]{R.drawable.u2764, R.drawable.u1f602, R.drawable.u1f525}, slots(card));
        card.findViewById(R.id.reaction1ImageView).performClick();
        await(() -> slots(card)[0] == R.drawable.u1f602);
        assertTrue(postData("boris", borisToken, postId).get("user_reaction").isJsonNull());

        // A card rebound to the older post before its reload came back shows that post's reactions
        card.findViewById(R.id.reaction2ImageView).performClick();
        ((RecyclerView.Adapter) cards.getAdapter()).onBindViewHolder(cards.getChildViewHolder(card), 1);
        // settle lets both the reaction reply and the reload for the newest post come back.
        settle();
        // The older post has no reactions, so all three slots hold the defaults u2764, u1f525 and
        // u1f631. The newest post's late reload must not overwrite them.
        assertArrayEquals(new int[]{R.drawable.u2764, R.drawable.u1f525, R.drawable.u1f631}, slots(card));
    }

    @Test
    public void postDetailShowsThePostAndPutsOwnReactionFirstThenByCount() {
        int postId = publish("anna", annaToken, 1);
        react("vera", "vera2024", postId, "u1f602");
        react("gleb", "gleb2024", postId, "u1f525");
        react("dina", "dina2024", postId, "u1f525");
        String borisToken = signIn("boris", "boris2024");
        // Counts are u1f525 2, u1f602 1 and boris's own u1f44d_0 1. Own first, then by count,
        // gives u1f44d_0, u1f525, u1f602.
        call(l -> api().postAddReaction("boris", borisToken, postId, "u1f44d_0", l), true);
        Intent intent = new Intent().putExtra("postId", postId).putExtra("imageUrl", "http://localhost/images/1.jpg");
        PostDetailActivity detail = buildActivity(PostDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        // The slots fill only after the post's data arrives, so the test waits for the own
        // reaction to be drawn.
        await(() -> slots(root)[0] == R.drawable.u1f44d_0);
        assertArrayEquals(new int[]{R.drawable.u1f44d_0, R.drawable.u1f525, R.drawable.u1f602}, slots(root));
        assertEquals("Пост", ((TextView) detail.findViewById(R.id.postDescriptionTextView)).getText().toString());

        // A tap on the own reaction takes it back
        detail.findViewById(R.id.reaction1ImageView).performClick();
        // Without boris's reaction, u1f525 with 2 leads.
        await(() -> slots(root)[0] == R.drawable.u1f525);
        assertTrue(postData("boris", borisToken, postId).get("user_reaction").isJsonNull());
        // Slot 2 now shows u1f602; picking it makes it boris's reaction and moves it first.
        detail.findViewById(R.id.reaction2ImageView).performClick();
        await(() -> slots(root)[0] == R.drawable.u1f602);
        assertEquals("u1f602", postData("boris", borisToken, postId).get("user_reaction").getAsString());

        detail.findViewById(R.id.userLogin).performClick();
        Intent profile = next(detail);
        assertOpens(ProfileActivity.class, profile);
        assertEquals("anna", profile.getStringExtra("login"));

        // Without a postId extra the screen is expected to close itself.
        assertTrue(buildActivity(PostDetailActivity.class).setup().get().isFinishing());
    }

    @Test
    public void notificationsShowFollowsAndReactionsWithTheirImages() {
        int postId = publish("anna", annaToken, 1);
        String borisToken = signIn("boris", "boris2024");
        call(l -> api().profileFollowUser("boris", borisToken, "anna", l), true);
        // The follow and the reaction give anna two notifications, and she then signs in again to
        // own the session.
        call(l -> api().postAddReaction("boris", borisToken, postId, "u1f44d_0", l), true);
        signIn("anna", "anna2024");
        NotificationsActivity notifications = buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView rows = list(notifications, R.id.notifications_recycler_view);
        awaitSize(rows, 2);
        // Row 0 is the reaction, the later of the two notifications.
        View reaction = rows.getChildAt(0);
        assertEquals("boris", ((TextView) reaction.findViewById(R.id.notification_user_login)).getText().toString());
        Spanned message = (Spanned) ((TextView) reaction.findViewById(R.id.notification_message)).getText();
        ImageSpan[] images = message.getSpans(0, message.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The message keeps the reaction code as text under one ImageSpan, which draws the
        // reaction's image in its place.
        assertEquals("['u1f44d_0']", message.subSequence(message.getSpanStart(images[0]), message.getSpanEnd(images[0])).toString());

        reaction.findViewById(R.id.notification_post_image).performClick();
        assertEquals(postId, next(notifications).getIntExtra("postId", -1));
        reaction.findViewById(R.id.notification_avatar).performClick();
        assertEquals("boris", next(notifications).getStringExtra("login"));
        // The unread count is polled, because the screen's mark-as-read request can finish after
        // the screen opens.
        await(() -> call(l -> api().notificationsGetUnreadCount("anna", annaToken, l), true).getBody()
                .getAsJsonObject("data").get("unread_count").getAsInt() == 0);

        // A row rebound to a notification without a user while its avatar is loading keeps the default avatar
        JsonArray rebound = call(l -> api().notificationsGetNotifications("anna", annaToken, 10, l), true)
                .getBody().getAsJsonArray("data");
        JsonObject user = rebound.get(0).getAsJsonObject().getAsJsonObject("related_user");
        // A changed URL makes the avatar for index 0 a fresh load, still under way when the row is
        // rebound.
        user.addProperty("medium_avatar_url", user.get("medium_avatar_url").getAsString() + "?uncached");
        // An empty object at index 2 stands for a notification without a related user.
        rebound.add(new JsonObject());
        // A second adapter with no-op callbacks binds into the live row's holder, so its rebinding
        // can be checked.
        NotificationsAdapter other = new NotificationsAdapter(login -> { }, (id, url) -> { });
        other.setNotifications(rebound);
        // The raw type lets onBindViewHolder take the row's holder without a generic cast.
        RecyclerView.Adapter raw = other;
        raw.onBindViewHolder(rows.getChildViewHolder(reaction), 0);
        raw.onBindViewHolder(rows.getChildViewHolder(reaction), 2);
        settle();
        ImageView avatar = reaction.findViewById(R.id.notification_avatar);
        // After settle, the finished load for index 0 must not replace the default icon_bull_horn
        // on the rebound row.
        assertEquals(R.drawable.icon_bull_horn, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
