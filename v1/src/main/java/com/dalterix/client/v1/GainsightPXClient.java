/*
 * Wraps a REST API behind an asynchronous HTTP client, handing back a CompletableFuture for every
 * call instead of sending the request at once. Each public method builds a request with a query
 * string or a Gson-serialized JSON body and passes it to enqueue, which stores it with a new
 * future in a blocking queue. One Looper thread takes tasks in queue order, waits on a rate
 * limiter, executes them, and completes each future with a PXResponse built from the status code
 * and body. The queue and the shutdown flag are shared between callers and the looper; close stops
 * both sides and must come after the last request.
 */
package com.dalterix.client.v1;

import com.dalterix.client.v1.exception.QueueOverFlowException;
import com.dalterix.client.v1.model.EngagementState;
import com.dalterix.client.v1.model.PXRequestTask;
import com.dalterix.client.v1.model.PXResponse;
import com.dalterix.client.v1.query.Filter;
import com.dalterix.client.v1.query.Sort;
import com.dalterix.client.v1.model.api.model.Account;
import com.dalterix.client.v1.model.api.model.AccountsPage;
import com.dalterix.client.v1.model.api.model.CustomEvent;
import com.dalterix.client.v1.model.api.model.Engagement;
import com.dalterix.client.v1.model.api.model.EngagementStateChangeRequest;
import com.dalterix.client.v1.model.api.model.EngagementStateChangeResponse;
import com.dalterix.client.v1.model.api.model.EngagementsPage;
import com.dalterix.client.v1.model.api.model.User;
import com.dalterix.client.v1.model.api.model.UsersPage;
import com.dalterix.service.events.model.ContentTypeOuterClass;
import com.google.common.util.concurrent.RateLimiter;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;

import lombok.Builder;
import org.apache.commons.lang3.StringUtils;
import org.asynchttpclient.AsyncHttpClient;
import org.asynchttpclient.BoundRequestBuilder;
import org.asynchttpclient.Dsl;
import org.asynchttpclient.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("Duplicates")
public class GainsightPXClient {

  private static final Logger log = LoggerFactory.getLogger(GainsightPXClient.class);

  /**
   * Read once when the class loads, from the px.baseUrl system property or the default; setting
   * the property later does not change it.
   */
  private static final String baseUrl = System.getProperty("px.baseUrl", "https://api-dev.pxservice.example");
  private final String VERSION = "1.0";

  private final AsyncHttpClient asyncHttpClient;
  private final ApiKeyRequestFilter filter;
  private final String apiToken;
  private final Gson gson;
  /**
   * The queue itself is unbounded, so this check in enqueue is the only limit: with 50000 tasks
   * queued the next add is accepted, with 50001 it throws.
   */
  private final int MAX_QUEUE_SIZE = 50000;
  private final BlockingQueue<PXRequestTask> requestsQueue;
  private final ExecutorService looperExecutor;
  /**
   * Set by close and read by enqueue on caller threads.
   */
  private boolean shutdown = false;

  /**
   * With the builder, omitted fields arrive as null or 0: a null thread factory becomes the
   * default one and 0 connections becomes 8. The same factory creates the HTTP client's threads
   * and the looper thread, and the looper starts here, so queued requests are sent from
   * construction on.
   */
  @Builder
  public GainsightPXClient(String apiToken, ThreadFactory threadFactory, int maxConnections) {
    if (StringUtils.isBlank(apiToken)) {
      throw new IllegalArgumentException("apiKey can't be blank/empty/null");
    }

    ThreadFactory tf = threadFactory == null ? Executors.defaultThreadFactory() : threadFactory;
    maxConnections = maxConnections == 0 ? 8 : maxConnections;
    this.apiToken = apiToken;

    filter = new ApiKeyRequestFilter(apiToken);
    asyncHttpClient =
        Dsl.asyncHttpClient(
            Dsl.config()
                .setThreadFactory(tf)
                .setMaxConnections(maxConnections)
                .setConnectTimeout(60000)
                .addRequestFilter(filter));

    gson = new Gson();
    requestsQueue = new LinkedBlockingDeque<>();
    // A single thread keeps tasks taken and rate-limited strictly in the order they were queued.
    looperExecutor = Executors.newSingleThreadExecutor(tf);
    looperExecutor.submit(new Looper());
    log.info("Gainsight Java SDK client was initialized successfully (version {})", VERSION);
  }



