// Seed data of the stand-in for the school's API server (see SchoolServer): one parent with two
// children, their school, and the trips of today. Times are relative to the moment of seeding.
package com.norvalio.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Seed {
    static final String PARENT_MOBILE = "962791234567";

    static void plant(SchoolServer s) {
        s.parents.put(PARENT_MOBILE, new ArrayList<>(Arrays.asList(42, 43)));

        s.schools.put(5, SchoolServer.map("id", 5, "name", "Al Noor School", "address", "Street 1, Amman",
                "addressAr", "شارع 1، عمّان", "description", "A primary school with its own buses.",
                "email", "info@alnoor.school.example", "fixedNo", "96265000000", "logoPath", "uploads/logo.png"));

        Map<String, Object> home = SchoolServer.map("latitude", 31.95, "longitude", 35.91);
        s.children.put(42, SchoolServer.map("id", 42, "firstName", "Sara", "lastName", "Haddad", "gender", 2,
                "grade", 3, "className", "B", "schoolID", 5, "pickupLocation", home, "dropOffLocation", home));
        s.children.put(43, SchoolServer.map("id", 43, "firstName", "Omar", "lastName", "Haddad", "gender", 1,
                "grade", 5, "className", "A", "schoolID", 5,
                "pickupLocation", SchoolServer.map("latitude", 31.96, "longitude", 35.87),
                "dropOffLocation", SchoolServer.map("latitude", 31.96, "longitude", 35.87)));

        // Sara's pick-up trip is running: the bus drives towards her stop and halts 300 m short of it.
        List<double[]> track = new ArrayList<>();
        for (int i = 0; i <= 8; i++)
            track.add(new double[]{31.99 - i * (31.99 - 31.9527) / 8, 35.95 - i * (35.95 - 35.91) / 8, 15});
        s.trips.put(7, new SchoolServer.RunningTrip(7, 1, 42, s.now(-10), null, 1, track));
        // Omar's pick-up trip has ended: he arrived at school twenty minutes ago.
        s.trips.put(8, new SchoolServer.RunningTrip(8, 1, 43, s.now(-50), s.now(-20), 3, new ArrayList<double[]>()));

        // Absences: Sara has one coming; Omar has one coming, one that has ended and one cancelled.
        s.absencesOf(42).add(absence(s, 42, 1, 3, 4, null));
        s.absencesOf(43).add(absence(s, 43, 3, 1, 2, null));
        s.absencesOf(43).add(absence(s, 43, 2, -5, -4, null));
        s.absencesOf(43).add(absence(s, 43, 1, 6, 6, s.now(-60)));

        for (int direction = 1; direction <= 2; direction++)
            s.templates.put(direction, SchoolServer.map("direction", direction,
                    "scheduledOn", s.today(direction == 1 ? "06:30:00" : "13:30:00"),
                    "student", SchoolServer.map("scheduledOn", s.today(direction == 1 ? "07:15:00" : "14:10:00")),
                    "bus", SchoolServer.map("busNo", direction == 1 ? "12" : "14"),
                    "driver", SchoolServer.map("firstName", "Khaled", "lastName", "Saleh"),
                    "assistants", Arrays.asList(SchoolServer.map("firstName", "Mona", "lastName", "Issa"))));
    }

    private static Map<String, Object> absence(SchoolServer s, int studentID, int type, int fromDay, int toDay, String canceledOn) {
        return SchoolServer.map("id", s.nextAbsenceId++, "studentID", studentID, "type", type,
                "fromDate", s.day(fromDay) + " 00:00:00", "toDate", s.day(toDay) + " 23:59:59",
                "createdOn", s.now(-24 * 60), "canceledOn", canceledOn, "clearedOn", null);
    }

    private Seed() {
    }
}
