/*
 * Holds one wall post's identifiers, author name, text, photo URL and publication time with
 * read-only access. Fields are assigned only in the constructor and there are no setters, so a
 * WallPost never changes after creation.
 */
package com.belnelin.moimomentapp.model;

public class WallPost {
    private int postId;
    private int userId;
    private String userName;
    private String description;
    private String photoUrl;
    /**
     * Kept as a plain String, with no parsing or format checking here.
     */
    private String publishedAt;

    public WallPost(int postId, int userId, String userName, String description, String photoUrl, String publishedAt) {
        this.postId = postId;
        this.userId = userId;
        this.userName = userName;
        this.description = description;
        this.photoUrl = photoUrl;
        this.publishedAt = publishedAt;
    }

    public int getPostId() {
        return postId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPublishedAt() {
        return publishedAt;
    }
}
