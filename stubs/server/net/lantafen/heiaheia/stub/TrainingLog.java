/*
 * Stand-in for the HeiaHeia web service, used for local runs and tests (not the real service).
 * The user's training log: entries posted to /api/v1/training_logs, held in memory for the life
 * of the server and served newest first, a page at a time.
 */
package net.lantafen.heiaheia.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TrainingLog {

    private static final Pattern PARAM = Pattern.compile("training_log\\[sport_params\\]\\[(\\d+)\\]\\[(name|value)\\]");
    private static final String NUMBER = "\\d+(\\.\\d+)?";

    /** A stored entry; plain fields keyed by the XML element names the app reads. */
    static final class Entry {
        final int id;
        final Map<String, String> fields = new TreeMap<>();
        final List<String[]> params = new ArrayList<>(); // {name, unit, value}
        String gpx = "";

        Entry(int id) {
            this.id = id;
        }
    }

    private final SportCatalog catalog;
    private final List<Entry> entries = new ArrayList<>();
    /** The service numbers the entries of all its users in one sequence, so a user's ids are large. */
    private int nextId = 48213906;

    TrainingLog(SportCatalog catalog) {
        this.catalog = catalog;
    }

    synchronized int size() {
        return entries.size();
    }

    /**
     * Checks and stores the form's fields (the names HeiaHeia.addTraining sends).
     *
     * @throws IllegalArgumentException with a message for a form the service would refuse
     */
    synchronized Entry add(Map<String, String> form) {
        String sportId = form.getOrDefault("sport_id", "");
        if (!catalog.sports.containsKey(sportId)) {
            throw new IllegalArgumentException("sport_id '" + sportId + "' is missing or unknown");
        }
        String date = form.getOrDefault("training_log[date]", "");
        try {
            LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("training_log[date] '" + date + "' is not yyyy-MM-dd");
        }
        Entry e = new Entry(nextId);
        e.fields.put("sport-id", sportId);
        e.fields.put("date", date);
        String[][] numbers = {{"duration_h", "duration-h"}, {"duration_m", "duration-m"},
                {"duration_s", "duration-s"}, {"calories", "calories"}, {"avg_hr", "avg-hr"},
                {"max_hr", "max-hr"}};
        for (String[] n : numbers) {
            String v = form.getOrDefault("training_log[" + n[0] + "]", "");
            if (!v.isEmpty() && !v.matches(NUMBER)) {
                throw new IllegalArgumentException("training_log[" + n[0] + "] '" + v + "' is not a number");
            }
            e.fields.put(n[1], v);
        }
        String mood = form.getOrDefault("training_log[mood]", "0");
        if (!mood.matches("-?\\d+")) {
            throw new IllegalArgumentException("training_log[mood] '" + mood + "' is not a whole number");
        }
        e.fields.put("mood", mood);
        String fav = form.getOrDefault("training_log[favourite]", "0");
        e.fields.put("favourite", String.valueOf(fav.equals("1") || fav.equals("true")));
        e.fields.put("notes", form.getOrDefault("training_log[comment]", ""));
        e.gpx = form.getOrDefault("training_log[gpx]", "");

        TreeMap<Integer, String[]> params = new TreeMap<>();
        for (Map.Entry<String, String> f : form.entrySet()) {
            Matcher m = PARAM.matcher(f.getKey());
            if (m.matches()) {
                String[] p = params.computeIfAbsent(Integer.valueOf(m.group(1)), k -> new String[] {"", "", ""});
                p[m.group(2).equals("name") ? 0 : 2] = f.getValue();
            }
        }
        for (String[] p : params.values()) {
            p[1] = catalog.unitOf(sportId, p[0]);
            e.params.add(p);
        }
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        e.fields.put("created-at", now);
        e.fields.put("updated-at", now);
        entries.add(e);
        nextId++;
        return e;
    }

    /** One page, newest first: {@code <training-logs type="array"><training-log>…}. */
    synchronized String pageXml(int page) {
        List<Entry> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparing((Entry x) -> x.fields.get("date"))
                .thenComparingInt(x -> x.id).reversed());
        StringBuilder b = new StringBuilder(Xml.HEAD).append("<training-logs type=\"array\">\n");
        int from = (page - 1) * catalog.logPerPage;
        for (int i = Math.max(from, 0); i < Math.min(from + catalog.logPerPage, sorted.size()); i++) {
            append(b, sorted.get(i));
        }
        return b.append("</training-logs>\n").toString();
    }

    static String entryXml(Entry e) {
        StringBuilder b = new StringBuilder(Xml.HEAD);
        append(b, e);
        return b.toString();
    }

    private static void append(StringBuilder b, Entry e) {
        b.append("<training-log>\n  ");
        Xml.el(b, "id", String.valueOf(e.id));
        for (Map.Entry<String, String> f : e.fields.entrySet()) {
            Xml.el(b, f.getKey(), f.getValue());
        }
        b.append("\n  <sport-params type=\"array\">\n");
        for (String[] p : e.params) {
            b.append("    <sport-param>");
            Xml.el(b, "name", p[0]);
            Xml.el(b, "unit", p[1]);
            Xml.el(b, "value", p[2]);
            b.append("</sport-param>\n");
        }
        b.append("  </sport-params>\n</training-log>\n");
    }
}
