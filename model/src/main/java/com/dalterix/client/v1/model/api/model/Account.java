/*
 * A plain account with an id and a name; Lombok generates getters, setters, equals and both
 * constructors.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Account {

    private String id;
    private String name;

}