  /**
   * Query users with an optional filter and sort.
   */
  public CompletableFuture<PXResponse<UsersPage>> getUsers(Filter filter, Sort sort)
      throws QueueOverFlowException {
    // A null filter or sort becomes an empty string, so with both null the URL ends in
    // "/v1/users?&&".
    String filterBy = filter == null ? "" : filter.toString();
    String sortBy = sort == null ? "" : sort.toString();
    BoundRequestBuilder request =
        asyncHttpClient.prepareGet(baseUrl + "/v1/users?" + filterBy + "&&" + sortBy);

    return enqueue(request, UsersPage.class);
  }

  /**
   * Fetch the next page using the scrollId
   */
  public CompletableFuture<PXResponse<UsersPage>> getUsersNextPage(String scrollId)
      throws QueueOverFlowException {
    // The scrollId from a previous page is appended as given, without encoding.
    BoundRequestBuilder request = asyncHttpClient.prepareGet(baseUrl + "/v1/users?scrollId=" + scrollId);

    return enqueue(request, UsersPage.class);
  }

  /** Get User by identify Id */
  public CompletableFuture<PXResponse<User>> getUser(String identifyId)
      throws QueueOverFlowException {
    BoundRequestBuilder request = asyncHttpClient.prepareGet(baseUrl + "/v1/users/" + identifyId);

    return enqueue(request, User.class);
  }

  /**
   * The Void result type means callers read only the status and message of the PXResponse.
   */
  public CompletableFuture<PXResponse<Void>> createUser(User user)
          throws QueueOverFlowException {
    BoundRequestBuilder request = asyncHttpClient.preparePost(baseUrl + "/v1/users/").setBody(gson.toJson(user));

    return enqueue(request, Void.class);

  }

  public CompletableFuture<PXResponse<Void>> updateUser(String identifyId, User user)
          throws QueueOverFlowException {
    BoundRequestBuilder request = asyncHttpClient.preparePut(baseUrl + "/v1/users/" + identifyId).setBody(gson.toJson(user));

    return enqueue(request, Void.class);
  }

  public CompletableFuture<PXResponse<Void>> deleteUser(String identifyId)
          throws QueueOverFlowException {
    BoundRequestBuilder request =
            asyncHttpClient.prepareDelete(baseUrl + "/v1/users/" + identifyId);

    return enqueue(request, Void.class);
  }

  /**
   * Builds its query the same way getUsers does, against the accounts path.
   */
  public CompletableFuture<PXResponse<AccountsPage>> getAccounts(Filter filter, Sort sort)
      throws QueueOverFlowException {
    String filterBy = filter == null ? "" : filter.toString();
    String sortBy = sort == null ? "" : sort.toString();
    BoundRequestBuilder request =
        asyncHttpClient.prepareGet(baseUrl + "/v1/accounts?" + filterBy + "&&" + sortBy);

    return enqueue(request, AccountsPage.class);
  }

  public CompletableFuture<PXResponse<AccountsPage>> getAccountsNextPage(String scrollId)
      throws QueueOverFlowException {
    BoundRequestBuilder request =
        asyncHttpClient.prepareGet(baseUrl + "/v1/accounts?scrollId=" + scrollId);

    return enqueue(request, AccountsPage.class);
  }

