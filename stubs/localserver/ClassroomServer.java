// Stand-in for the Google Classroom API server (classroom.googleapis.com/v1): courses.list and
// courses.students.list, answered from a roster file on this machine (system property
// classroom.roster, else <java.io.tmpdir>/classroom-roster.csv). The roster lists the signed-in
// teacher's courses, one student a line:  courseId,courseName,givenName,familyName
// (a line with no names makes a course with no students; blank lines and lines starting with # are skipped).
package localserver;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.model.*;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Consumer;

public final class ClassroomServer implements LocalHttps.Service {

    public static File roster() {
        return new File(System.getProperty("classroom.roster", new File(System.getProperty("java.io.tmpdir"), "classroom-roster.csv").getPath()));
    }

    @Override public void serve(LocalHttps.Exchange x) throws IOException {
        // Any non-empty bearer token passes here, unlike the Classroom API, which answers 401 to a
        // token it cannot verify.
        if (!x.hasBearerToken()) {
            error(x, 401, "Request is missing required authentication credential.", "UNAUTHENTICATED");
            return;
        }
        Map<String, String> q = LocalHttps.query(x.getURL().getQuery());
        String[] parts = x.getURL().getPath().split("/"); // "", "v1", "courses", id, "students"
        Map<String, Course> courses = new LinkedHashMap<>();
        Map<String, List<Student>> students = new LinkedHashMap<>();
        List<String> lines = roster().isFile() ? Files.readAllLines(roster().toPath(), StandardCharsets.UTF_8) : List.of();
        for (int n = 0; n < lines.size(); n++) {
            String[] f = lines.get(n).split(",", -1);
            if (f[0].isBlank() || f[0].trim().startsWith("#")) continue;
            String id = f[0].trim(), given = f.length > 2 ? f[2].trim() : "", family = f.length > 3 ? f[3].trim() : "";
            courses.computeIfAbsent(id, k -> new Course().setId(k).setName(f.length > 1 ? f[1].trim() : k).setCourseState("ACTIVE"));
            List<Student> list = students.computeIfAbsent(id, k -> new ArrayList<>());
            if (given.isEmpty() && family.isEmpty()) continue;
            String userId = String.valueOf(100001 + n);
            Name name = new Name().setFullName((given + " " + family).trim());
            if (!given.isEmpty()) name.setGivenName(given);
            if (!family.isEmpty()) name.setFamilyName(family);
            list.add(new Student().setCourseId(id).setUserId(userId).setProfile(new UserProfile().setId(userId).setName(name)));
        }
        if (!"GET".equals(x.getRequestMethod()) || !q.getOrDefault("pageSize", "0").matches("\\d{1,9}") || !q.getOrDefault("pageToken", "0").matches("\\d{1,9}")) {
            error(x, 400, "Invalid request.", "INVALID_ARGUMENT");
        } else if (parts.length == 3 && "v1".equals(parts[1]) && "courses".equals(parts[2])) {
            String teacher = q.getOrDefault("teacherId", "me");
            ListCoursesResponse r = new ListCoursesResponse();
            // In this stub, a teacherId other than me gives no courses, whereas the Classroom API
            // lists the courses that teacher teaches.
            List<Course> all = "me".equals(teacher) ? new ArrayList<>(courses.values()) : List.of();
            r.setCourses(page(all, q, r::setNextPageToken));
            x.replyJson(200, GsonFactory.getDefaultInstance().toString(r));
        } else if (parts.length == 5 && "v1".equals(parts[1]) && "courses".equals(parts[2]) && "students".equals(parts[4])
                && students.containsKey(URLDecoder.decode(parts[3], StandardCharsets.UTF_8))) {
            ListStudentsResponse r = new ListStudentsResponse();
            r.setStudents(page(students.get(URLDecoder.decode(parts[3], StandardCharsets.UTF_8)), q, r::setNextPageToken));
            x.replyJson(200, GsonFactory.getDefaultInstance().toString(r));
        } else {
            error(x, 404, "Requested entity was not found.", "NOT_FOUND");
        }
    }

    /** pageSize 0 or none: all; otherwise at most pageSize from pageToken on. An empty page is left out, as the API does. */
    private static <T> List<T> page(List<T> all, Map<String, String> q, Consumer<String> next) {
        int size = Integer.parseInt(q.getOrDefault("pageSize", "0")), from = Integer.parseInt(q.getOrDefault("pageToken", "0"));
        int to = size > 0 ? Math.min(all.size(), from + size) : all.size();
        if (to < all.size()) next.accept(String.valueOf(to));
        return from < to ? all.subList(from, to) : null;
    }

    private static void error(LocalHttps.Exchange x, int code, String message, String status) {
        x.replyJson(code, "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\",\"status\":\"" + status + "\"}}");
    }
}
