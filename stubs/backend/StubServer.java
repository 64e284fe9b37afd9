/*
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server on this machine that keeps its data
 * in memory and answers the POST endpoints that ApiHelper sends (../shared/backend-contract.md), every answer
 * computed from its state. It starts from the accounts in stubs/seed.json and serves the posts' images and generated
 * avatars itself. Not part of the app.
 *
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=backend.StubServer -Dexec.classpathScope=test [-Dstub.port=8080]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Keeps accounts, tokens, follows, blacklists, posts, comments and notifications in memory; reset
 * clears them and refills the accounts from the seed file before the loopback HttpServer starts. A
 * GET is answered by image, which returns a stored post's bytes or paints a single-colour 64×64
 * PNG avatar. Any other method has its JSON body passed, under the server's lock, to answer, which
 * checks app_api_key and dispatches on the path. A Refusal thrown while answering becomes a JSON
 * error with its code, any other RuntimeException a 400. Account, post and comment ids all come
 * from one counter.
 */
public class StubServer {
    /** The key that strings.xml's app_api_key holds for local development. */
    private static final String API_KEY = "moimoment-local-dev";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    static class Account {
        int id;
        String login, email, password, status, role, displayName, description, profession;
    }

    static class Post {
        int id;
        Account owner;
        String description;
        byte[] image;
        String publishedAt;
        boolean archived;
        /** login -> reaction code: one reaction per user. */
        final Map<String, String> reactions = new LinkedHashMap<>();
    }

    static class Comment {
        int id;
        Post post;
        Account author;
        String text, createdAt;
    }

    static class Notification {
        Account recipient, relatedUser;
        Post relatedPost;
        String message;
        boolean read;
    }

    /** A refusal: HTTP code and the message the app shows. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    record Reply(int code, JsonObject body) {
    }

    private final HttpServer http;
    private final Path seed;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** {follower, followed} in the order the follows were made. */
    private final List<Account[]> follows = new ArrayList<>();
    private final Map<Account, Set<Account>> blacklists = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<String> passwordResetRequests = new ArrayList<>();
    private int nextId;

