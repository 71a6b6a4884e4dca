/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * Posting a status (text, text with a local image, text with an image URL). A post is taken as the SDK
 * takes it and kept where a test can see it (posts); the Weibo server can't be reached from here, so the answer is
 * that it could not be reached.
 */
package com.sina.weibo.sdk.android.api;

import com.sina.weibo.sdk.android.Oauth2AccessToken;
import com.sina.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatusesAPI {

    /** One post: its text and its picture (a file path or URL, null for text only). */
    public static final class Post {
        public final String text;
        public final String picture;
        public final String accessToken;

        Post(String text, String picture, String accessToken) {
            this.text = text;
            this.picture = picture;
            this.accessToken = accessToken;
        }
    }

    private static final List<Post> POSTS = new CopyOnWriteArrayList<Post>();

    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public static List<Post> posts() {
        return new ArrayList<Post>(POSTS);
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        post(content, null, listener);
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        post(content, file, listener);
    }

    public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
        post(content, url, listener);
    }

    private void post(String content, String picture, RequestListener listener) {
        POSTS.add(new Post(content, picture, accessToken == null ? null : accessToken.getToken()));
        if (listener != null) {
            listener.onIOException(new IOException("the Weibo server can't be reached"));
        }
    }
}
