/* Stand-in for the legacy Firebase realtime database client's Query: a path in the in-process
   tree (see LocalTree), optionally ordered by one child's value. */
package com.firebase.client;

import java.util.List;

public class Query {
    final List<String> path;
    private final String orderBy;

    Query(List<String> path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String childKey) {
        return new Query(path, childKey);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalTree.listen(path, orderBy, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalTree.listen(path, orderBy, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalTree.listen(path, orderBy, null, listener, false);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalTree.unlisten(listener);
    }
}
