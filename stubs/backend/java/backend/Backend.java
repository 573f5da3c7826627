// Stand-in for the MobCheck HTTPS backend (app.inspection.example and app-hml.inspection.example), served on loopback for the Android host and the tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every call the app makes, from tables seeded out of stubs/backend/seed.json (read from the
 * working directory, the project root) and changed by what the app sends. State lives in memory, so
 * it lasts as long as the instance: restart() keeps data and tokens.
 */
public final class Backend {

    public static final String SEED = "stubs/backend/seed.json";
    public static final String[] HOSTS = {"app.inspection.example", "app-hml.inspection.example"};
    // The certificate is kept in system properties so that every class loader of the JVM (Robolectric's too) serves and trusts the same one.
    private static final String CERTIFICATE = "mobcheck.backend.certificate", KEY = "mobcheck.backend.key";
    private static final Gson GSON = new Gson();
    private static final Pattern TAG_STATUS = Pattern.compile("GET /mobile/tag/(-?\\d+)/company-tag-status/(-?\\d+)");
    private static final Pattern TAG = Pattern.compile("GET /mobile/tag/(-?\\d+)");
    private static final Pattern SERVICE_ORDER = Pattern.compile("PATCH /web/service-order/(\\d+)");

    private final JsonObject tables;
    private final Map<String, Long> tokens = new HashMap<>();
    /** Answers already given to an upload, by kind, installation id and local id, so that a resent bundle is not stored twice. */
    private final Map<String, JsonElement> received = new HashMap<>();
    private long nextId = 10_000;
    private HttpsServer server;
    private ExecutorService executor;

    private Backend(JsonObject tables) {
        this.tables = tables;
    }

    public static Backend start() {
        return start(0);
    }

