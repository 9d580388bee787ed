/*
 * Immutable page of users with a total hit count and scroll id, exposed through Lombok getters.
 */
package com.dalterix.client.v1.model.api.model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class UsersPage {
    private final List<User> users;
    private final long totalHits;
    private final String scrollId;

    /**
     * Keeps the users list reference as passed, without a copy.
     */
    public UsersPage(List<User> users, long totalHits, String scrollId) {
        this.users = users;
        this.totalHits = totalHits;
        this.scrollId = scrollId;
    }
}