  public CompletableFuture<PXResponse<Account>> getAccount(String accountId)
          throws QueueOverFlowException {
      BoundRequestBuilder request =
          asyncHttpClient.prepareGet(baseUrl + "/v1/accounts/" + accountId);

      return enqueue(request, Account.class);
  }

  public CompletableFuture<PXResponse<Void>> createAccount(Account account)
          throws QueueOverFlowException {
    BoundRequestBuilder request = asyncHttpClient.preparePost(baseUrl + "/v1/accounts/").setBody(gson.toJson(account));

    return enqueue(request, Void.class);

  }

  public CompletableFuture<PXResponse<Void>> updateAccount(String accountId, Account account)
          throws QueueOverFlowException {
    BoundRequestBuilder request = asyncHttpClient.preparePut(baseUrl + "/v1/accounts/" + accountId).setBody(gson.toJson(account));

    return enqueue(request, Void.class);
  }

  public CompletableFuture<PXResponse<Void>> deleteAccount(String accountId)
          throws QueueOverFlowException {
    BoundRequestBuilder request =
            asyncHttpClient.prepareDelete(baseUrl + "/v1/accounts/" + accountId);

    return enqueue(request, Void.class);
  }

  /**
   * pageNum 0 omits the page number and pageSize 0 falls back to 25; for example pageNum 2,
   * pageSize 0 and no content types give "?pageNumber=2&&pageSize=25&&".
   */
  public CompletableFuture<PXResponse<EngagementsPage>> getEngagements(
      int pageNum, int pageSize, Set<ContentTypeOuterClass.ContentType> contentTypes)
      throws QueueOverFlowException {

    String pageNumParam = pageNum == 0 ? "" : "pageNumber=" + pageNum;
    String pageSizeParam = pageSize == 0 ? "pageSize=25" : "pageSize=" + pageSize;

    String typesParam = "";
    // The size check matters because reduce on an empty stream gives an empty Optional, and get()
    // would throw NoSuchElementException; two types join as "A,B".
    if (contentTypes != null && contentTypes.size() != 0) {
      typesParam =
          "contentTypes="
              + contentTypes
                  .stream()
                  .map(ContentTypeOuterClass.ContentType::toString)
                  .reduce((types, type) -> (types + "," + type))
                  .get();
    }

    BoundRequestBuilder request =
        asyncHttpClient.prepareGet(
            baseUrl + "/v1/engagement?" + pageNumParam + "&&" + pageSizeParam + "&&" + typesParam);

    return enqueue(request, EngagementsPage.class);
  }

  public CompletableFuture<PXResponse<Engagement>> getEngagement(String engagementId)
          throws QueueOverFlowException {
    BoundRequestBuilder request =
        asyncHttpClient.prepareGet(baseUrl + "/v1/engagement/" + engagementId);

    return enqueue(request, Engagement.class);
  }

  public CompletableFuture<PXResponse<EngagementStateChangeResponse>> setEngagementState(
          String engagementId, EngagementState engagementState)
          throws QueueOverFlowException {
    // A null engagementState throws NullPointerException here, before anything is queued; its
    // toString value is what the request body carries.
    EngagementStateChangeRequest requestBody =
        new EngagementStateChangeRequest(engagementId, engagementState.toString());

    BoundRequestBuilder request =
        asyncHttpClient
            .preparePut(baseUrl + "/v1/engagement/state")
            .setBody(gson.toJson(requestBody));

    return enqueue(request, EngagementStateChangeResponse.class);
  }

  public CompletableFuture<PXResponse<Void>> sendCustomEvent(
        CustomEvent customEvent) throws QueueOverFlowException {
      BoundRequestBuilder request =
          asyncHttpClient
              .preparePut(baseUrl + "/v1/events/custom")
              .setBody(gson.toJson(customEvent));

      return enqueue(request, Void.class);
  }


