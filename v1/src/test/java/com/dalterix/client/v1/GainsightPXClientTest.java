/*
 * Starts ServiceStub once for the whole class on a free loopback port with a page size of 2,
 * points the client at it through the px.baseUrl property, and shares one client across all tests.
 * The client is closed and the stub stopped after the last test. All tests share the stub's
 * in-memory state, so each creates users and accounts under its own ids and filter values to avoid
 * seeing another test's data. Every awaited future is bounded to ten seconds.
 */
package com.dalterix.client.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalterix.client.v1.exception.QueueOverFlowException;
import com.dalterix.client.v1.model.EngagementState;
import com.dalterix.client.v1.model.PXResponse;
import com.dalterix.client.v1.model.api.model.Account;
import com.dalterix.client.v1.model.api.model.AccountsPage;
import com.dalterix.client.v1.model.api.model.CustomEvent;
import com.dalterix.client.v1.model.api.model.Engagement;
import com.dalterix.client.v1.model.api.model.EngagementStateChangeResponse;
import com.dalterix.client.v1.model.api.model.EngagementsPage;
import com.dalterix.client.v1.model.api.model.User;
import com.dalterix.client.v1.model.api.model.UsersPage;
import com.dalterix.client.v1.query.Filter;
import com.dalterix.client.v1.query.Sort;
import com.dalterix.service.events.model.ContentTypeOuterClass.ContentType;
import com.dalterix.stub.ServiceStub;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the client's calls against the service stub, started on a free loopback port. */
class GainsightPXClientTest {

  private static final String KEY = "test-key";
  private static HttpServer stub;
  private static GainsightPXClient client;

  @BeforeAll
  static void start() throws Exception {
    // A page size of 2 is what splits three matching users or accounts over two pages below; the
    // engagements path is resolved against the working directory.
    stub = ServiceStub.start(0, KEY, Path.of("../stubs/engagements.json"), 2);
    // Set before build() is called; the stub binds only the loopback address, hence 127.0.0.1.
    System.setProperty("px.baseUrl", "http://127.0.0.1:" + stub.getAddress().getPort());
    client = GainsightPXClient.builder().apiToken(KEY).build();
  }

  @AfterAll
  static void stop() throws Exception {
    client.close();
    stub.stop(0);
  }

  /**
   * A call that never completes fails the test with TimeoutException instead of hanging it.
   */
  private static <T> PXResponse<T> get(CompletableFuture<PXResponse<T>> call) throws Exception {
    return call.get(10, TimeUnit.SECONDS);
  }

  @Test
  void authenticatesWithTheApiKey() throws Exception {
    // The shared client sends the stub's own key, so the stub answers 200.
    assertEquals(200, get(client.getEngagement("e1")).getStatus());

    // The stub checks the X-DALTERIX-API-KEY header before routing, so this wrong token gets 401
    // with an empty body.
    GainsightPXClient wrongKey =
        GainsightPXClient.builder().apiToken("wrong").threadFactory(Thread::new).maxConnections(1).build();
    PXResponse<User> response = get(wrongKey.getUser("anyone"));
    // Closed before the asserts, so a failing assert does not leave the client open.
    wrongKey.close();
    assertEquals(401, response.getStatus());
    // The stub sends no body on errors, so this message comes from the client's handling of 401.
    assertEquals("Unauthorized or bad API Key", response.getMessage());
  }

  @Test
  void refusesABlankToken() {
    // A token made only of whitespace is refused when build() is called.
    assertThrows(IllegalArgumentException.class, () -> GainsightPXClient.builder().apiToken(" ").build());
  }

  @Test
  void queriesUsersPageByPage() throws Exception {
    // All three users share accountId q&u, which Filter sends as q%26u so the ampersand stays part
    // of the value; the stub decodes it before matching.
    for (String name : List.of("Ann", "Bob", "Cid")) {
      get(client.createUser(new User("query-" + name, null, name, "Query", "q&u")));
    }
    // Sorting by firstName descending with a page size of 2 puts Cid and Bob on the first page and
    // leaves Ann for the scroll, while totalHits still counts all 3.
    UsersPage first = get(client.getUsers(new Filter("accountId", "q&u"), new Sort("firstName", false))).getResponse();
    assertEquals(List.of("Cid", "Bob"), first.getUsers().stream().map(User::getFirstName).collect(Collectors.toList()));
    assertEquals(3, first.getTotalHits());

    // The stub removes a scroll once it is used, so this scrollId works only once; Ann is the last
    // match, so no further scrollId is given.
    UsersPage next = get(client.getUsersNextPage(first.getScrollId())).getResponse();
    assertEquals("Ann", next.getUsers().get(0).getFirstName());
    assertNull(next.getScrollId());
  }

  @Test
  void queriesAllUsersWithNeitherFilterNorSort() throws Exception {
    get(client.createUser(new User("all-1", null, "All", "One", "all")));
    // Null filter and sort are accepted. The check is at least 1, not an exact count, because
    // other tests add users to the same stub.
    PXResponse<UsersPage> response = get(client.getUsers(null, null));
    assertEquals(200, response.getStatus());
    assertTrue(response.getResponse().getTotalHits() >= 1);
  }

  @Test
  void managesAUser() throws Exception {
    User user = new User("manage-1", "mia@example.com", "Mia", "Moe", "manage");
    assertEquals(200, get(client.createUser(user)).getStatus());
    // Lombok's field-by-field equals makes this check that every field sent comes back unchanged.
    assertEquals(user, get(client.getUser("manage-1")).getResponse());
    user.setLastName("Roe");
    assertEquals(200, get(client.updateUser("manage-1", user)).getStatus());
    assertEquals("Roe", get(client.getUser("manage-1")).getResponse().getLastName());
    assertEquals(200, get(client.deleteUser("manage-1")).getStatus());

    // After deletion the stub answers 404 with an empty body, so message and response stay null.
    PXResponse<User> missing = get(client.getUser("manage-1"));
    assertEquals(404, missing.getStatus());
    assertNull(missing.getMessage());
    assertNull(missing.getResponse());
  }

