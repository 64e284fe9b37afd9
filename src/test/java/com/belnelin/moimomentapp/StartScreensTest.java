/*
 * Robolectric tests for the screens before and around sign-in: launch routing, login,
 * registration, password recovery and the account-status screen. Each test fills and clicks a
 * screen's views, then checks the toast, the Intent the screen starts and the session stored on
 * the device, read through the session field. Checks that need no server reply are made at once;
 * those that do are wrapped in await.
 */
package com.belnelin.moimomentapp;

import static com.belnelin.moimomentapp.Backend.api;
import static com.belnelin.moimomentapp.Backend.assertOpens;
import static com.belnelin.moimomentapp.Backend.await;
import static com.belnelin.moimomentapp.Backend.call;
import static com.belnelin.moimomentapp.Backend.next;
import static com.belnelin.moimomentapp.Backend.signIn;
import static com.belnelin.moimomentapp.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnelin.moimomentapp.activity.profile.ProfileActivity;
import com.belnelin.moimomentapp.activity.start.AccountStatusActivity;
import com.belnelin.moimomentapp.activity.start.LoginActivity;
import com.belnelin.moimomentapp.activity.start.PasswordRecoveryActivity;
import com.belnelin.moimomentapp.activity.start.PasswordRecoverySentActivity;
import com.belnelin.moimomentapp.activity.start.RegistrationActivity;
import com.belnelin.moimomentapp.activity.start.StartActivity;
import com.belnelin.moimomentapp.api.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Built on the application context, so it reads the same stored session the screens write.
     * Tests use it to check or change that session between steps.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchRoutesByTheStoredSession() {
        // With no stored session, the launch screen sends the user to login.
        assertOpens(LoginActivity.class, next(buildActivity(StartActivity.class).setup().get()));

        signIn("anna", "anna2024");
        Intent profile = next(buildActivity(StartActivity.class).setup().get());
        assertOpens(ProfileActivity.class, profile);
        assertEquals("anna", profile.getStringExtra("login"));

        // This account's status is not active (the status test below shows it as
        // TemporarilyRestrictedUser), so launch goes to the status screen instead of the profile.
        signIn("vera", "vera2024");
        assertOpens(AccountStatusActivity.class, next(buildActivity(StartActivity.class).setup().get()));

        // Only the token is replaced. The server refuses it with 401, launch falls back to login,
        // and the toast carries the code.
        session.saveAuthToken("expired");
        assertOpens(LoginActivity.class, next(buildActivity(StartActivity.class).setup().get()));
        assertTrue(toast().contains("(код 401)"));
    }

    @Test
    public void loginRefusesBlanksAndWrongPasswordsAndRoutesByStatus() {
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonLogin).performClick();
        // A blank form is refused on the device, so the toast is checked straight away with no
        // wait.
        assertEquals("Введите логин и пароль", toast());

        type(login, R.id.editTextLogin, "anna");
        type(login, R.id.editTextPassword, "wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        await(() -> "Неверный логин или пароль (код 401)".equals(toast()));
        // A refused login starts no screen, so the user stays on the login form.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The login field also takes an email address. The profile Intent still carries the plain
        // login.
        type(login, R.id.editTextLogin, "anna@example.com");
        type(login, R.id.editTextPassword, "anna2024");
        login.findViewById(R.id.buttonLogin).performClick();
        Intent profile = next(login);
        assertOpens(ProfileActivity.class, profile);
        assertEquals("anna", profile.getStringExtra("login"));
        // The status from the login reply is kept in the stored session.
        assertEquals("ActiveUser", session.getAccountStatus());
        // The session token of the reply stays out of the log
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("ApiHelper")) {
            // getAuthToken returns the token this login just saved. No line logged under the
            // ApiHelper tag may contain it.
            assertFalse(line.msg.contains(session.getAuthToken()));
        }

        // An unverified account is sent to the status screen, but its login is still stored.
        LoginActivity unverified = buildActivity(LoginActivity.class).setup().get();
        type(unverified, R.id.editTextLogin, "gleb");
        type(unverified, R.id.editTextPassword, "gleb2024");
        unverified.findViewById(R.id.buttonLogin).performClick();
        assertOpens(AccountStatusActivity.class, next(unverified));
        assertEquals("gleb", session.getLogin());
    }

    @Test
    public void registrationChecksTheFormAndCreatesAnUnverifiedAccount() {
        RegistrationActivity form = buildActivity(RegistrationActivity.class).setup().get();
        form.findViewById(R.id.buttonRegister).performClick();
        // Empty fields are caught before any request, so the toast is there at once.
        assertEquals("Заполните все поля", toast());

        type(form, R.id.editTextRegisterLogin, "zoya");
        type(form, R.id.editTextRegisterEmail, "zoya@example.com");
        type(form, R.id.editTextRegisterPassword, "secret1");
        type(form, R.id.editTextRegisterConfirmPassword, "secret2");
        form.findViewById(R.id.buttonRegister).performClick();
        // Mismatching passwords are also refused on the device.
        assertEquals("Пароли не совпадают", toast());

        type(form, R.id.editTextRegisterConfirmPassword, "secret1");
        form.findViewById(R.id.buttonRegister).performClick();
        assertOpens(AccountStatusActivity.class, next(form));
        assertEquals("zoya", session.getLogin());
        // A new account starts as UnverifiedUser and goes to the status screen, not the profile.
        assertEquals("UnverifiedUser", session.getAccountStatus());

        form.findViewById(R.id.buttonRegister).performClick();
        // Sending the same form again asks for the login just registered, so the server answers
        // 409 and the toast shows that code.
        await(() -> "Логин уже занят (код 409)".equals(toast()));
    }

    @Test
    public void passwordRecoverySendsTheLinkAndLeadsBackToLogin() {
        PasswordRecoveryActivity recovery = buildActivity(PasswordRecoveryActivity.class).setup().get();
        recovery.findViewById(R.id.buttonSendResetLink).performClick();
        // An empty login is refused without a request.
        assertEquals("Введите логин", toast());

        type(recovery, R.id.editTextLoginForReset, "nobody");
        recovery.findViewById(R.id.buttonSendResetLink).performClick();
        await(() -> "Пользователь не найден (код 404)".equals(toast()));

        type(recovery, R.id.editTextLoginForReset, "anna");
        recovery.findViewById(R.id.buttonSendResetLink).performClick();
        assertOpens(PasswordRecoverySentActivity.class, next(recovery));
        // On success, the recovery screen finishes itself as it starts the confirmation screen.
        assertTrue(recovery.isFinishing());

        PasswordRecoverySentActivity sent = buildActivity(PasswordRecoverySentActivity.class).setup().get();
        sent.findViewById(R.id.buttonBackToLogin).performClick();
        assertOpens(LoginActivity.class, next(sent));
    }

    /**
     * Signs in, overwrites the stored status and opens the status screen. It returns once the
     * progress bar is GONE, which these tests take as the status request having finished.
     */
    private AccountStatusActivity statusScreen(String login, String password, String storedStatus) {
        signIn(login, password);
        // Every caller stores UnverifiedUser, so any other title or text shown must come from the
        // server's reply.
        session.saveAccountStatus(storedStatus);
        AccountStatusActivity screen = buildActivity(AccountStatusActivity.class).setup().get();
        await(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void accountStatusShowsTheServersStatusAndLetsActiveUsersIn() {
        // The same stored status gives different titles, each following the account's status on
        // the server.
        assertEquals("Требуется подтверждение email", text(statusScreen("gleb", "gleb2024", "UnverifiedUser"), R.id.statusTitle));
        assertEquals("Аккаунт заблокирован", text(statusScreen("dina", "dina2024", "UnverifiedUser"), R.id.statusTitle));
        AccountStatusActivity restricted = statusScreen("vera", "vera2024", "UnverifiedUser");
        // For this status, the description shows the raw status name.
        assertEquals("Текущий статус: TemporarilyRestrictedUser", text(restricted, R.id.statusDescription));

        // An active account does not stay on the status screen: it is forwarded to the profile,
        // and the stored status becomes ActiveUser.
        AccountStatusActivity active = statusScreen("anna", "anna2024", "UnverifiedUser");
        assertOpens(ProfileActivity.class, next(active));
        assertEquals("ActiveUser", session.getAccountStatus());
    }

    @Test
    public void accountStatusLogoutEndsTheSession() {
        String token = signIn("gleb", "gleb2024");
        session.saveAccountStatus("UnverifiedUser");
        AccountStatusActivity screen = buildActivity(AccountStatusActivity.class).setup().get();
        screen.findViewById(R.id.logoutButton).performClick();
        assertOpens(LoginActivity.class, next(screen));
        assertNull(session.getLogin());
        // The old token is refused with 401, so the logout reached the server as well.
        assertTrue(call(l -> api().accountStatus("gleb", token, l), false).getFormattedErrorMessage().contains("401"));
    }
}