  /**
   * Nothing is sent here: the returned future stays incomplete until the looper executes the task,
   * or until close cancels it if it is still queued.
   */
  private <T> CompletableFuture<PXResponse<T>> enqueue(BoundRequestBuilder request, Class<T> clazz)
          throws QueueOverFlowException {
    if (shutdown) {
      throw new RuntimeException("can't add more requests after shutdown");
    }
    if (requestsQueue.size() > MAX_QUEUE_SIZE) {
      throw new QueueOverFlowException("Queue size is " + MAX_QUEUE_SIZE + " can not accept more requests");
    }

    CompletableFuture<PXResponse<T>> cfTask = new CompletableFuture<>();
    requestsQueue.add(new PXRequestTask<>(request, clazz, cfTask));

    return cfTask;
  }

  /**
   * The order matters: the flag makes new enqueue calls fail, shutdownNow interrupts the looper's
   * take, the drain cancels what was never sent, and only then is the HTTP client closed.
   */
  public void close() throws IOException {
    shutdown = true;
    looperExecutor.shutdownNow();
    // Requests still waiting are never sent; cancelling them keeps their callers from waiting forever.
    PXRequestTask<?> pending;
    while ((pending = requestsQueue.poll()) != null) {
      pending.getTask().cancel(false);
    }
    asyncHttpClient.close();
  }

  class Looper implements Runnable {

    /**
     * One limiter in the single looper caps sending at 10 requests per second across all callers.
     */
    private final RateLimiter rateLimiter = RateLimiter.create(10);

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
      try {
        while (true) {
          // Blocks until a task arrives; the interrupt from close ends this wait with
          // InterruptedException.
          PXRequestTask pxRequestTask = requestsQueue.take(); // blocks
          rateLimiter.acquire(1); // blocks for rate limit

          CompletableFuture cf =  pxRequestTask.getTask();
          BoundRequestBuilder request = pxRequestTask.getRequest();

          // execute returns at once, so the loop does not wait for a response and several requests
          // can be in flight together. If populatePXResponse throws, for example on a body Gson
          // cannot parse, the thenAccept stage fails and exceptionally passes that exception to
          // the caller's future.
          request
                  .execute()
                  .toCompletableFuture()
                  .thenAccept(
                          response -> {

                            cf.complete(populatePXResponse(response, pxRequestTask.getClazz()));
                          })
                  .exceptionally(
                          ex -> {
                            cf.completeExceptionally(ex);
                            return null;
                          });
        }

      } catch (InterruptedException e) {
        // close() calls shutdownNow(), which interrupts take() and ends the loop. Tasks still in
        // the queue are not sent; close() cancels their futures.
        log.debug("Looper interrupted while polling for tasks.");
      }
    }

    /**
     * Maps the HTTP status to a fixed message and parses the body into clazz. Status is always
     * set, but the message is set only for 200, 400, 401, 429 and 500; a 201 or 404 leaves it
     * unset. A 201 still has its body parsed, since parsing depends on the 2xx range and not on
     * this switch.
     */
    private <T> PXResponse<T> populatePXResponse(Response response, Class<T> clazz) {

      PXResponse<T> pxResponse = new PXResponse<>();
      int status = response.getStatusCode();

      switch (status) {
        case 200:
          pxResponse.setMessage("OK");
          break;
        case 400:
          pxResponse.setMessage("Bad request");
          break;
        case 401:
          pxResponse.setMessage("Unauthorized or bad API Key");
          break;
        case 429:
          pxResponse.setMessage("Rate limit exceeded");
          break;
        case 500:
          pxResponse.setMessage("PX Internal Error - Sorry about that...");
      }

      // The body is read as text for every status, even when it is then discarded.
      String responseBody = response.getResponseBody();
      // Only a 2xx body is parsed as clazz; an error body leaves the response null. Gson returns
      // null for an empty body.
      pxResponse.setResponse(status >= 200 && status < 300 ? gson.fromJson(responseBody, clazz) : null);
      pxResponse.setStatus(status);

      return pxResponse;
    }
  }
}
