/*
 * Robolectric tests that drive the profile-side screens and check what each screen shows or which
 * Intent it starts. Each test signs in, posts or follows through the Backend helpers, then builds
 * an activity with setup(). Values that depend on a server reply are checked inside await(...) or
 * after settle(). Checks on local input are made right after the click. Started screens are not
 * launched: the test reads the Intent and, where needed, builds the next activity from it itself.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelin.moimomentapp.activity.menu.MenuActivity;
import com.belnelin.moimomentapp.activity.profile.CreateNewPostActivity;
import com.belnelin.moimomentapp.activity.profile.FollowersActivity;
import com.belnelin.moimomentapp.activity.profile.FollowingActivity;
import com.belnelin.moimomentapp.activity.profile.GlobalWallActivity;
import com.belnelin.moimomentapp.activity.profile.NotificationsActivity;
import com.belnelin.moimomentapp.activity.profile.ProfileActivity;
import com.belnelin.moimomentapp.activity.profile.PublishSettingsActivity;
import com.belnelin.moimomentapp.activity.profile.RecommendationsActivity;
import com.belnelin.moimomentapp.activity.profile.SubscriptionsWallActivity;
import com.belnelin.moimomentapp.activity.start.LoginActivity;
import com.belnelin.moimomentapp.api.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * The id must name a TextView or a subclass such as a Button, which is how the action button's
     * label is read. Otherwise the cast throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * ProfileActivity, FollowersActivity and FollowingActivity all read this extra to know whose
     * data to show. The Intents these screens start are checked for the same key.
     */
    private static Intent withLogin(String login) {
        return new Intent().putExtra("login", login);
    }

    /** Scrolls to the end of the list, which asks for the next page, and waits for the list to reach size. */
    private static void scrollAndAwait(RecyclerView list, int size) {
        // 100 000 pixels is far more than the list's height, so the scroll reaches the last row
        // whatever the row size. Reaching the last row is what asks for the next page.
        list.scrollBy(0, 100_000);
        // Only an exact match satisfies the check, so a count that overshoots size never does.
        await(() -> list.getAdapter().getItemCount() == size);
    }

    @Test
    public void profileShowsTheUserAndPagesThePostsUntilAShortPage() {
        // The other account gets 2 posts and the signed-in one gets 22. That is one more than the
        // 21 a page holds, so this profile needs exactly two pages.
        publish("boris", signIn("boris", "boris2024"), 2);
        String token = signIn("anna", "anna2024");
        publish("anna", token, 22);
        ActivityController<ProfileActivity> controller = buildActivity(ProfileActivity.class, withLogin("anna")).setup();
        ProfileActivity profile = controller.get();
        RecyclerView grid = profile.findViewById(R.id.postsRecyclerView);
        // The grid holds the first page (21 rows) while the counter shows the total of 22, so the
        // counter cannot come from the loaded rows.
        await(() -> grid.getAdapter().getItemCount() == 21 && text(profile, R.id.postsCount).equals("22"));
        assertEquals("Анна Смирнова", text(profile, R.id.displayName));
        assertEquals("Фотограф", text(profile, R.id.professionText));
        // The signed-in user opened their own profile, so the action button offers settings
        // instead of a follow action.
        assertEquals("Настройки", text(profile, R.id.actionButton));

        // The second page brings the one remaining post: 21 + 1 = 22. Because 1 is fewer than 21,
        // it is a short page.
        scrollAndAwait(grid, 22);
        // The short page ended paging: newer posts don't come in on scrolling
        publish("anna", token, 21);
        grid.scrollBy(0, 100_000);
        settle();
        // The count stays at 22, not 22 + 21, although the server now holds 43 posts for this
        // login.
        assertEquals(22, grid.getAdapter().getItemCount());

        // Clicking a cell starts the post screen, passing the post's id and image URL as extras.
        grid.getChildAt(0).performClick();
        Intent post = next(profile);
        // Only the ending is checked, so the host may be anything while the path must be
        // images/<postId>.jpg.
        assertTrue(post.getStringExtra("imageUrl").endsWith("/images/" + post.getIntExtra("postId", -1) + ".jpg"));

        // newIntent reuses the same activity and grid, so the grid must drop the 22 rows of the
        // first profile before it shows the 2 of the second.
        controller.newIntent(withLogin("boris"));
        await(() -> text(profile, R.id.displayName).equals("Борис Петров") && grid.getAdapter().getItemCount() == 2);
        // The posts of a login left before its reply came back don't join the grid
        controller.newIntent(withLogin("anna"));
        controller.newIntent(withLogin("boris"));
        settle();
        // The count is 2, not 2 + 21 = 23: the first page of the abandoned login never lands in
        // this grid.
        assertEquals(2, grid.getAdapter().getItemCount());
        // A refresh that comes with another login shows that login's posts alone
        controller.newIntent(withLogin("anna").putExtra("needUpdate", true));
        settle();
        // The first login now has 22 + 21 = 43 posts. A fresh first page therefore holds 21 rows,
        // with none of the 2 rows shown before.
        assertEquals(21, grid.getAdapter().getItemCount());
    }

    @Test
    public void followButtonFollowsTheServersState() {
        signIn("boris", "boris2024");
        ProfileActivity profile = buildActivity(ProfileActivity.class, withLogin("anna")).setup().get();
        // Another user is signed in, so the button offers to follow. The label depends on a reply,
        // so it is awaited.
        await(() -> text(profile, R.id.actionButton).equals("Подписаться"));

        profile.findViewById(R.id.actionButton).performClick();
        // Label and follower count are awaited together, so both must reflect the follow: 0
        // followers before, 1 after.
        await(() -> text(profile, R.id.actionButton).equals("Отписаться") && text(profile, R.id.followersCount).equals("1"));

        profile.findViewById(R.id.actionButton).performClick();
        await(() -> text(profile, R.id.actionButton).equals("Подписаться") && text(profile, R.id.followersCount).equals("0"));
    }

    @Test
    public void unknownProfileShowsTheServersMessage() {
        signIn("anna", "anna2024");
        buildActivity(ProfileActivity.class, withLogin("nobody")).setup();
        // The toast joins the server's message with its HTTP code in parentheses, here 404 for a
        // login without an account.
        await(() -> "Пользователь не найден (код 404)".equals(toast()));
    }

    @Test
    public void followerListsPageAndOpenProfiles() {
        for (int i = 0; i < 21; i++) {
            String fan = "fan" + i;
            // Registers 21 accounts, fan0 to fan20, directly through the API and takes each new
            // token from data.auth_token of the reply. Each account then follows the profile under
            // test.
            String token = call(l -> api().accountRegister(fan, fan + "@example.com", "secret", l), true)
                    .getBody().getAsJsonObject("data").get("auth_token").getAsString();
            call(l -> api().profileFollowUser(fan, token, "anna", l), true);
        }
        signIn("boris", "boris2024");
        FollowersActivity followers = buildActivity(FollowersActivity.class, withLogin("anna")).setup().get();
        RecyclerView list = followers.findViewById(R.id.usersRecyclerView);
        // Followers come in pages of 20: the first page shows 20 of the 21, and the scroll brings
        // the last one.
        await(() -> list.getAdapter().getItemCount() == 20);
        scrollAndAwait(list, 21);
        // Back at the top, row 0 is expected to be fan20, the last account made in the loop, so
        // the newest follower comes first.
        list.scrollBy(0, -100_000);
        list.getChildAt(0).performClick();
        Intent profile = next(followers);
        assertOpens(ProfileActivity.class, profile);
        assertEquals("fan20", profile.getStringExtra("login"));

        FollowingActivity following = buildActivity(FollowingActivity.class, withLogin("fan3")).setup().get();
        RecyclerView followed = following.findViewById(R.id.usersRecyclerView);
        // fan3 follows only one user, so its following list has a single row, and clicking it
        // opens that user's profile.
        await(() -> followed.getAdapter().getItemCount() == 1);
        followed.getChildAt(0).performClick();
        assertEquals("anna", next(following).getStringExtra("login"));

        // Without a login extra, the followers screen finishes at once.
        assertTrue(buildActivity(FollowersActivity.class).setup().get().isFinishing());
    }

    @Test
    public void publishingAPhotoReopensTheProfileWithTheNewPost() throws Exception {
        signIn("anna", "anna2024");
        CreateNewPostActivity create = buildActivity(CreateNewPostActivity.class).setup().get();
        create.findViewById(R.id.cardSelectPhoto).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A real 8×8 PNG in the cache directory, so the URI handed back as the picker's result
        // points at readable image data.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        create.findViewById(R.id.createPostButtonNext).performClick();
        Intent settings = next(create);
        assertEquals(Uri.fromFile(photo).toString(), settings.getStringExtra("selected_photo_uri"));

        PublishSettingsActivity publish = buildActivity(PublishSettingsActivity.class, settings).setup().get();
        ((TextView) publish.findViewById(R.id.editTextDescription)).setText("Закат");
        publish.findViewById(R.id.buttonPublish).performClick();
        Intent back = next(publish);
        // After publishing, the screen goes back with needUpdate set, and that Intent becomes
        // ProfileActivity's starting Intent here.
        assertTrue(back.getBooleanExtra("needUpdate", false));
        ProfileActivity profile = buildActivity(ProfileActivity.class, back).setup().get();
        // The signed-in user had no posts before, so a single row is the new post.
        await(() -> ((RecyclerView) profile.findViewById(R.id.postsRecyclerView)).getAdapter().getItemCount() == 1);

        PublishSettingsActivity noPhoto = buildActivity(PublishSettingsActivity.class).setup().get();
        noPhoto.findViewById(R.id.buttonPublish).performClick();
        // With no photo chosen, the refusal comes from the device: the toast is there at once,
        // with no wait.
        assertEquals("Пожалуйста, выберите фотографию", toast());
        // The refused publish leaves the button enabled, so the user can try again.
        assertTrue(noPhoto.findViewById(R.id.buttonPublish).isEnabled());
    }

    @Test
    public void menuLogoutEndsTheSessionOnTheServer() {
        String token = signIn("anna", "anna2024");
        MenuActivity menu = buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.buttonLogout).performClick();
        assertOpens(LoginActivity.class, next(menu));
        // A new SessionManager reads the stored session back, showing that logout cleared it on
        // the device.
        assertNull(new SessionManager(menu).getLogin());
        // The old token is sent straight to the server. A reply containing 401 shows the session
        // ended there too, not only on the device.
        assertTrue(call(l -> api().accountStatus("anna", token, l), false).getFormattedErrorMessage().contains("401"));
    }

    @Test
    public void bottomMenuSlotsOpenTheirScreens() {
        signIn("anna", "anna2024");
        Class<?>[] screens = {ProfileActivity.class, GlobalWallActivity.class, RecommendationsActivity.class,
                SubscriptionsWallActivity.class, NotificationsActivity.class};
        int[] slots = {R.id.nav_profile, R.id.nav_globalWall, R.id.nav_recommendations, R.id.nav_subscriptions,
                R.id.nav_notifications};
        // Each screen with the bottom menu is opened once, and all five slots are clicked in turn.
        // screens[i] is the screen slot slots[i] leads to; the two arrays are paired by index.
        for (Class<?> screen : screens) {
            Activity shown = buildActivity(screen.asSubclass(Activity.class), withLogin("anna")).setup().get();
            for (int i = 0; i < slots.length; i++) {
                shown.findViewById(slots[i]).performClick();
                // getNextStartedActivity removes the Intent it returns, so each click is checked
                // against its own Intent only.
                Intent opened = shadowOf(shown).getNextStartedActivity();
                // The slot of the screen already shown starts nothing. For example, on the global
                // wall, slot 1 gives null while slot 0 opens ProfileActivity.
                if (screens[i] == screen) {
                    assertNull(opened);
                } else {
                    assertEquals(screens[i].getName(), opened.getComponent().getClassName());
                }
            }
        }
        // Another user's profile is not the own one: the slot leads back to it
        Activity boris = buildActivity(ProfileActivity.class, withLogin("boris")).setup().get();
        boris.findViewById(R.id.nav_profile).performClick();
        Intent own = shadowOf(boris).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), own.getComponent().getClassName());
        // The profile slot carries the signed-in login, not the login of the profile being viewed.
        assertEquals("anna", own.getStringExtra("login"));
    }
}
