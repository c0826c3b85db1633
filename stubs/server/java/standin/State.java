// Stand-in backend for the app's tests and runs (not the real service): its in-memory state, seeded from stubs/server/seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** All data of the stand-in. Callers lock on the instance. Field names follow seed.json. */
class State {
    static class Station { String id, name, code, area; boolean pickup; List<JsonObject> points = new ArrayList<>(); List<String> polys = new ArrayList<>(); }
    static class Conf { String id, sid, tid, adult; boolean back, main; }
    static class Slot { String depart, pick; boolean back; }
    static class Plan { String id, name, memo = ""; List<Slot> conf = new ArrayList<>(); }
    static class Line { String id, sname, tname; Plan plan; List<Conf> configs = new ArrayList<>(); }
    static class Car { String brand = "", model = "", color = "", cno = ""; int seats; }
    static class Entry { String id, act, memo = "", rid, oid; BigDecimal amt, sum; boolean flg; long time; double ago; }
    static class Withdraw { String id, state = "Wait"; BigDecimal amt; long time; double ago; }
    static class Order { String id, mob, sid, tid, saddr = "", taddr = "", sloc = "", tloc = "", memo = "", cmemo; int adult, child, thing; BigDecimal pamt; boolean paid, canceled; }
    static class Route {
        String id, uid, lid, memo = "", state = "Wait"; boolean back, book; long dtime, ptime, created; int seats;
        List<Order> orders = new ArrayList<>();
        int day; String depart, pick; // seed only: day offset from today and "HH:mm" times
    }
    static class User {
        String id, mob, name, avatar = "", lid, aname, akey;
        String ida = "None", driver = "None", ins = "None";
        Car car;
        JsonObject idc = new JsonObject(), dlc = new JsonObject(), vlc = new JsonObject(), bins = new JsonObject();
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        List<Entry> ledger = new ArrayList<>();
        List<Withdraw> withdraws = new ArrayList<>();
    }
    static class Payment { String id, oid, rid, uid, cnl; BigDecimal amt; boolean paid; long created; }
    static class Captcha { String mob, code, vinfo; long expires; }

    // seeded
    String htel = "";
    List<Line> lines = new ArrayList<>();
    List<Station> stations = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Route> routes = new ArrayList<>();
    JsonArray brands = new JsonArray(), ver = new JsonArray();
    // runtime
    transient Map<String, String> tokens = new HashMap<>();        // token -> uid
    transient Map<String, Captcha> captchas = new HashMap<>();     // vinfo -> captcha
    transient Map<String, String> lastCodes = new HashMap<>();     // mob -> last code
    transient Map<String, Payment> payments = new HashMap<>();
    transient Map<String, byte[]> files = new HashMap<>();         // stored uploads by name
    transient Map<String, JsonObject> ocr = new HashMap<>();       // OCR result by file name
    transient int seq = 1000;

    static State load(String path) {
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            State st = new Gson().fromJson(r, State.class);
            st.init();
            st.storePackages(Paths.get(path).toAbsolutePath().getParent());
            return st;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed not readable: " + path, e);
        }
    }

    /** Turns the seed's relative times into epoch seconds and rebuilds running sums and balances. */
    private void init() {
        tokens = new HashMap<>(); captchas = new HashMap<>(); lastCodes = new HashMap<>();
        payments = new HashMap<>(); files = new HashMap<>(); ocr = new HashMap<>(); seq = 1000;
        long now = now();
        for (Route r : routes) {
            String day = fmt(now + r.day * 86400L, "yyyy-MM-dd");
            r.dtime = parse(day + " " + r.depart, "yyyy-MM-dd HH:mm");
            r.ptime = parse(day + " " + r.pick, "yyyy-MM-dd HH:mm");
            if (r.ptime < r.dtime) r.ptime += 86400;
            r.created = now - 1;
        }
        for (User u : users) {
            for (Entry e : u.ledger) e.time = now - (long) (e.ago * 3600);
            for (Withdraw w : u.withdraws) w.time = now - (long) (w.ago * 3600);
            u.ledger.sort(Comparator.comparingLong(e -> e.time));
            BigDecimal sum = BigDecimal.ZERO;
            for (Entry e : u.ledger) {
                sum = e.flg ? sum.add(e.amt) : sum.subtract(e.amt);
                e.sum = sum;
            }
            u.balance = sum.setScale(2);
        }
    }

    /** Puts the packages that the version list offers from this server ("{base}/files/name") and that are kept beside the seed in the file store. */
    private void storePackages(Path dir) throws IOException {
        String prefix = "{base}/files/";
        for (JsonElement e : ver) {
            JsonElement url = e.getAsJsonObject().get("url");
            if (url == null || !url.getAsString().startsWith(prefix)) continue;
            Path file = dir.resolve(url.getAsString().substring(prefix.length()));
            if (Files.exists(file)) files.put(file.getFileName().toString(), Files.readAllBytes(file));
        }
    }

    String next(String prefix) { return prefix + (++seq); }

    User userByToken(String token) { return token == null ? null : user(tokens.get(token)); }
    User user(String uid) { for (User u : users) if (u.id.equals(uid)) return u; return null; }
    User userByMob(String mob) { for (User u : users) if (u.mob.equals(mob)) return u; return null; }
    Line line(String lid) { for (Line l : lines) if (l.id.equals(lid)) return l; return null; }
    Station station(String sid) { for (Station s : stations) if (s.id.equals(sid)) return s; return null; }
    Route route(String rid) { for (Route r : routes) if (r.id.equals(rid)) return r; return null; }

    /** Seats taken by the route's live orders. */
    static int booked(Route r) {
        int n = 0;
        for (Order o : r.orders) if (!o.canceled) n += o.adult + o.child;
        return n;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String fmt(long secs, String pattern) { return new SimpleDateFormat(pattern).format(new Date(secs * 1000)); }

    /** Lenient parse (minutes >= 60 or hours >= 24 roll over); -1 when the text doesn't fit. */
    static long parse(String text, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(true);
        try {
            return f.parse(text.trim()).getTime() / 1000;
        } catch (Exception e) {
            return -1;
        }
    }
}
