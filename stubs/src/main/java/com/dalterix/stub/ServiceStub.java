package com.dalterix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * A stand-in for the REST service that the client calls, which can't be had here. Users and
 * accounts are kept in memory, engagements are read at start from a JSON file, and every answer is
 * computed from what it was given and sent. It listens on loopback only.
 *
 * <p>Start: {@code ServiceStub <port> <api key> <engagements file> <page size>}.
 */
public class ServiceStub {

  private static final String API_KEY_HEADER = "X-DALTERIX-API-KEY";
  /** The key field of each collection, by its name in the path and in its pages. */
  private static final Map<String, String> KEYS = Map.of("users", "identifyId", "accounts", "id");

  private final String apiKey;
  private final int pageSize;
  private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();
  private final Map<String, JsonObject> engagements = new LinkedHashMap<>();
  private final Map<String, Scroll> scrolls = new HashMap<>();

  /** What is left of a query after the pages already given. */
  private record Scroll(String name, List<JsonObject> rest, long totalHits) {}

  /** Ends a request with an error status and an empty body. */
  private static class Status extends RuntimeException {
    private final int code;

    Status(int code) {
      this.code = code;
    }
  }

  private ServiceStub(String apiKey, Path engagementsFile, int pageSize) throws IOException {
    this.apiKey = apiKey;
    this.pageSize = pageSize;
    KEYS.keySet().forEach(name -> collections.put(name, new LinkedHashMap<>()));
    for (JsonElement engagement : JsonParser.parseString(Files.readString(engagementsFile)).getAsJsonArray()) {
      engagements.put(string(engagement.getAsJsonObject(), "id"), engagement.getAsJsonObject());
    }
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1], Path.of(args[2]), Integer.parseInt(args[3]));
    System.err.println("Service stub listening on http://127.0.0.1:" + server.getAddress().getPort());
  }

  /** Starts the stub on the loopback address; port 0 takes a free one. */
  public static HttpServer start(int port, String apiKey, Path engagementsFile, int pageSize)
      throws IOException {
    ServiceStub stub = new ServiceStub(apiKey, engagementsFile, pageSize);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", stub::handle);
    server.start();
    return server;
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    JsonElement answer = null;
    try {
      if (!apiKey.equals(exchange.getRequestHeaders().getFirst(API_KEY_HEADER))) {
        throw new Status(401);
      }
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      answer = route(exchange.getRequestMethod(), exchange.getRequestURI(), body);
    } catch (Status e) {
      status = e.code;
    } catch (RuntimeException e) {
      // Malformed JSON, numbers or query values.
      status = 400;
    }
    byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  private JsonElement route(String method, URI uri, String body) {
    String[] path = uri.getPath().split("/");
    if (path.length < 3 || !path[1].equals("v1")) {
      throw new Status(404);
    }
    String name = path[2];
    String id = path.length > 3 ? path[3] : null;
    Map<String, String> query = query(uri.getRawQuery());
    if (KEYS.containsKey(name)) {
      return collection(method, name, id, query, body);
    }
    if (name.equals("engagement")) {
      return engagement(method, id, query, body);
    }
    if (name.equals("events") && "custom".equals(id) && method.equals("PUT")) {
      JsonObject event = object(body);
      if (string(event, "eventName") == null) {
        throw new Status(400);
      }
      System.out.println(event);
      return null;
    }
    throw new Status(404);
  }

  private JsonElement collection(
      String method, String name, String id, Map<String, String> query, String body) {
    Map<String, JsonObject> items = collections.get(name);
    switch (method + (id == null ? "" : " /id")) {
      case "GET":
        return query.containsKey("scrollId") ? nextPage(name, query.get("scrollId")) : firstPage(name, query);
      case "GET /id":
        return found(items.get(id));
      case "POST":
        JsonObject item = object(body);
        String key = string(item, KEYS.get(name));
        if (key == null) {
          throw new Status(400);
        }
        items.put(key, item);
        return null;
      case "PUT /id":
        found(items.get(id));
        items.put(id, object(body));
        return null;
      case "DELETE /id":
        found(items.remove(id));
        return null;
      default:
        throw new Status(404);
    }
  }

  /** filter=field==value keeps the items whose field equals the value; sort=field or sort=-field orders them. */
  private JsonObject firstPage(String name, Map<String, String> query) {
    List<JsonObject> matches = new ArrayList<>(collections.get(name).values());
    String filter = query.get("filter");
    if (filter != null) {
      int at = filter.indexOf("==");
      if (at < 1) {
        throw new Status(400);
      }
      String field = filter.substring(0, at);
      String value = filter.substring(at + 2);
      matches.removeIf(item -> !value.equals(string(item, field)));
    }
    String sort = query.get("sort");
    if (sort != null) {
      boolean descending = sort.startsWith("-");
      String field = descending ? sort.substring(1) : sort;
      Comparator<JsonObject> order =
          Comparator.comparing(item -> string(item, field), Comparator.nullsFirst(Comparator.<String>naturalOrder()));
      matches.sort(descending ? order.reversed() : order);
    }
    return page(name, matches, matches.size());
  }

  private JsonObject nextPage(String name, String scrollId) {
    Scroll scroll = scrolls.remove(scrollId);
    if (scroll == null || !scroll.name().equals(name)) {
      throw new Status(400);
    }
    return page(name, scroll.rest(), scroll.totalHits());
  }

  private JsonObject page(String name, List<JsonObject> items, long totalHits) {
    int size = Math.min(pageSize, items.size());
    String scrollId = null;
    if (size < items.size()) {
      scrollId = UUID.randomUUID().toString();
      scrolls.put(scrollId, new Scroll(name, new ArrayList<>(items.subList(size, items.size())), totalHits));
    }
    JsonObject page = new JsonObject();
    page.add(name, array(items.subList(0, size)));
    page.addProperty("totalHits", totalHits);
    page.addProperty("scrollId", scrollId);
    return page;
  }

  private JsonElement engagement(String method, String id, Map<String, String> query, String body) {
    if (method.equals("GET") && id == null) {
      int number = Integer.parseInt(query.getOrDefault("pageNumber", "0"));
      int size = Integer.parseInt(query.getOrDefault("pageSize", String.valueOf(pageSize)));
      if (number < 0 || size < 1) {
        throw new Status(400);
      }
      List<String> types = query.containsKey("contentTypes") ? List.of(query.get("contentTypes").split(",")) : null;
      List<JsonObject> matches =
          engagements.values().stream()
              .filter(e -> types == null || types.contains(string(e, "contentType")))
              .collect(Collectors.toList());
      int from = (int) Math.min((long) number * size, matches.size());
      int to = Math.min(from + size, matches.size());
      JsonObject page = new JsonObject();
      page.add("engagements", array(matches.subList(from, to)));
      page.addProperty("pageNumber", number);
      page.addProperty("isLastPage", to == matches.size());
      return page;
    }
    if (method.equals("GET")) {
      return found(engagements.get(id));
    }
    if (method.equals("PUT") && "state".equals(id)) {
      JsonObject change = object(body);
      String engagementId = string(change, "engagementId");
      JsonObject engagement = found(engagements.get(engagementId));
      String state = string(change, "state");
      if (state == null) {
        throw new Status(400);
      }
      engagement.addProperty("state", state);
      JsonObject answer = new JsonObject();
      answer.addProperty("engagementId", engagementId);
      answer.addProperty("state", state);
      return answer;
    }
    throw new Status(404);
  }

  private static JsonObject found(JsonObject item) {
    if (item == null) {
      throw new Status(404);
    }
    return item;
  }

  /** The request body as a JSON object; anything else is a bad request. */
  private static JsonObject object(String body) {
    return JsonParser.parseString(body).getAsJsonObject();
  }

  private static String string(JsonObject item, String field) {
    JsonElement value = item.get(field);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  private static JsonArray array(List<JsonObject> items) {
    JsonArray array = new JsonArray();
    items.forEach(array::add);
    return array;
  }

  /** Parameters by name, values URL-decoded; empty ones are left out. */
  private static Map<String, String> query(String raw) {
    Map<String, String> params = new HashMap<>();
    if (raw != null) {
      for (String param : raw.split("&")) {
        int at = param.indexOf('=');
        if (at > 0) {
          params.put(param.substring(0, at), URLDecoder.decode(param.substring(at + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return params;
  }
}
