/*
 * Host stand-in for the README's start: Robolectric plays Android here. It starts the stub server (stubs/backend) on
 * a free port, points api.base.url at it, launches the app's launcher activity as Android would, follows the
 * screens that open one another, and prints the screen it reached and the texts on it. Not part of the app.
 *
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelin.moimomentapp.activity.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("api.base.url", "http://localhost:" + server.port() + "/");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        Activity screen = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // A screen may open the next one at once or when the server answers
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                end = System.currentTimeMillis() + 3000;
            }
        }
        System.out.println("Экран: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView text) {
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
