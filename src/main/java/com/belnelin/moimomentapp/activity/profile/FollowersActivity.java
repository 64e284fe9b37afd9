package com.belnelin.moimomentapp.activity.profile;

import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.ApiResponseListener;

/**
 * Shows, page by page, the followers of the profile named in the "login" extra, and loads more as
 * the list nears its end: FollowingActivity's screen with the followers request.
 */
public class FollowersActivity extends FollowingActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_followers;
    }

    @Override
    protected void requestPage(String login, String authToken, int offset, ApiResponseListener listener) {
        apiHelper.profileLoadFollowers(login, authToken, profileLogin, offset, listener);
    }

    @Override
    protected String listKey() {
        return "followers";
    }

    @Override
    protected String emptyMessage() {
        return "Подписчики отсутствуют";
    }

    @Override
    protected String failureMessage() {
        return "Ошибка загрузки подписчиков";
    }
}
