/*
 * Immutable page of accounts: @Data over final fields gives a constructor taking accounts,
 * totalHits and scrollId in that order, and getters but no setters.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

import java.util.List;

/**
 * Shaped like UsersPage: totalHits counts every match, scrollId is null on the last page.
 */
@Data
public class AccountsPage {

    private final List<Account> accounts;
    private final long totalHits;
    private final String scrollId;

}