    private StubServer(int port, Path seed) throws IOException {
        this.seed = seed;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Path.of(System.getProperty("stub.seed", "stubs/seed.json")));
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("stub.port", 8080));
        System.out.println("Стенд-сервер слушает http://localhost:" + server.port() + "/ (Ctrl+C — остановить)");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets everything and starts again from the seed accounts. */
    public synchronized void reset() throws IOException {
        accounts.clear();
        tokens.clear();
        follows.clear();
        blacklists.clear();
        posts.clear();
        comments.clear();
        notifications.clear();
        passwordResetRequests.clear();
        try (Reader reader = Files.newBufferedReader(seed)) {
            for (JsonElement element : GSON.fromJson(reader, JsonObject.class).getAsJsonArray("accounts")) {
                JsonObject o = element.getAsJsonObject();
                addAccount(o.get("login").getAsString(), o.get("email").getAsString(), o.get("password").getAsString(),
                        o.get("account_status").getAsString(), o.get("role").getAsString(),
                        o.get("display_name").getAsString(), o.get("description").getAsString(),
                        o.get("profession").getAsString());
            }
        }
    }

    private Account addAccount(String login, String email, String password, String status, String role,
                               String displayName, String description, String profession) {
        Account a = new Account();
        a.id = ++nextId;
        a.login = login;
        a.email = email;
        a.password = password;
        a.status = status;
        a.role = role;
        a.displayName = displayName;
        a.description = description;
        a.profession = profession;
        accounts.put(login, a);
        return a;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try (exchange) {
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] image = image(path);
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                    exchange.sendResponseHeaders(200, image.length);
                    exchange.getResponseBody().write(image);
                }
                return;
            }
            Reply reply;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonObject request = GSON.fromJson(reader, JsonObject.class);
                synchronized (this) {
                    reply = answer(path, request == null ? new JsonObject() : request, base);
                }
            } catch (Refusal r) {
                reply = new Reply(r.code, obj("status", "error", "message", r.getMessage()));
            } catch (RuntimeException e) {
                reply = new Reply(400, obj("status", "error", "message", "Некорректный запрос"));
            }
            byte[] body = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.code(), body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private synchronized byte[] image(String path) throws IOException {
        if (path.startsWith("images/") && path.endsWith(".jpg")) {
            Post p = posts.stream().filter(x -> ("images/" + x.id + ".jpg").equals(path)).findFirst().orElse(null);
            return p == null ? null : p.image;
        }
        if (path.startsWith("avatars/") && path.endsWith(".png")) {
            Account a = accounts.get(path.substring("avatars/".length(), path.length() - ".png".length()));
            if (a == null) return null;
            // A plain square in a colour of the user's own
            BufferedImage avatar = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((a.login.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) avatar.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(avatar, "png", out);
            return out.toByteArray();
        }
        return null;
    }

    private Reply answer(String endpoint, JsonObject q, String base) {
        if (!API_KEY.equals(optStr(q, "app_api_key"))) throw new Refusal(403, "Неверный ключ приложения");
        return switch (endpoint) {
            case "account/login" -> login(q);
            case "account/status" -> {
                Account me = caller(q);
                yield ok("Статус аккаунта получен", obj("account_status", me.status, "role", me.role));
            }
            case "account/new" -> register(q);
            case "account/logout" -> {
                caller(q);
                tokens.remove(str(q, "auth_token"));
                yield ok("Вы вышли из аккаунта", null);
            }
            case "account/requestpasswordresetlink" -> {
                passwordResetRequests.add(account(str(q, "login")).login);
                yield ok("Ссылка для сброса пароля отправлена на почту", null);
            }
            case "profile/loadprofile" -> loadProfile(q, base);
            case "profile/loadposts" -> {
                Account owner = account(str(q, "loadposts_login"));
                JsonArray data = new JsonArray();
                for (Post p : page(visiblePosts(p -> p.owner == owner), num(q, "offset"), 21)) {
                    data.add(obj("post_id", p.id, "description", p.description, "image_url", imageUrl(base, p),
                            "date_published", p.publishedAt));
                }
                yield ok("Публикации загружены", data);
            }
            case "profile/loadfollowers", "profile/loadfollowings" -> {
                caller(q);
                Account user = account(str(q, "user_login"));
                boolean followers = endpoint.endsWith("followers");
                List<Account> people = new ArrayList<>();
                for (int i = follows.size() - 1; i >= 0; i--) {
                    Account[] f = follows.get(i);
                    if (f[followers ? 1 : 0] == user) people.add(f[followers ? 0 : 1]);
                }
                JsonArray list = new JsonArray();
                for (Account a : page(people, num(q, "offset"), 20)) {
                    list.add(userItem(base, a));
                }
                yield ok("Список загружен", obj(followers ? "followers" : "followings", list));
            }
            case "profile/followuser" -> {
                Account me = caller(q);
                Account user = account(str(q, "follow_user_login"));
                if (user == me) throw new Refusal(422, "Нельзя подписаться на самого себя");
                if (blacklist(user).contains(me)) throw new Refusal(403, "Пользователь ограничил вам доступ");
                if (isFollowing(me, user)) throw new Refusal(409, "Вы уже подписаны на пользователя");
                follows.add(new Account[]{me, user});
                notify(user, me, null, "подписался(-ась) на вас");
                yield ok("Подписка оформлена", null);
            }
            case "profile/unfollowuser" -> {
                Account me = caller(q);
                Account user = account(str(q, "unfollow_user_login"));
                if (!follows.removeIf(f -> f[0] == me && f[1] == user)) {
                    throw new Refusal(409, "Вы не подписаны на пользователя");
                }
                yield ok("Подписка отменена", null);
            }
            case "profile/checksubscription" -> {
                Account me = caller(q);
                yield ok("Подписка проверена", obj("is_following", isFollowing(me, account(str(q, "check_user_login")))));
            }
            case "profile/loadblacklist" -> {
                JsonArray data = new JsonArray();
                for (Account a : blacklist(caller(q))) {
                    data.add(userItem(base, a));
                }
                yield ok("Чёрный список загружен", data);
            }
            case "profile/blockuser" -> {
                Account me = caller(q);
                Account user = account(str(q, "blocked_user_login"));
                if (user == me) throw new Refusal(422, "Нельзя заблокировать самого себя");
                if (!blacklist(me).add(user)) throw new Refusal(409, "Пользователь уже в чёрном списке");
                yield ok("Пользователь заблокирован", null);
            }
            case "profile/unblockuser" -> {
                Account me = caller(q);
                if (!blacklist(me).remove(account(str(q, "unblocked_user_login")))) {
                    throw new Refusal(409, "Пользователя нет в чёрном списке");
                }
                yield ok("Пользователь разблокирован", null);
            }
            case "ownerpost/createpost" -> createPost(q);
            case "ownerpost/savepostedit" -> {
                ownPost(q).description = str(q, "new_description");
                yield ok("Изменения сохранены", null);
            }
            case "ownerpost/deletepost" -> {
                Post p = ownPost(q);
                posts.remove(p);
                comments.removeIf(c -> c.post == p);
                notifications.forEach(n -> {
                    if (n.relatedPost == p) n.relatedPost = null;
                });
                yield ok("Публикация удалена", null);
            }
            case "ownerpost/archivepost" -> {
                ownPost(q).archived = true;
                yield ok("Публикация перенесена в архив", null);
            }
            case "post/getpostdata" -> {
                Account me = caller(q);
                Post p = post(num(q, "post_id"));
                yield ok("Публикация загружена", obj("post_id", p.id, "description", p.description,
                        "user_login", p.owner.login, "user_medium_avatar_url", avatarUrl(base, p.owner),
                        "user_reaction", p.reactions.get(me.login), "reaction_counts", reactionCounts(p)));
            }
            case "post/getcomments" -> {
                caller(q);
                Post p = post(num(q, "post_id"));
                int count = num(q, "count");
                if (count < 1 || count > 50) throw new Refusal(422, "Количество комментариев должно быть от 1 до 50");
                JsonArray data = new JsonArray();
                for (Comment c : page(comments.stream().filter(c -> c.post == p).toList(), num(q, "offset"), count)) {
                    data.add(obj("comment_id", c.id, "user_login", c.author.login, "text", c.text, "created_at", c.createdAt));
                }
                yield ok("Комментарии загружены", data);
            }
            case "post/addreaction" -> {
                Account me = caller(q);
                Post p = post(num(q, "post_id"));
                String code = str(q, "reaction_code");
                if (!code.matches("u[0-9a-f]+(_[0-9a-z]+)*")) throw new Refusal(422, "Неизвестная реакция");
                p.reactions.put(me.login, code);
                if (p.owner != me) notify(p.owner, me, p, "оценил(а) вашу публикацию ['" + code + "']");
                yield ok("Реакция добавлена", null);
            }
            case "post/removereaction" -> {
                Account me = caller(q);
                if (post(num(q, "post_id")).reactions.remove(me.login) == null) {
                    throw new Refusal(409, "Реакция не найдена");
                }
                yield ok("Реакция удалена", null);
            }
            case "post/addcomment" -> {
                Account me = caller(q);
                Comment c = new Comment();
                c.post = post(num(q, "post_id"));
                c.text = str(q, "text");
                if (c.text.isBlank() || c.text.length() > 1000) {
                    throw new Refusal(422, "Текст комментария должен быть от 1 до 1000 символов");
                }
                c.id = ++nextId;
                c.author = me;
                c.createdAt = now();
                comments.add(c);
                yield created("Комментарий добавлен", obj("comment_id", c.id));
            }
            case "post/deletecomment" -> {
                Account me = caller(q);
                int id = num(q, "comment_id");
                Comment c = comments.stream().filter(x -> x.id == id).findFirst()
                        .orElseThrow(() -> new Refusal(404, "Комментарий не найден"));
                if (c.author != me) throw new Refusal(403, "Удалить можно только свой комментарий");
                comments.remove(c);
                yield ok("Комментарий удалён", null);
            }
            case "wall/getposts" -> {
                int start = num(q, "start_post_id");
                yield ok("Посты загружены", wallPosts(base, page(visiblePosts(p -> start == 0 || p.id < start),
                        num(q, "skip"), num(q, "count"))));
            }
            case "recommendations/getposts" -> {
                Account me = caller(q);
                int start = num(q, "start_post_id");
                yield ok("Рекомендации загружены", wallPosts(base, page(visiblePosts(p -> p.owner != me
                        && !isFollowing(me, p.owner) && (start == 0 || p.id < start)), 0, num(q, "count"))));
            }
            case "notifications/getnotifications" -> {
                Account me = caller(q);
                List<Notification> mine = notifications.stream().filter(n -> n.recipient == me).collect(Collectors.toList());
                Collections.reverse(mine);
                JsonArray data = new JsonArray();
                for (Notification n : page(mine, 0, num(q, "count"))) {
                    data.add(obj("message", n.message,
                            "related_user", n.relatedUser == null ? null
                                    : obj("login", n.relatedUser.login, "medium_avatar_url", avatarUrl(base, n.relatedUser)),
                            "related_post_id", n.relatedPost == null ? null : n.relatedPost.id,
                            "related_post", n.relatedPost == null ? null : obj("photo_url", imageUrl(base, n.relatedPost))));
                }
                yield ok("Уведомления загружены", data);
            }
            case "notifications/getunreadcount" -> {
                Account me = caller(q);
                yield ok("Количество получено", obj("unread_count",
                        notifications.stream().filter(n -> n.recipient == me && !n.read).count()));
            }
            case "notifications/markallasread" -> {
                Account me = caller(q);
                notifications.stream().filter(n -> n.recipient == me).forEach(n -> n.read = true);
                yield ok("Уведомления прочитаны", null);
            }
            case "subscriptions/getposts" -> {
                Account me = caller(q);
                JsonArray data = new JsonArray();
                for (Post p : page(visiblePosts(p -> isFollowing(me, p.owner)), num(q, "skip"), num(q, "count"))) {
                    data.add(obj("post_id", p.id, "photo_url", imageUrl(base, p), "user_login", p.owner.login,
                            "user_medium_avatar_url", avatarUrl(base, p.owner), "description", p.description,
                            "user_reaction", p.reactions.get(me.login), "reaction_counts", reactionCounts(p)));
                }
                yield ok("Посты подписок загружены", data);
            }
            default -> throw new Refusal(404, "Неизвестный запрос: " + endpoint);
        };
    }

    // ---- endpoints too long for the switch ----

    private Reply login(JsonObject q) {
        String loginOrEmail = str(q, "login_or_email");
        String password = str(q, "password");
        Account a = accounts.values().stream()
                .filter(x -> x.login.equals(loginOrEmail) || x.email.equalsIgnoreCase(loginOrEmail))
                .findFirst().orElse(null);
        if (a == null || !a.password.equals(password)) throw new Refusal(401, "Неверный логин или пароль");
        return ok("Добро пожаловать, " + a.displayName + "!", obj("login", a.login, "auth_token", newToken(a),
                "account_status", a.status, "role", a.role));
    }

    private Reply register(JsonObject q) {
        String login = str(q, "login");
        String email = str(q, "email");
        String password = str(q, "password");
        if (login.isBlank() || email.isBlank() || password.isBlank()) throw new Refusal(422, "Заполните все поля");
        if (accounts.containsKey(login)) throw new Refusal(409, "Логин уже занят");
        if (accounts.values().stream().anyMatch(a -> a.email.equalsIgnoreCase(email))) {
            throw new Refusal(409, "Этот email уже зарегистрирован");
        }
        Account a = addAccount(login, email, password, "UnverifiedUser", "User", login, "", "");
        return created("Аккаунт создан. Подтвердите email",
                obj("auth_token", newToken(a), "account_status", a.status, "role", a.role));
    }

    private Reply loadProfile(JsonObject q, String base) {
        Account user = account(str(q, "load_profile_login"));
        // The caller is optional: without a login and token nobody is following.
        Account me = q.has("auth_token") ? caller(q) : null;
        return ok("Профиль загружен", obj("login", user.login, "display_name", user.displayName,
                "description", user.description, "profession", user.profession, "avatar_medium", avatarUrl(base, user),
                "followers_count", follows.stream().filter(f -> f[1] == user).count(),
                "following_count", follows.stream().filter(f -> f[0] == user).count(),
                "posts_count", visiblePosts(p -> p.owner == user).size(),
                "is_following", me != null && isFollowing(me, user)));
    }

    private Reply createPost(JsonObject q) {
        Account me = caller(q);
        byte[] image;
        try {
            image = Base64.getDecoder().decode(str(q, "image_base64"));
        } catch (IllegalArgumentException e) {
            throw new Refusal(422, "Некорректное изображение");
        }
        if (image.length == 0) throw new Refusal(422, "Изображение не передано");
        Post p = new Post();
        p.id = ++nextId;
        p.owner = me;
        p.description = q.has("description") ? str(q, "description") : "";
        p.image = image;
        p.publishedAt = now();
        posts.add(p);
        return created("Публикация создана", obj("post_id", p.id));
    }

    // ---- state ----

    private Account caller(JsonObject q) {
        String login = optStr(q, "login");
        String token = optStr(q, "auth_token");
        if (login == null || token == null || !login.equals(tokens.get(token))) {
            throw new Refusal(401, "Сессия недействительна, войдите снова");
        }
        return accounts.get(login);
    }

    private Account account(String login) {
        Account a = accounts.get(login);
        if (a == null) throw new Refusal(404, "Пользователь не найден");
        return a;
    }

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.login);
        return token;
    }

    private boolean isFollowing(Account follower, Account user) {
        return follows.stream().anyMatch(f -> f[0] == follower && f[1] == user);
    }

    private Set<Account> blacklist(Account a) {
        return blacklists.computeIfAbsent(a, k -> new LinkedHashSet<>());
    }

    private Post post(int id) {
        return posts.stream().filter(p -> p.id == id).findFirst()
                .orElseThrow(() -> new Refusal(404, "Публикация не найдена"));
    }

    /** The post named by post_id, if the caller owns it. */
    private Post ownPost(JsonObject q) {
        Account me = caller(q);
        Post p = post(num(q, "post_id"));
        if (p.owner != me) throw new Refusal(403, "Это не ваша публикация");
        return p;
    }

    /** Posts that are not archived, newest first. */
    private List<Post> visiblePosts(Predicate<Post> filter) {
        return posts.stream().filter(p -> !p.archived).filter(filter)
                .sorted(Comparator.comparingInt((Post p) -> p.id).reversed()).toList();
    }

    private JsonObject reactionCounts(Post p) {
        JsonObject counts = new JsonObject();
        for (String code : p.reactions.values()) {
            counts.addProperty(code, counts.has(code) ? counts.get(code).getAsInt() + 1 : 1);
        }
        return counts;
    }

    private void notify(Account recipient, Account from, Post post, String message) {
        Notification n = new Notification();
        n.recipient = recipient;
        n.relatedUser = from;
        n.relatedPost = post;
        n.message = message;
        notifications.add(n);
    }

    private JsonArray wallPosts(String base, List<Post> list) {
        JsonArray data = new JsonArray();
        for (Post p : list) {
            data.add(obj("post_id", p.id, "user_id", p.owner.id, "user_name", p.owner.login, "description", p.description,
                    "photo_url", imageUrl(base, p), "published_at", p.publishedAt));
        }
        return data;
    }

    private static String imageUrl(String base, Post p) {
        return base + "images/" + p.id + ".jpg";
    }

    private static String avatarUrl(String base, Account a) {
        return base + "avatars/" + a.login + ".png";
    }

    /** A user as the follower lists and the blacklist show one. */
    private static JsonObject userItem(String base, Account a) {
        return obj("login", a.login, "username", a.displayName, "avatar_url", avatarUrl(base, a));
    }

    // ---- JSON ----

    private static <T> List<T> page(List<T> list, int offset, int count) {
        if (offset < 0 || count < 1) throw new Refusal(422, "Некорректные параметры выборки");
        return list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size()));
    }

    private static String now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Reply ok(String message, JsonElement data) {
        JsonObject body = obj("status", "success", "message", message);
        if (data != null) body.add("data", data);
        return new Reply(200, body);
    }

    private static Reply created(String message, JsonElement data) {
        return new Reply(201, obj("status", "created", "message", message, "data", data));
    }

    /** An object from key, value pairs; a null value becomes JSON null. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private static String optStr(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : null;
    }

    private static String str(JsonObject q, String key) {
        String value = optStr(q, key);
        if (value == null) throw new Refusal(422, "Не передан параметр " + key);
        return value;
    }

    private static int num(JsonObject q, String key) {
        try {
            return Integer.parseInt(str(q, key));
        } catch (NumberFormatException e) {
            throw new Refusal(422, "Параметр " + key + " должен быть числом");
        }
    }
}
