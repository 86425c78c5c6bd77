/* Stand-in for the legacy Firebase realtime database client: a reference to a path in one
   in-process tree shared by every Firebase object (see LocalTree). The URL's path after the host
   is the node path. */
package com.firebase.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Firebase extends Query {

    public Firebase(String url) {
        super(LocalTree.split(pathOf(url)), null);
    }

    private Firebase(List<String> path) {
        super(path, null);
    }

    // The tree lives in this process, so there is nothing to set up.
    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(LocalTree.split(pathString));
        return new Firebase(childPath);
    }

    public Firebase push() {
        return child(LocalTree.newPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        LocalTree.write(path, Collections.singletonMap("", value));
    }

    public void updateChildren(Map<String, Object> children) {
        LocalTree.write(path, children);
    }

    private static String pathOf(String url) {
        int scheme = url.indexOf("://");
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return slash < 0 ? "" : url.substring(slash);
    }
}