  @Test
  void answersBadInputWithBadRequest() throws Exception {
    // A User with no identifyId lacks the key field the stub requires, so the create gets 400.
    PXResponse<Void> response = get(client.createUser(new User()));
    assertEquals(400, response.getStatus());
    assertEquals("Bad request", response.getMessage());
  }

  @Test
  void queriesAccountsPageByPage() throws Exception {
    // The accounts are created out of order, so only the ascending id sort puts acc-1 and acc-2 on
    // the first page.
    for (String id : List.of("acc-3", "acc-1", "acc-2")) {
      get(client.createAccount(new Account(id, "Paged")));
    }
    AccountsPage first = get(client.getAccounts(new Filter("name", "Paged"), new Sort("id", true))).getResponse();
    assertEquals(List.of("acc-1", "acc-2"), first.getAccounts().stream().map(Account::getId).collect(Collectors.toList()));
    assertEquals(3, first.getTotalHits());

    AccountsPage next = get(client.getAccountsNextPage(first.getScrollId())).getResponse();
    assertEquals("acc-3", next.getAccounts().get(0).getId());
    assertNull(next.getScrollId());
  }

  @Test
  void managesAnAccount() throws Exception {
    assertEquals(200, get(client.createAccount(new Account("manage-acc", "Old"))).getStatus());
    assertEquals(200, get(client.updateAccount("manage-acc", new Account("manage-acc", "New"))).getStatus());
    assertEquals("New", get(client.getAccount("manage-acc")).getResponse().getName());
    assertEquals(200, get(client.deleteAccount("manage-acc")).getStatus());
    assertEquals(404, get(client.getAccount("manage-acc")).getStatus());
  }

  @Test
  void browsesEngagements() throws Exception {
    // With a page size of 1, page 1 is the second GUIDE engagement in file order; the test expects
    // that to be e5 and the last match.
    EngagementsPage page = get(client.getEngagements(1, 1, Set.of(ContentType.GUIDE))).getResponse();
    assertEquals("e5", page.getEngagements().get(0).getId());
    assertEquals(1, page.getPageNumber());
    assertTrue(page.getIsLastPage());

    Engagement engagement = get(client.getEngagement("e2")).getResponse();
    assertEquals("Onboarding guide", engagement.getName());
    assertEquals("GUIDE", engagement.getContentType());
  }

  @Test
  void asksForPagesOf25AndJoinsContentTypes() throws Exception {
    // A page size of 0 would get 400 from the stub, yet a full page is expected here. So the
    // client must send a size of its own, which the test name gives as 25, and the content types
    // are joined with commas, which the stub splits.
    EngagementsPage page =
        get(client.getEngagements(0, 0, EnumSet.of(ContentType.DIALOG, ContentType.SLIDER))).getResponse();
    assertEquals(
        Set.of("e1", "e3", "e4"),
        page.getEngagements().stream().map(Engagement::getId).collect(Collectors.toSet()));
    assertEquals(0, page.getPageNumber());
  }

  @Test
  void changesAnEngagementState() throws Exception {
    // The stub stores the new state on the engagement, so e3 stays ACTIVE for the rest of the run.
    EngagementStateChangeResponse changed =
        get(client.setEngagementState("e3", EngagementState.ACTIVE)).getResponse();
    assertEquals("e3", changed.getEngagementId());
    assertEquals("ACTIVE", changed.getState());
    assertEquals("ACTIVE", get(client.getEngagement("e3")).getResponse().getState());

    // A null state throws at call time rather than failing the returned future.
    assertThrows(NullPointerException.class, () -> client.setEngagementState("e3", null));
  }

  @Test
  void sendsACustomEvent() throws Exception {
    // No identifyId is set; the stub requires only eventName.
    CustomEvent event = new CustomEvent();
    event.setEventName("report-exported");
    event.setAttributes(Map.of("format", "csv"));
    assertEquals(200, get(client.sendCustomEvent(event)).getStatus());
  }

  @Test
  void pacesQueuedCallsAndRefusesOverflowAndCallsAfterClose() throws Exception {
    // A fresh client, so its queue and pacing start empty and are not shared with the other tests.
    GainsightPXClient paced = GainsightPXClient.builder().apiToken(KEY).build();
    long start = System.nanoTime();
    List<CompletableFuture<PXResponse<Engagement>>> calls = new ArrayList<>();
    for (int i = 0; i < 20; i++) {
      calls.add(paced.getEngagement("e1"));
    }
    CompletableFuture.allOf(calls.toArray(new CompletableFuture[0])).get(10, TimeUnit.SECONDS);
    // Twenty calls taking at least one second shows that the client holds back its sends; the
    // exact rate is not asserted.
    assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(1));

    // The overflow is thrown from the call itself, before up to 60000 more calls are queued.
    assertThrows(QueueOverFlowException.class, () -> {
      for (int i = 0; i < 60000; i++) {
        calls.add(paced.getEngagement("e1"));
      }
    });
    // Closing cancels what is still queued, so the last call accepted before the overflow ends in
    // CancellationException.
    paced.close();
    assertThrows(CancellationException.class, () -> get(calls.get(calls.size() - 1)));
    // After close, a new call is refused with a RuntimeException.
    assertThrows(RuntimeException.class, () -> paced.getEngagement("e1"));
  }
}
