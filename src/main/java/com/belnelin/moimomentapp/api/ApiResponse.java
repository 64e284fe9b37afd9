package com.belnelin.moimomentapp.api;

import com.google.gson.JsonObject;

/**
 * One server reply: the HTTP code and the JSON body. On an error ApiHelper guarantees that the body
 * has a "message".
 */
public class ApiResponse {
    private final int code;
    private final JsonObject body;

    public ApiResponse(int code, JsonObject body) {
        this.code = code;
        this.body = body;
    }

    public JsonObject getBody() {
        return body;
    }

    // Текст ошибки для пользователя: сообщение сервера и код ответа
    public String getFormattedErrorMessage() {
        return body.get("message").getAsString() + " (код " + code + ")";
    }
}
