// Stand-in for the school's API server (the backend of data/remote/APIService.java), which can't
// be had here. An okhttp MockWebServer on a loopback port with in-memory state seeded by Seed;
// replies follow from the seed and from what earlier requests did. Start it, then point the app
// at it with the system property "norvalio.server" (see ApiUtils.server).
package com.norvalio.server;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class SchoolServer extends Dispatcher {
    public static final String ZONE = "Asia/Amman";
    private static final String PREFIX = "api/v1/studentparent/";

    /** A trip of today, with the track its bus drives along, one point per location request. */
    static final class RunningTrip {
        final int id, direction, studentID;
        final String startedOn, completedOn;
        final int status;
        final List<double[]> track;
        int position;

        RunningTrip(int id, int direction, int studentID, String startedOn, String completedOn, int status, List<double[]> track) {
            this.id = id;
            this.direction = direction;
            this.studentID = studentID;
            this.startedOn = startedOn;
            this.completedOn = completedOn;
            this.status = status;
            this.track = track;
        }

        boolean running() {
            return completedOn == null && (status == 1 || status == 6);
        }

        double[] advance() {
            double[] point = track.get(position);
            if (position < track.size() - 1)
                position++;
            return point;
        }
    }

    public final Map<String, List<Integer>> parents = new HashMap<>();
    public final Map<Integer, Map<String, Object>> children = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> schools = new HashMap<>();
    final Map<Integer, RunningTrip> trips = new HashMap<>();
    final Map<Integer, Map<String, Object>> templates = new HashMap<>();
    final Map<Integer, List<Map<String, Object>>> absences = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> pushTokens = new HashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final List<Map<String, String>> instantAbsences = new ArrayList<>();
    public final List<Map<String, String>> presentReports = new ArrayList<>();
    public final Map<String, Integer> zoneDistances = new HashMap<>();

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    int nextAbsenceId = 1;

    public SchoolServer() {
        Seed.plant(this);
        server.setDispatcher(this);
    }

    public static String seededMobile() {
        return Seed.PARENT_MOBILE;
    }

    /** Starts on a free loopback port and returns the address to give "norvalio.server". */
    public String start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    /** The SMS code last sent to the number, or null. */
    public synchronized String lastCode(String mobileNo) {
        return codes.get(mobileNo);
    }

    /** A token the server accepts for the seeded parent, as register would give it. */
    public synchronized String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.put(token, Seed.PARENT_MOBILE);
        return token;
    }

    /** How many track points of the trip the bus has passed. */
    public synchronized int busPosition(int tripID) {
        return trips.get(tripID).position;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String r = request.getRequestUrl().queryParameter("r");
        if (request.getPath().startsWith("/school/web/"))
            return logo();
        if (r == null || !r.startsWith(PREFIX))
            return new MockResponse().setResponseCode(404);
        String path = r.substring(PREFIX.length());
        Map<String, String> form = form(request);
        Map<String, String> query = new HashMap<>();
        for (String name : request.getRequestUrl().queryParameterNames())
            query.put(name, request.getRequestUrl().queryParameter(name));

        if (path.equals("user/request-registration"))
            return requestRegistration(form.get("mobileNo"));
        if (path.equals("user/register"))
            return register(form);

        String mobile = tokens.get(query.get("access-token"));
        if (mobile == null)
            return json(401, map("name", "Unauthorized", "message", "Your request was made with invalid credentials."));
        List<Integer> own = parents.get(mobile);
        String studentParam = form.containsKey("studentID") ? form.get("studentID") : query.get("studentID");
        Integer studentID = studentParam == null ? null : Integer.valueOf(studentParam);
        if (studentID != null && !own.contains(studentID))
            return json(404, map("message", "Student not found."));

        switch (path) {
            case "student":
                return students(own);
            case "trip/view":
                return tripView(studentID);
            case "trip-template/view":
                Map<String, Object> template = templates.get(Integer.valueOf(query.get("direction")));
                return template == null ? json(404, map("message", "No trip template.")) : json(200, template);
            case "trip-track-point/bus-location":
                return busLocation(studentID);
            case "absence":
                return timed(json(200, map("items", absencesOf(studentID))));
            case "absence/create":
                return createAbsence(studentID, form);
            case "absence/cancel":
                return cancelAbsence(own, Integer.parseInt(form.get("id")));
            case "absence/create-instant":
                instantAbsences.add(form);
                return json(200, map("studentID", studentID, "type", 3, "createdOn", now(0)));
            case "absence/report-present":
                presentReports.add(form);
                return json(200, map("studentID", studentID, "createdOn", now(0)));
            case "feedback/create":
                feedback.add(form);
                return json(200, map("id", feedback.size(), "studentID", studentID, "content", form.get("content"), "createdOn", now(0)));
            case "zone-alarm/update-distance":
                zoneDistances.put(studentID + "/" + form.get("tripType"), Integer.valueOf(form.get("distance")));
                return json(200, map());
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse requestRegistration(String mobileNo) {
        if (mobileNo == null || !parents.containsKey(mobileNo))
            return json(404, map("message", "Mobile number not found."));
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobileNo, code);
        System.out.println("[school server] SMS to +" + mobileNo + ": your code is " + code);
        return json(200, map());
    }

    private MockResponse register(Map<String, String> form) {
        String mobileNo = form.get("mobileNo");
        String code = codes.get(mobileNo);
        if (code == null || !code.equals(form.get("confirmToken")))
            return json(401, map("message", "Wrong confirmation code."));
        codes.remove(mobileNo);
        String token = UUID.randomUUID().toString();
        tokens.put(token, mobileNo);
        if (form.get("notificationToken") != null)
            pushTokens.put(mobileNo, form.get("notificationToken"));
        return json(200, map("mobileNo", mobileNo, "accessToken", token));
    }

    private MockResponse students(List<Integer> own) {
        List<Object> items = new ArrayList<>();
        for (Integer id : own) {
            Map<String, Object> child = new LinkedHashMap<>(children.get(id));
            child.put("school", schools.get((Integer) child.get("schoolID")));
            RunningTrip trip = tripOf(id);
            child.put("trip", map("id", trip.id, "direction", trip.direction, "studentStatus", trip.status,
                    "startedOn", trip.startedOn, "completedOn", trip.completedOn,
                    "arrivedOn", null, "estimatedOn", trip.running() ? eta(trip) : null));
            items.add(child);
        }
        return timed(json(200, map("items", items)));
    }

    private MockResponse tripView(int studentID) {
        RunningTrip trip = tripOf(studentID);
        if (trip == null || !trip.running())
            return json(422, map("message", "There is no active trip."));
        Map<String, Object> child = children.get(studentID);
        Map<String, Object> stop = (Map<String, Object>) child.get(trip.direction == 1 ? "pickupLocation" : "dropOffLocation");
        Map<String, Object> school = map("latitude", 31.97, "longitude", 35.88);
        double[] bus = trip.advance();
        return timed(json(200, map("id", trip.id, "direction", trip.direction, "startedOn", trip.startedOn,
                "home", map("order", 3, "estimatedOn", eta(trip), "latitude", stop.get("latitude"), "longitude", stop.get("longitude")),
                "schoolLocation", school, "bus", map("busNo", "12", "latitude", bus[0], "longitude", bus[1]))));
    }

    private MockResponse busLocation(int studentID) {
        RunningTrip trip = tripOf(studentID);
        if (trip == null || !trip.running() || trip.track.isEmpty())
            return new MockResponse().setResponseCode(204);
        double[] bus = trip.advance();
        return json(200, map("latitude", bus[0], "longitude", bus[1], "accuracy", bus[2]));
    }

    /** An absence covers whole days: from the start of its first day to the end of its last. */
    private MockResponse createAbsence(int studentID, Map<String, String> form) {
        String from = form.get("fromDate").substring(0, 10) + " 00:00:00", to = form.get("toDate").substring(0, 10) + " 23:59:59";
        for (Map<String, Object> other : absencesOf(studentID))
            if (other.get("canceledOn") == null && from.compareTo((String) other.get("toDate")) <= 0
                    && to.compareTo((String) other.get("fromDate")) >= 0)
                return json(422, new Object[]{map("field", "fromDate", "message", "The dates overlap another absence.")});
        Map<String, Object> absence = map("id", nextAbsenceId++, "studentID", studentID, "type", Integer.valueOf(form.get("type")),
                "fromDate", from, "toDate", to, "createdOn", now(0), "canceledOn", null, "clearedOn", null);
        absencesOf(studentID).add(absence);
        return json(200, absence);
    }

    private MockResponse cancelAbsence(List<Integer> own, int id) {
        for (Integer studentID : own)
            for (Map<String, Object> absence : absencesOf(studentID))
                if (absence.get("id").equals(id)) {
                    RunningTrip trip = tripOf(studentID);
                    if (trip != null && trip.running())
                        return json(422, new Object[]{map("field", "id", "message", "Can not set student as absent, there is an active trip")});
                    absence.put("canceledOn", now(0));
                    return json(200, absence);
                }
        return json(404, map("message", "Absence not found."));
    }

    List<Map<String, Object>> absencesOf(int studentID) {
        if (!absences.containsKey(studentID))
            absences.put(studentID, new ArrayList<Map<String, Object>>());
        return absences.get(studentID);
    }

    private RunningTrip tripOf(int studentID) {
        for (RunningTrip trip : trips.values())
            if (trip.studentID == studentID)
                return trip;
        return null;
    }

    /** Half a minute to go for each track point the bus has still to pass, at least one minute. */
    private String eta(RunningTrip trip) {
        return now(Math.max(1, (trip.track.size() - 1 - trip.position) / 2.0));
    }

    private MockResponse logo() {
        try {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0, 173, 239));
            g.fillOval(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private MockResponse timed(MockResponse response) {
        return response.setHeader("X-Server-Time", now(0)).setHeader("X-Server-Time-Zone", ZONE);
    }

    private MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        String body = request.getBody().readUtf8();
        try {
            for (String pair : body.split("&"))
                if (pair.contains("="))
                    form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    /** The server's wall time in its zone, minutes from now. */
    String now(double minutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(ZONE));
        return format.format(new Date(System.currentTimeMillis() + (long) (minutes * 60000)));
    }

    String today(String time) {
        return now(0).substring(0, 11) + time;
    }

    /** The server's date, days from today. */
    String day(int days) {
        return now(days * 24 * 60).substring(0, 10);
    }

    /** The absences of the child, as the server keeps them. */
    public synchronized List<Map<String, Object>> absences(int studentID) {
        return new ArrayList<>(absencesOf(studentID));
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }
}
