/*
 * Builds JSON request bodies for account, profile, post, wall, recommendation, notification and
 * subscription endpoints, and sends them all through the one asynchronous path in sendRequest.
 * Each public method fills a JsonObject and passes it with an endpoint path to sendRequest. That
 * method adds the app key read from string resources, logs a copy with secrets masked, and
 * enqueues the call that ApiClient builds. Results reach the caller's ApiResponseListener through
 * onSuccess or onError. Some methods reject bad paging or text arguments before any request,
 * answering with code 422. The helper is a lazily created singleton bound to the application
 * context.
 */
package com.belnelin.moimomentapp.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiHelper {
    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a non-null reference to a not yet fully constructed helper.
     */
    private static volatile ApiHelper instance;
    private static final String TAG = ApiHelper.class.getSimpleName();
    /**
     * Held weakly, so this process-wide singleton never by itself keeps a context from being
     * collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Fixed once in the constructor; addApiKey writes it into every request body.
     */
    private final String appApiKey;

    /**
     * Looks the key up by resource name at runtime with getIdentifier rather than a generated R
     * constant, so a build without that string still constructs the helper.
     */
    private ApiHelper(Context context) {
        this.contextRef = new WeakReference<>(context);

        // Поиск ресурса app_api_key
        int resourceId = context.getResources().getIdentifier("app_api_key", "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource of that name exists in the package,
        // which selects the logged fallback branch.
        if (resourceId != 0) {
            this.appApiKey = context.getString(resourceId);
        } else {
            Log.e(TAG, "Ресурс app_api_key не найден в strings.xml");
            this.appApiKey = "123"; // Ключ-заглушка
        }
    }

    /**
     * The context argument only matters on the very first call; every later call returns the
     * existing instance and ignores whatever context it is given.
     */
    public static ApiHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiHelper.class) {
                // Rechecked under the lock because two threads can both pass the outer null check;
                // only the first to enter creates the instance.
                if (instance == null) {
                    // The application context is stored instead of the caller's, so an Activity
                    // passed here is not the one held by the long-lived singleton.
                    instance = new ApiHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Mutates and returns the same object it receives, so the caller's body also gains the key,
     * and any "app_api_key" already present is overwritten.
     */
    private JsonObject addApiKey(JsonObject request) {
        request.addProperty("app_api_key", appApiKey);
        return request;
    }

    /**
     * Returns as soon as the call is enqueued; the outcome arrives later through one of the
     * listener's two methods. requestBody must be non-null, since addApiKey writes into it.
     */
    public void sendRequest(String endpoint, JsonObject requestBody, ApiResponseListener listener) {
        JsonObject finalRequest = addApiKey(requestBody);
        Call<JsonObject> call = ApiClient.createCall(endpoint, finalRequest);
        // Секретные поля не попадают в лог
        JsonObject loggedRequest = finalRequest.deepCopy();
        for (String secretKey : new String[]{"app_api_key", "password", "auth_token"}) {
            if (loggedRequest.has(secretKey)) {
                loggedRequest.addProperty(secretKey, "***");
            }
        }
        Log.d(TAG, String.format("Отправка запроса: %s, тело: %s", endpoint, new Gson().toJson(loggedRequest)));
        // enqueue runs the request off the calling thread; Retrofit then invokes exactly one of
        // onResponse or onFailure.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // isSuccessful means a 2xx status. A 2xx reply with no body still takes the error
                // branch and reaches onError with its real code.
                if (response.isSuccessful() && body != null) {
                    // The session token of a login or registration reply is masked like the request's secrets
                    JsonObject loggedBody = body.deepCopy();
                    // The shape is checked first because getAsJsonObject throws when "data" exists
                    // but is not a JSON object.
                    if (loggedBody.has("data") && loggedBody.get("data").isJsonObject()
                            && loggedBody.getAsJsonObject("data").has("auth_token")) {
                        loggedBody.getAsJsonObject("data").addProperty("auth_token", "***");
                    }
                    Log.d(TAG, "Успешный ответ: " + loggedBody);
                    // The listener gets the original body with the real token; only the logged
                    // copy is masked.
                    listener.onSuccess(new ApiResponse(response.code(), body));
                } else {
                    Log.e(TAG, "Ошибка сервера: " + response.code());
                    JsonObject errorBody = null;
                    try {
                        if (response.errorBody() != null) {
                            // string() consumes the error stream, so the raw error text can be
                            // read only this once.
                            String errorString = response.errorBody().string();
                            // Gson returns null for an empty string and throws for text that is
                            // not a JSON object. Such text is caught below, so a 502 with an HTML
                            // page ends as {"message": ...} with code 502.
                            errorBody = new Gson().fromJson(errorString, JsonObject.class);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Ошибка парсинга тела ошибки", e);
                    }
                    // Guarantees onError never receives a null body: a missing error body, an
                    // empty one and unparseable text all end here.
                    if (errorBody == null) {
                        errorBody = new JsonObject();
                        errorBody.addProperty("message", "Неизвестная ошибка сервера");
                    }
                    listener.onError(new ApiResponse(response.code(), errorBody));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached when no usable HTTP response is obtained, for example on a network
                // error. It is reported as code 500 through onError. A null getMessage() shows up
                // as the text "null" in the message.
                Log.e(TAG, "Ошибка подключения: " + t.getMessage(), t);
                JsonObject errorBody = new JsonObject();
                errorBody.addProperty("message", "Ошибка подключения: " + t.getMessage());
                listener.onError(new ApiResponse(500, errorBody));
            }
        });
    }

    // Методы для Account
    public void accountLogin(String loginOrEmail, String password, ApiResponseListener listener) {
        // The password is masked in the debug log by sendRequest; the request itself carries it as
        // given.
        JsonObject body = new JsonObject();
        body.addProperty("login_or_email", loginOrEmail);
        body.addProperty("password", password);
        sendRequest("account/login", body, listener);
    }

    public void accountStatus(String login, String authToken, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        // Account, profile, post, notification and subscription calls that identify the user
        // repeat this login plus auth_token pair; the token is masked only in the log.
        body.addProperty("auth_token", authToken);
        sendRequest("account/status", body, listener);
    }

    public void accountRegister(String login, String email, String password, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("email", email);
        body.addProperty("password", password);
        // The login and registration replies' data.auth_token is masked when sendRequest logs a
        // successful response.
        sendRequest("account/new", body, listener);
    }
    // Выход из аккаунта
    public void accountLogout(String login, String authToken, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        sendRequest("account/logout", body, listener);
    }
    public void accountRequestPasswordResetLink(String login, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        // Only the login is sent, with no auth_token, so this works for a signed-out user.
        body.addProperty("login", login);
        sendRequest("account/requestpasswordresetlink", body, listener);
    }

    // Методы для Profile
    public void profileLoadProfile(String loadProfileLogin, String login, String authToken, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("load_profile_login", loadProfileLogin);
        // Credentials are attached only as a pair. If either is null, neither key is sent and the
        // request carries just the profile being loaded.
        if (login != null && authToken != null) {
            body.addProperty("login", login);
            body.addProperty("auth_token", authToken);
        }
        sendRequest("profile/loadprofile", body, listener);
    }
    public void profileLoadPosts(String loadPostsLogin, int offset, ApiResponseListener listener) {
        // A negative offset is answered locally: onError receives code 422 on the caller's thread
        // before this method returns, and no network call is made. Offset 0 passes.
        if (offset < 0) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Параметр offset не может быть отрицательным.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        // No login or token is sent; only the owner whose posts are wanted and the offset.
        body.addProperty("loadposts_login", loadPostsLogin);
        body.addProperty("offset", offset);
        sendRequest("profile/loadposts", body, listener);
    }
    public void profileLoadBlackList(String login, String authToken, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        sendRequest("profile/loadblacklist", body, listener);
    }
    public void profileBlockUser(String login, String authToken, String blockedUserLogin, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("blocked_user_login", blockedUserLogin);
        sendRequest("profile/blockuser", body, listener);
    }
    public void profileUnblockUser(String login, String authToken, String unblockedUserLogin, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("unblocked_user_login", unblockedUserLogin);
        sendRequest("profile/unblockuser", body, listener);
    }
    public void profileFollowUser(String login, String authToken, String followUserLogin, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("follow_user_login", followUserLogin);
        sendRequest("profile/followuser", body, listener);
    }
    public void profileUnfollowUser(String login, String authToken, String unfollowUserLogin, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("unfollow_user_login", unfollowUserLogin);
        sendRequest("profile/unfollowuser", body, listener);
    }
    public void profileLoadFollowers(String login, String authToken, String userLogin, int offset, ApiResponseListener listener) {
        // Same local 422 rule for offset as profileLoadPosts; userLogin names the account whose
        // followers are listed, while login and authToken identify the caller.
        if (offset < 0) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Параметр offset не может быть отрицательным.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("user_login", userLogin);
        body.addProperty("offset", offset);
        sendRequest("profile/loadfollowers", body, listener);
    }
    public void profileLoadFollowings(String login, String authToken, String userLogin, int offset, ApiResponseListener listener) {
        // Same negative-offset check as the followers call, with the same 422 reply before any
        // request.
        if (offset < 0) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Параметр offset не может быть отрицательным.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("user_login", userLogin);
        body.addProperty("offset", offset);
        sendRequest("profile/loadfollowings", body, listener);
    }
    public void profileCheckSubscription(String login, String authToken, String checkUserLogin, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("check_user_login", checkUserLogin);
        sendRequest("profile/checksubscription", body, listener);
    }

    // Методы для OwnerPost
    // Создание поста
    public void ownerPostCreatePost(String login, String authToken, String description, String imageBase64, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        // A null or empty description leaves the key out entirely instead of sending an empty
        // string. A whitespace-only description such as " " is still sent.
        if (description != null && !description.isEmpty()) {
            body.addProperty("description", description);
        }
        body.addProperty("image_base64", imageBase64);
        sendRequest("ownerpost/createpost", body, listener);
    }
    // Сохранение изменений поста
    public void ownerPostSavePostEdit(String login, String authToken, int postId, String newDescription, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("post_id", postId);
        // Unlike createpost, the new description is always included, even when empty.
        body.addProperty("new_description", newDescription);
        sendRequest("ownerpost/savepostedit", body, listener);
    }
    // Удаление поста
    public void ownerPostDeletePost(String login, String authToken, int postId, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("post_id", postId);
        sendRequest("ownerpost/deletepost", body, listener);
    }
    // Архивирование поста
    public void ownerPostArchivePost(String login, String authToken, int postId, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("post_id", postId);
        sendRequest("ownerpost/archivepost", body, listener);
    }

    // Методы для Post
    // Загрузить все данные одного поста
    public void postGetPostData(String login, String authToken, int postId, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("post_id", postId);
        sendRequest("post/getpostdata", body, listener);
    }
    // Загрузить комментарии
    public void postGetComments(String login, String authToken, int postId, int count, int offset, ApiResponseListener listener) {
        // count must lie in 1..50 and offset be non-negative. For example, count 50 with offset 0
        // passes, while count 0, count 51 or offset -1 each produce a local 422.
        if (count <= 0 || count > 50 || offset < 0) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Параметры count должны быть от 1 до 50, offset не может быть отрицательным.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("post_id", postId);
        body.addProperty("count", count);
        body.addProperty("offset", offset);
        sendRequest("post/getcomments", body, listener);
    }
    // Добавить к посту новую реакцию
    public void postAddReaction(String login, String authToken, int postId, String reactionCode, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("post_id", postId);
        // reactionCode is passed through unchecked; removereaction takes no code, only the post.
        body.addProperty("reaction_code", reactionCode);
        sendRequest("post/addreaction", body, listener);
    }
    // Удалить реакцию
    public void postRemoveReaction(String login, String authToken, int postId, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("post_id", postId);
        sendRequest("post/removereaction", body, listener);
    }
    // Добавить комментарий
    public void postAddComment(String login, String authToken, int postId, String text, ApiResponseListener listener) {
        // trim() is used only for the emptiness test. The length limit applies to the untrimmed
        // text, which is sent untrimmed. "   " is rejected, and so is a 1001-character string even
        // if it ends in spaces. length() counts UTF-16 units.
        if (text == null || text.trim().isEmpty() || text.length() > 1000) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Текст комментария должен быть от 1 до 1000 символов.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("post_id", postId);
        body.addProperty("text", text);
        sendRequest("post/addcomment", body, listener);
    }
    // Удалить комментарий
    public void postDeleteComment(String login, String authToken, int commentId, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("comment_id", commentId);
        sendRequest("post/deletecomment", body, listener);
    }


    // Методы для Wall
    // Загрузить посты стены
    public void wallGetPosts(int startPostId, int count, int skip, ApiResponseListener listener) {
        // Only a lower bound applies to count here, and startPostId is not checked. The wall
        // request carries no login or token.
        if (count <= 0 || skip < 0) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Параметры count должны быть больше 0, skip не может быть отрицательным.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("start_post_id", startPostId);
        body.addProperty("count", count);
        body.addProperty("skip", skip);
        sendRequest("wall/getposts", body, listener);
    }

    // Методы для recommendations
    // Загрузить рекомендованные посты. As on the wall, startPostId 0 asks for the first page and
    // otherwise for the posts after that one.
    public void getRecommendedPosts(String login, String authToken, int startPostId, int count, ApiResponseListener listener) {
        // The accepted range is inclusive on both ends: 21 and 63 pass, 20 and 64 are rejected
        // locally with 422. startPostId itself is not validated.
        if (count < 21 || count > 63) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Количество постов должно быть от 21 до 63.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("start_post_id", startPostId);
        body.addProperty("count", count);
        sendRequest("recommendations/getposts", body, listener);
    }

    // Методы для Notifications
    // Загрузить уведомления раздела "Уведомления"
    public void notificationsGetNotifications(String login, String authToken, int count, ApiResponseListener listener) {
        // count must be 1..100 inclusive; there is no offset, so only the newest count
        // notifications can be requested.
        if (count <= 0 || count > 100) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Количество уведомлений должно быть от 1 до 100.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("count", count);
        sendRequest("notifications/getnotifications", body, listener);
    }
    // Возвращает кол-во непрочитанных уведомлений
    public void notificationsGetUnreadCount(String login, String authToken, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        sendRequest("notifications/getunreadcount", body, listener);
    }
    // Помечает все уведомления как прочитанные
    public void notificationsMarkAllAsRead(String login, String authToken, ApiResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        sendRequest("notifications/markallasread", body, listener);
    }

    // Методы для subscriptions
    // Загрузить данные постов из подписок
    public void subscriptionsGetPosts(String login, String authToken, int count, int skip, ApiResponseListener listener) {
        // count is checked before skip, so when both are invalid only the count message is
        // reported.
        if (count < 9 || count > 30) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Количество постов должно быть от 9 до 30.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        // skip 0 is allowed; only negative values are rejected.
        if (skip < 0) {
            JsonObject errorBody = new JsonObject();
            errorBody.addProperty("message", "Пропуск не должен быть меньше 0.");
            listener.onError(new ApiResponse(422, errorBody));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("auth_token", authToken);
        body.addProperty("count", count);
        body.addProperty("skip", skip);
        sendRequest("subscriptions/getposts", body, listener);
    }

}
