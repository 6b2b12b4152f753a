// Server stand-in for the app's backend: shared helpers for listing seeded collections and per-user data.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/** Filter/sort/shape helpers over the store's tables, numbers and text of rows, and seed dates. */
final class Catalog {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Catalog() {
    }

    /** The rows of a table that pass {@code keep}, in {@code order} (null keeps the seed order), each shaped by {@code shape}. */
    static List<JsonElement> list(Store st, String table, Predicate<JsonObject> keep, Comparator<JsonObject> order,
                                  Function<JsonObject, JsonObject> shape) {
        List<JsonObject> rows = st.where(table, keep == null ? x -> true : keep);
        if (order != null)
            rows.sort(order);
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject row : rows)
            out.add(shape == null ? row.deepCopy() : shape.apply(row));
        return out;
    }

    /** Rows whose field equals the request parameter; a blank parameter keeps every row. */
    static Predicate<JsonObject> param(Req r, String param, String field) {
        String v = r.blank(param) ? null : r.str(param).trim();
        return row -> v == null || v.equals(Store.text(row, field));
    }

    static Predicate<JsonObject> is(String field, String value) {
        return row -> value.equals(Store.text(row, field));
    }

    static Comparator<JsonObject> byNum(String field) {
        return Comparator.comparingDouble(row -> num(row, field, 0));
    }

    static Comparator<JsonObject> byText(String field) {
        return Comparator.comparing(row -> Store.text(row, field));
    }

    static double num(JsonObject row, String field, double def) {
        try {
            String t = Store.text(row, field);
            return t.isEmpty() ? def : Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int integer(JsonObject row, String field) {
        return (int) Math.round(num(row, field, 0));
    }

    /** One decimal, e.g. 1.349 → 1.3. */
    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** A copy of the named fields as they are (missing ones are left out). */
    static JsonObject pick(JsonObject row, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields)
            if (row.has(f))
                o.add(f, row.get(f).deepCopy());
        return o;
    }

    /** A copy of the named fields as text ("" when missing), for beans that hold them as String. */
    static JsonObject strings(JsonObject row, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields)
            o.addProperty(f, Store.text(row, f));
        return o;
    }

    /** A copy of the named fields as whole numbers (0 when missing), for beans that hold them as int. */
    static void ints(JsonObject o, JsonObject row, String... fields) {
        for (String f : fields)
            o.addProperty(f, integer(row, f));
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The date part of a "yyyy-MM-dd[ HH:mm:ss]" field, or null. */
    static LocalDate day(JsonObject row, String field) {
        String t = Store.text(row, field);
        try {
            return t.length() < 10 ? null : LocalDate.parse(t.substring(0, 10), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Seed rows give dates relative to the start ({@code daysAgo}, optional {@code time} "HH:mm"),
     * so streaks, today's totals and plan weeks stay the same whatever day the server runs: each
     * such row gets {@code field} = that day ("yyyy-MM-dd", or with the time when {@code withTime}).
     */
    static void resolveDays(Store st, String table, String field, boolean withTime) {
        for (JsonObject row : st.rows(table)) {
            if (!row.has("daysAgo"))
                continue;
            LocalDate d = today().minusDays(row.get("daysAgo").getAsLong());
            String time = row.has("time") ? Store.text(row, "time") : "09:00";
            row.addProperty(field, withTime ? d.format(DAY) + " " + time + ":00" : d.format(DAY));
            row.remove("daysAgo");
            row.remove("time");
        }
    }

    /** The user's display name: nickname, else real name, else "匿名用户". */
    static String displayName(JsonObject user) {
        String n = Store.text(user, "nickname");
        if (n.isEmpty())
            n = Store.text(user, "realname");
        return n.isEmpty() ? "匿名用户" : n;
    }
}
