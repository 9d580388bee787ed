/*
 * User keyed by identifyId. The all-args constructor takes identifyId, email, firstName, lastName
 * and accountId in field order, which Example and the tests rely on.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class User {

    private String identifyId;
    private String email;
    private String firstName;
    private String lastName;
    private String accountId;

}