    /** Port 0 takes a free one. */
    public static Backend start(int port) {
        try {
            Backend backend = new Backend(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), UTF_8)).getAsJsonObject());
            backend.listen(port);
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MobCheck backend stand-in on https://127.0.0.1:" + backend.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Listens again, on a new free port, with the data and tokens it had. */
    public void restart() {
        stop();
        try {
            listen(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void listen(int port) throws IOException {
        System.setProperty("sun.net.httpserver.nodelay", "true"); // else each answer waits on delayed acknowledgements
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslContext()));
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** What a client needs to trust the stand-in. */
    public static HandshakeCertificates clientCertificates() {
        return new HandshakeCertificates.Builder().addTrustedCertificate(certificate().certificate()).build();
    }

    private static HeldCertificate certificate() {
        synchronized (System.getProperties()) {
            try {
                if (System.getProperty(CERTIFICATE) == null) {
                    HeldCertificate held = new HeldCertificate.Builder().commonName(HOSTS[0]).addSubjectAlternativeName(HOSTS[0])
                            .addSubjectAlternativeName(HOSTS[1]).duration(3650, TimeUnit.DAYS).build();
                    System.setProperty(CERTIFICATE, held.certificatePem());
                    System.setProperty(KEY, held.privateKeyPkcs8Pem());
                }
                X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(System.getProperty(CERTIFICATE).getBytes(UTF_8)));
                byte[] key = Base64.getMimeDecoder().decode(System.getProperty(KEY).replaceAll("-----[A-Z ]+-----", ""));
                return new HeldCertificate(new KeyPair(certificate.getPublicKey(), KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm())
                        .generatePrivate(new PKCS8EncodedKeySpec(key))), certificate);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- State, for the tests (rows are live: a change shows in the next answer)

    public synchronized List<JsonObject> rows(String table) {
        return objects(tables.get(table));
    }

    public synchronized JsonObject row(String table, String field, long value) {
        return rows(table).stream().filter(row -> is(row, field, value)).findFirst().orElse(null);
    }

    /** Issues a token for a user, as a login does. */
    public synchronized String tokenFor(String email) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, lng(Objects.requireNonNull(userByEmail(email), email), "id"));
        return token;
    }

    /** The latest inspection (by its createdAtMillis) of the equipment on that tag, or null. */
    public synchronized JsonObject lastInspection(long companyId, long tagSerialNumber) {
        JsonObject equipment = equipment(companyId, tagSerialNumber);
        return equipment == null ? null : rows("inspections").stream().filter(row -> is(row, "equipmentId", lng(equipment, "id")))
                .max(Comparator.comparingLong(row -> Objects.requireNonNullElse(lng(row, "createdAtMillis"), 0L))).orElse(null);
    }

    // ---- HTTP

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body instanceof JsonElement ? GSON.toJson((JsonElement) body) : String.valueOf(body);
        }
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            synchronized (this) {
                reply = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery(),
                        exchange.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "INTERNAL_ERROR " + e);
        }
        byte[] bytes = reply.body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (reply.body.startsWith("[") || reply.body.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Reply route(String call, String query, Headers headers, String body) {
        String authorization = String.valueOf(headers.getFirst("Authorization"));
        String email = authorization.startsWith("Email ") ? authorization.substring(6).trim() : null;
        switch (call) {
            case "GET /health": return ok("OK");
            case "POST /mobile/authentication": return login(userByEmail(email), body);
            case "DELETE /mobile/authentication": return logout(authorization, userByEmail(email));
            case "POST /mobile/password/reset": return passwordReset(userByEmail(email));
            case "POST /mobile/users/register": return register(JsonParser.parseString(body).getAsJsonObject());
        }
        JsonObject user = authorization.startsWith("Bearer ") ? row("users", "id", Objects.requireNonNullElse(tokens.get(authorization.substring(7)), 0L)) : null;
        if (user == null) return new Reply(401, "UNAUTHORIZED");
        if (!"ACTIVE".equals(str(user, "status"))) return new Reply(403, "USER_WITHOUT_PERMISSION");
        long company = lng(user, "companyId");
        String metadata = String.valueOf(headers.getFirst("mobcheck-metadata"));
        String installation = metadata.substring(metadata.lastIndexOf(' ') + 1);
        switch (call) {
            case "GET /mobile/logged-user": return ok(loggedUser(user));
            case "PUT /mobile/logged-user": return updateUser(user, JsonParser.parseString(body).getAsJsonObject());
            case "GET /web/company-users": return ok(companyUsers(company));
            case "GET /mobile/categories": return ok(tables.get("categories"));
            case "GET /mobile/inspectionTypes": return ok(tables.get("inspectionTypes"));
            case "GET /mobile/inspectionTypes/inspection-type-attribute": return ok(tables.get("inspectionTypeAttributes"));
            case "GET /mobile/products": return ok(tables.get("products"));
            case "GET /mobile/inspections/attributes": return ok(tables.get("inspectionAttributes"));
            case "GET /mobile/inspections/questions": return ok(tables.get("inspectionQuestions"));
            case "GET /mobile/inspection-custom-answer": return ok(tables.get("customAnswers"));
            case "GET /mobile/maintenances/attributes": return ok(tables.get("maintenanceAttributes"));
            case "GET /mobile/maintenances/questions": return ok(tables.get("maintenanceQuestions"));
            case "GET /mobile/maintenances/parts": return ok(tables.get("maintenanceParts"));
            case "GET /mobile/config-system": return ok(tables.get("configSystem"));
            case "GET /mobile/equipments": return ok(equipments(company));
            case "POST /mobile/equipments/upload": return ok(uploadEquipments(company, objects(body), false));
            case "POST /mobile/equipments/replace": return ok(uploadEquipments(company, objects(body), true));
            case "PUT /mobile/inspectionTypes/inspection-type-answer": return answerTypeAttributes(company, objects(body));
            case "POST /mobile/inspections/upload": return ok(uploadVisits("inspections", "inspectionId", company, installation, objects(body)));
            case "POST /mobile/maintenances/upload": return ok(uploadVisits("maintenances", "maintenanceId", company, installation, objects(body)));
            case "GET /web/service-order/equipments": return ok(serviceOrderItems(company, Long.parseLong(query.replaceAll(".*resp_user_id=(-?\\d+).*", "$1"))));
            case "POST /mobile/service-order/upload": return ok(uploadServiceOrders(company, installation, objects(body)));
            case "POST /mobile/equipments": return ok(legacyEquipments(company, objects(body)));
            case "POST /mobile/inspections": return ok(legacyInspections(company, installation, objects(body)));
        }
        Matcher matcher;
        if ((matcher = TAG_STATUS.matcher(call)).matches()) return ok(tagStatus(Long.parseLong(matcher.group(2)), Long.parseLong(matcher.group(1))));
        if ((matcher = TAG.matcher(call)).matches()) return tagData(company, Long.parseLong(matcher.group(1)));
        if ((matcher = SERVICE_ORDER.matcher(call)).matches()) return patchServiceOrder(company, Long.parseLong(matcher.group(1)), JsonParser.parseString(body).getAsJsonObject());
        return new Reply(404, "NOT_FOUND");
    }

    // ---- Users and sessions

    private Reply login(JsonObject user, String password) {
        if (user == null || !password.equals(str(user, "password"))) return new Reply(401, "AUTHENTICATION_INVALID_CREDENTIALS");
        if ("PENDING".equals(str(user, "status"))) return new Reply(401, "AUTHENTICATION_PENDING_USER_STATUS");
        if (!"ACTIVE".equals(str(user, "status"))) return new Reply(403, "AUTHENTICATION_USER_WITHOUT_PERMISSION");
        return ok(tokenFor(str(user, "email")));
    }

    /** The app names its session by its token; with none stored, it names itself by email: all that user's tokens go. */
    private Reply logout(String authorization, JsonObject user) {
        if (authorization.startsWith("Bearer ")) tokens.remove(authorization.substring(7));
        if (user != null) tokens.values().removeIf(id -> id.equals(lng(user, "id")));
        return ok("");
    }

    private Reply passwordReset(JsonObject user) {
        if (user == null) return new Reply(400, "PASSWORD_RESET_EMAIL_NOT_FOUND");
        user.addProperty("passwordResetRequestedAtMillis", System.currentTimeMillis());
        return ok("");
    }

    private Reply register(JsonObject form) {
        String email = str(form, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new Reply(400, "USER_REGISTER_EMAIL_INVALID");
        if (userByEmail(email) != null) return new Reply(400, "USER_REGISTER_EMAIL_EXISTS");
        String cnpj = String.valueOf(str(form, "cnpjCompany")).replaceAll("\\D", "");
        JsonObject company = rows("companies").stream().filter(row -> cnpj.equals(str(row, "cnpj"))).findFirst().orElse(null);
        if (company == null) {
            company = newRow("companies");
            company.addProperty("name", str(form, "company"));
            company.addProperty("cnpj", cnpj);
            company.addProperty("tagsLimit", 0);
        }
        JsonObject user = newRow("users");
        user.addProperty("companyId", lng(company, "id"));
        for (String field : new String[] {"name", "email", "password", "phone", "occupation"}) user.add(field, form.get(field));
        user.addProperty("status", "PENDING");
        return ok("");
    }

    private JsonObject loggedUser(JsonObject user) {
        JsonObject company = row("companies", "id", lng(user, "companyId"));
        JsonObject loggedUser = copy(user, "id", "name", "email", "phone", "occupation", "companyId");
        loggedUser.addProperty("companyName", str(company, "name"));
        loggedUser.addProperty("tagsLimit", lng(company, "tagsLimit"));
        loggedUser.addProperty("tagsEnabled", tagsEnabled(lng(company, "id")));
        return loggedUser;
    }

    /** Tags in use against the company's limit: enabled equipments whose product is not exempt (isDvExclusive). */
    private long tagsEnabled(long company) {
        return rows("equipments").stream().filter(row -> is(row, "companyId", company) && bool(row, "enabledTag")
                && !bool(row("products", "productId", lng(row, "productId")), "isDvExclusive")).count();
    }

    private Reply updateUser(JsonObject user, JsonObject form) {
        for (String field : new String[] {"name", "phone", "occupation"}) user.add(field, form.get(field));
        String password = str(form, "password");
        if (password != null && !password.isEmpty()) user.addProperty("password", password);
        return ok("");
    }

    private JsonArray companyUsers(long company) {
        JsonArray users = new JsonArray();
        rows("users").stream().filter(row -> is(row, "companyId", company)).forEach(row -> users.add(copy(row, "id", "name", "email")));
        return users;
    }

    private JsonObject userByEmail(String email) {
        return rows("users").stream().filter(row -> String.valueOf(str(row, "email")).equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    // ---- Equipments and tags

    private JsonObject equipment(long company, Long tagSerialNumber) {
        return rows("equipments").stream().filter(row -> is(row, "companyId", company) && is(row, "tagSerialNumber", tagSerialNumber))
                .findFirst().orElse(null);
    }

    private JsonArray equipments(long company) {
        JsonArray equipments = new JsonArray();
        rows("equipments").stream().filter(row -> is(row, "companyId", company)).forEach(row -> {
            JsonObject equipment = copy(row, "id", "tagSerialNumber", "enabledTag", "extraLabel", "extraCode", "dueDate", "productId");
            equipment.addProperty("productName", str(row("products", "productId", lng(row, "productId")), "name"));
            equipments.add(equipment);
        });
        return equipments;
    }

    /**
     * Registers or updates the equipment on each bundle's tag. A replace names only the new tag, so the
     * equipment moved to it is the company's one with the same product, label and code (a new one if none).
     */
    private JsonArray uploadEquipments(long company, List<JsonObject> bundles, boolean replace) {
        JsonArray results = new JsonArray();
        for (JsonObject bundle : bundles) {
            JsonObject equipment = equipment(company, lng(bundle, "tagSerialNumber"));
            if (equipment == null && replace) {
                equipment = rows("equipments").stream().filter(row -> is(row, "companyId", company)
                        && is(row, "productId", lng(bundle, "productId")) && Objects.equals(str(row, "extraLabel"), str(bundle, "extraLabel"))
                        && is(row, "extraCode", lng(bundle, "extraCode"))).findFirst().orElse(null);
            }
            store(equipment == null ? newRow("equipments") : equipment, company, bundle, "tagSerialNumber", "dueDateMillis");
            results.add(result(bundle, null, null));
        }
        return results;
    }

    private void store(JsonObject equipment, long company, JsonObject bundle, String serialField, String dueDateField) {
        equipment.addProperty("companyId", company);
        equipment.add("tagSerialNumber", bundle.get(serialField));
        equipment.addProperty("enabledTag", true);
        for (String field : new String[] {"extraLabel", "extraCode", "productId", "userId"}) equipment.add(field, bundle.get(field));
        equipment.add("dueDate", bundle.get(dueDateField));
    }

    private Reply answerTypeAttributes(long company, List<JsonObject> answers) {
        for (JsonObject answer : answers) {
            JsonObject row = rows("inspectionTypeAnswers").stream().filter(it -> is(it, "companyId", company)
                    && is(it, "equipmentsSerialNumber", lng(answer, "equipmentsSerialNumber"))
                    && is(it, "inspectionTypeAttributeId", lng(answer, "inspectionTypeAttributeId"))).findFirst().orElse(null);
            if (row == null) {
                row = newRow("inspectionTypeAnswers");
                row.addProperty("companyId", company);
                row.add("inspectionTypeAttributeId", answer.get("inspectionTypeAttributeId"));
                row.add("equipmentsSerialNumber", answer.get("equipmentsSerialNumber"));
            }
            row.add("answer", answer.get("answer"));
        }
        return ok("");
    }

    private String tagStatus(long company, long tagSerialNumber) {
        JsonObject equipment = equipment(company, tagSerialNumber);
        return equipment == null ? "-1" : bool(equipment, "enabledTag") ? "1" : "0";
    }

    private Reply tagData(long company, long tagSerialNumber) {
        JsonObject equipment = equipment(company, tagSerialNumber);
        if (equipment == null) return new Reply(404, "TAG_NOT_FOUND");
        JsonObject last = lastInspection(company, tagSerialNumber);
        JsonObject tagData = new JsonObject();
        tagData.addProperty("serialNumber", tagSerialNumber);
        for (String field : new String[] {"productId", "extraLabel", "extraCode"}) tagData.add(field, equipment.get(field));
        tagData.addProperty("inspectionNumber", rows("inspections").stream().filter(row -> is(row, "equipmentId", lng(equipment, "id"))).count());
        tagData.add("equipmentDueDateInMillis", equipment.get("dueDate"));
        if (last != null) {
            tagData.addProperty("userName", str(row("users", "id", Objects.requireNonNullElse(lng(last, "userId"), 0L)), "name"));
            tagData.add("inspectionDateInMillis", last.get("createdAtMillis"));
            tagData.add("allInspectionAnswersYes", last.get("allAnswersYes"));
        }
        return ok(tagData);
    }

    // ---- Inspections and maintenances

    /** Stores each inspection or maintenance on the equipment of its tag; a resent bundle gets the answer it had. */
    private JsonArray uploadVisits(String table, String idField, long company, String installation, List<JsonObject> bundles) {
        JsonArray results = new JsonArray();
        for (JsonObject bundle : bundles) {
            String key = table + " " + installation + " " + lng(bundle, "id") + " " + lng(bundle, "createdAtMillis");
            if (!received.containsKey(key)) {
                JsonObject visit = newRow(table);
                bundle.entrySet().forEach(entry -> visit.add(entry.getKey().equals("id") ? "localId" : entry.getKey(), entry.getValue()));
                visit.addProperty("companyId", company);
                JsonObject equipment = equipment(company, lng(bundle, "tagSerialNumber"));
                visit.add("equipmentId", equipment == null ? null : equipment.get("id"));
                if (table.equals("inspections")) visit.addProperty("allAnswersYes", allAnswersYes(bundle));
                received.put(key, result(bundle, idField, lng(visit, "id")));
            }
            results.add(received.get(key));
        }
        return results;
    }

    /** The app's rule: no answer "NO" and no custom answer of type NEGATIVE (found by its text, the only thing sent). */
    private boolean allAnswersYes(JsonObject bundle) {
        for (JsonObject answer : objects(bundle.get("answers"))) {
            if ("NO".equals(str(answer, "answer")) || rows("customAnswers").stream().anyMatch(custom -> "NEGATIVE".equals(str(custom, "type"))
                    && is(custom, "inspectionQuestionId", lng(answer, "inspectionQuestionId"))
                    && Objects.equals(str(custom, "answer"), str(answer, "answer")))) return false;
        }
        return true;
    }

    // ---- Service orders

    private JsonArray serviceOrderItems(long company, long responsibleUserId) {
        JsonArray items = new JsonArray();
        for (JsonObject order : rows("serviceOrders")) {
            if (!is(order, "companyId", company) || !is(order, "responsibleUserId", responsibleUserId)) continue;
            for (JsonObject row : rows("serviceOrderEquipments")) {
                if (!is(row, "serviceOrderId", lng(order, "id"))) continue;
                JsonObject equipment = equipment(company, lng(row, "equipmentSerialNumber"));
                JsonObject item = copy(row, "id", "serviceOrderId", "equipmentSerialNumber", "name", "type", "completionDate");
                item.addProperty("responsibleUserId", responsibleUserId);
                item.addProperty("responsibleUsername", str(row("users", "id", responsibleUserId), "name"));
                item.add("serviceOrderStartDate", order.get("startDate"));
                item.add("serviceOrderEndDate", order.get("endDate"));
                item.add("serviceOrderPriority", row.get("priority"));
                if (equipment != null) {
                    item.addProperty("productName", str(row("products", "productId", lng(equipment, "productId")), "name"));
                    item.add("extraLabel", equipment.get("extraLabel"));
                    item.addProperty("extraCode", str(equipment, "extraCode"));
                }
                item.addProperty("pendingUpload", 0);
                items.add(item);
            }
        }
        return items;
    }

    private Reply patchServiceOrder(long company, long id, JsonObject patch) {
        JsonObject order = row("serviceOrders", "id", id);
        if (order == null || !is(order, "companyId", company)) return new Reply(404, "SERVICE_ORDER_NOT_FOUND");
        order.add("status", patch.get("status"));
        for (JsonObject change : objects(patch.get("equipments"))) {
            JsonObject item = row("serviceOrderEquipments", "id", lng(change, "id"));
            if (item != null && is(item, "serviceOrderId", id)) item.add("completionDate", change.get("completionDate"));
        }
        return ok("");
    }

    private JsonArray uploadServiceOrders(long company, String installation, List<JsonObject> bundles) {
        JsonArray ids = new JsonArray();
        for (JsonObject bundle : bundles) {
            String key = "serviceOrders " + installation + " " + lng(bundle, "_id");
            if (!received.containsKey(key)) {
                JsonObject order = Objects.requireNonNullElse(lng(bundle, "id"), 0L) != 0 ? row("serviceOrders", "id", lng(bundle, "id")) : null;
                if (order == null) order = newRow("serviceOrders");
                order.addProperty("companyId", company);
                for (String field : new String[] {"responsibleUserId", "status", "observation"}) order.add(field, bundle.get(field));
                order.addProperty("startDate", date(lng(bundle, "startDate")));
                order.addProperty("endDate", date(lng(bundle, "endDate")));
                if (bundle.get("equipment") instanceof JsonObject) {
                    JsonObject equipment = bundle.getAsJsonObject("equipment"), item = newRow("serviceOrderEquipments");
                    item.add("serviceOrderId", order.get("id"));
                    for (String field : new String[] {"equipmentSerialNumber", "name", "priority", "type"}) item.add(field, equipment.get(field));
                    long completion = Objects.requireNonNullElse(lng(equipment, "completionDate"), 0L);
                    item.addProperty("completionDate", completion == 0 ? null : date(completion));
                }
                received.put(key, order.get("id"));
            }
            ids.add(received.get(key));
        }
        return ids;
    }

    // ---- Legacy NFC transactions

    private JsonObject legacyEquipments(long company, List<JsonObject> transactions) {
        JsonArray summary = new JsonArray();
        for (JsonObject transaction : transactions) {
            JsonObject product = row("products", "productId", lng(transaction, "productId"));
            JsonObject equipment = equipment(company, lng(transaction, "serialNumber"));
            String status = "SYNCHRONIZED";
            if (product == null) status = "ERROR";
            else if (equipment == null && !bool(product, "isDvExclusive") && tagsEnabled(company) >= lng(row("companies", "id", company), "tagsLimit")) status = "INSUFICIENT_TAGS";
            else store(equipment == null ? newRow("equipments") : equipment, company, transaction, "serialNumber", "dueDateInMillis");
            summary.add(syncVo(transaction, status, product));
        }
        JsonObject syncSummary = new JsonObject();
        syncSummary.add("syncVoList", summary);
        return syncSummary;
    }

    private JsonObject legacyInspections(long company, String installation, List<JsonObject> transactions) {
        JsonArray summary = new JsonArray();
        for (JsonObject transaction : transactions) {
            String key = "legacyInspections " + installation + " " + lng(transaction, "transactionId");
            if (!received.containsKey(key)) {
                JsonObject equipment = equipment(company, lng(transaction, "serialNumber"));
                if (equipment != null) {
                    JsonObject inspection = newRow("inspections");
                    inspection.addProperty("companyId", company);
                    inspection.add("equipmentId", equipment.get("id"));
                    inspection.add("tagSerialNumber", transaction.get("serialNumber"));
                    inspection.add("createdAtMillis", transaction.get("transactionDateInMillis"));
                    for (String field : new String[] {"userId", "answers", "validStatus", "expired", "observation", "observationAfterInvalid"}) inspection.add(field, transaction.get(field));
                    inspection.addProperty("allAnswersYes", !String.valueOf(transaction.get("answers")).contains("false"));
                }
                received.put(key, syncVo(transaction, equipment == null ? "INSPECTION_NOT_ALLOWED" : "SYNCHRONIZED",
                        equipment == null ? null : row("products", "productId", lng(equipment, "productId"))));
            }
            summary.add(received.get(key));
        }
        JsonObject syncSummary = new JsonObject();
        syncSummary.add("syncVoList", summary);
        return syncSummary;
    }

    private static JsonObject syncVo(JsonObject transaction, String status, JsonObject product) {
        JsonObject syncVo = copy(transaction, "transactionId", "serialNumber");
        syncVo.addProperty("syncDateInMillis", System.currentTimeMillis());
        syncVo.addProperty("syncStatus", status);
        syncVo.addProperty("productName", str(product, "name"));
        return syncVo;
    }

    // ---- JSON helpers

    private JsonObject newRow(String table) {
        if (!tables.has(table)) tables.add(table, new JsonArray());
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId++);
        tables.getAsJsonArray(table).add(row);
        return row;
    }

    private static JsonObject result(JsonObject bundle, String idField, Long id) {
        JsonObject result = copy(bundle, "id");
        if (idField != null) result.addProperty(idField, id);
        result.addProperty("uploadedAtMillis", System.currentTimeMillis());
        return result;
    }

    private static String date(Long millis) {
        return millis == null ? null : Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private static List<JsonObject> objects(String json) {
        return objects(JsonParser.parseString(json));
    }

    private static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> objects = new ArrayList<>();
        if (array != null && array.isJsonArray()) array.getAsJsonArray().forEach(element -> objects.add(element.getAsJsonObject()));
        return objects;
    }

    private static JsonObject copy(JsonObject from, String... fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) if (from.has(field)) copy.add(field, from.get(field));
        return copy;
    }

    private static Long lng(JsonObject object, String field) {
        JsonElement element = object == null ? null : object.get(field);
        return element == null || element.isJsonNull() ? null : element.getAsLong();
    }

    private static String str(JsonObject object, String field) {
        JsonElement element = object == null ? null : object.get(field);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean is(JsonObject object, String field, Long value) {
        return Objects.equals(lng(object, field), value);
    }

    private static boolean bool(JsonObject object, String field) {
        JsonElement element = object == null ? null : object.get(field);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }
}
