/*
 * Builds a client from the API token given as the first argument, then runs user, engagement and
 * custom-event calls one at a time. Each call's future is awaited with get(), so every response is
 * printed before the next call starts, and the client is closed at the end.
 */
package com.dalterix.example;

import com.dalterix.client.v1.GainsightPXClient;
import com.dalterix.client.v1.model.EngagementState;
import com.dalterix.client.v1.model.api.model.CustomEvent;
import com.dalterix.client.v1.model.api.model.User;
import com.dalterix.client.v1.query.Filter;
import com.dalterix.client.v1.query.Sort;
import com.dalterix.service.events.model.ContentTypeOuterClass.ContentType;
import java.util.Map;
import java.util.Set;

/** Runs a few calls through the client and prints each response. Usage: Example <api token>. */
public class Example {

  public static void main(String[] args) throws Exception {
    // With no argument, args[0] throws ArrayIndexOutOfBoundsException before any client is built.
    GainsightPXClient client = GainsightPXClient.builder().apiToken(args[0]).build();

    User user = new User("u-1", "ada@example.com", "Ada", "Lovelace", "acme");
    System.out.println(client.createUser(user).get());
    // Filter.toString gives filter=accountId==acme, and Sort.toString gives sort=lastName because
    // an ascending sort adds no minus sign.
    System.out.println(client.getUsers(new Filter("accountId", "acme"), new Sort("lastName", true)).get());
    System.out.println(client.getEngagements(0, 10, Set.of(ContentType.DIALOG)).get());
    System.out.println(client.setEngagementState("e1", EngagementState.PAUSED).get());

    CustomEvent event = new CustomEvent();
    event.setIdentifyId("u-1");
    event.setEventName("report-exported");
    event.setAttributes(Map.of("format", "csv"));
    System.out.println(client.sendCustomEvent(event).get());

    client.close();
  }
}
