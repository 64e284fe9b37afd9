package com.belnelin.moimomentapp.activity.profile;

import android.app.Activity;
import android.content.Intent;

import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.SessionManager;
import com.belnelin.moimomentapp.databinding.LayoutBottomMenuBinding;

import java.util.Objects;

/**
 * The bottom menu that a screen includes as bottomMenu: five slots for the own profile, the global
 * wall, recommendations, subscriptions and notifications.
 */
public class CustomBottomNavigation {
    private final Activity activity;

    public CustomBottomNavigation(Activity activity) {
        this.activity = activity;
    }

    public void setupNavigation() {
        LayoutBottomMenuBinding binding = LayoutBottomMenuBinding.bind(activity.findViewById(R.id.bottomMenu));
        binding.navProfile.setOnClickListener(v -> open(ProfileActivity.class));
        binding.navGlobalWall.setOnClickListener(v -> open(GlobalWallActivity.class));
        binding.navRecommendations.setOnClickListener(v -> open(RecommendationsActivity.class));
        binding.navSubscriptions.setOnClickListener(v -> open(SubscriptionsWallActivity.class));
        binding.navNotifications.setOnClickListener(v -> open(NotificationsActivity.class));
    }

    private void open(Class<? extends Activity> screen) {
        String login = new SessionManager(activity).getLogin();
        // Слот текущего экрана ничего не делает; чужой профиль — не свой экран
        if (activity.getClass() == screen && (screen != ProfileActivity.class
                || Objects.equals(login, activity.getIntent().getStringExtra("login")))) return;
        Intent intent = new Intent(activity, screen);
        // Only the profile reads the login: opened from the menu, it is always the own one.
        intent.putExtra("login", login);
        activity.startActivity(intent);
    }
}
