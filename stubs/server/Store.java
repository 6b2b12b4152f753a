// Server stand-in for the app's backend: the in-memory store, seeded from stubs/server/seed.json.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Tables of JSON rows (each top-level array of the seed is a table), config objects (each top-level
 * object), sessions, SMS codes and kept files. The server runs every handler while holding this
 * store's lock; tests may call these methods directly to add or read rows.
 */
public final class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, JsonObject> config = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Path filesDir;
    private long nextId = 100000;

    /** Reads the seed ({@code server.seed} or {@code stubs/server/seed.json}); "${base}" in it becomes the server's base. */
    Store(String base) throws IOException {
        Path seed = Paths.get(System.getProperty("server.seed", "stubs/server/seed.json"));
        if (!Files.isRegularFile(seed))
            throw new IOException("[server] seed not found: " + seed.toAbsolutePath()
                    + " (run from the project root or set -Dserver.seed)");
        String text = Files.readString(seed).replace("${base}", base);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray())
                    rows.add(row.getAsJsonObject());
            } else if (e.getValue().isJsonObject()) {
                config.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        filesDir = Files.createTempDirectory("stub-server-files");
        filesDir.toFile().deleteOnExit();
    }

    // ---- tables -------------------------------------------------------------------------------

    private List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The live rows of a table (changes are kept); empty if the table does not exist yet. */
    public synchronized List<JsonObject> rows(String table) {
        return table(table);
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table))
            if (test.test(row))
                out.add(row);
        return out;
    }

    /** The first row whose {@code field} has this text value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table))
            if (value != null && value.equals(text(row, field)))
                return row;
        return null;
    }

    /** Appends a row, giving it a numeric {@code id} when it has none. */
    public synchronized JsonObject add(String table, JsonObject row) {
        if (!row.has("id"))
            row.addProperty("id", nextId());
        table(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, Predicate<JsonObject> test) {
        return table(table).removeIf(test);
    }

    public synchronized long nextId() {
        return ++nextId;
    }

    /** A config object of the seed (e.g. {@code appVersion}), created empty when missing. */
    public synchronized JsonObject config(String key) {
        return config.computeIfAbsent(key, k -> new JsonObject());
    }

    /** The value of a field as text ("" when missing or null). */
    public static String text(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- sessions and SMS codes ---------------------------------------------------------------

    /** Issues a new token for the user. */
    public synchronized String login(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    /** The user of a live token, or null. */
    public synchronized JsonObject userByToken(String token) {
        String uid = token == null ? null : sessions.get(token);
        return uid == null ? null : find("users", "uid", uid);
    }

    public synchronized void endToken(String token) {
        if (token != null)
            sessions.remove(token);
    }

    synchronized void issueCode(String mobile, String code) {
        lastCodes.put(mobile, code);
        pendingCodes.put(mobile, code);
    }

    /** The last code issued for the mobile (stays readable after use), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** True once for the right code: a used code no longer counts. */
    synchronized boolean useCode(String mobile, String code) {
        if (code == null || !code.equals(pendingCodes.get(mobile)))
            return false;
        pendingCodes.remove(mobile);
        return true;
    }

    // ---- files --------------------------------------------------------------------------------

    public Path filesDir() {
        return filesDir;
    }

    /** Keeps the bytes under {@code name} (a bare file name). */
    public synchronized void saveFile(String name, byte[] bytes) throws IOException {
        Path p = filesDir.resolve(name);
        Files.write(p, bytes);
        p.toFile().deleteOnExit();
    }

    /** The kept bytes, or null for an unknown or unsafe name. */
    public synchronized byte[] file(String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
            return null;
        Path p = filesDir.resolve(name);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }
}
