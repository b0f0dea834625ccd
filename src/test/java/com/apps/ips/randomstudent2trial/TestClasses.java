package com.apps.ips.randomstudent2trial;

import android.content.Context;
import android.content.SharedPreferences;

import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Stores classes in "UserDB" in the format the app saves them (see ImportCSVAuto.saveStudents). */
public class TestClasses {

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /** Stores the students "First Last" ... as class {@code period}, all present, never called. */
    public static void put(int period, String... students) {
        StringBuilder names = new StringBuilder(" ,"), phonetic = new StringBuilder(" ,"), gender = new StringBuilder(" ,");
        StringBuilder zeros = new StringBuilder(" ,"), present = new StringBuilder(" ,");
        for (String student : students) {
            String[] first_last = student.split(" ");
            names.append(first_last[0]).append(',').append(first_last[1]).append(',');
            phonetic.append(" , ,");
            gender.append("M,");
            zeros.append("0,");
            present.append("P,");
        }
        prefs().edit().putInt("studentNumber" + period, students.length)
                .putString("names" + period, names + " ").putString("phoneticNames" + period, phonetic + " ")
                .putString("gender" + period, gender + " ").putString("t" + period, zeros + " ")
                .putString("i" + period, zeros + " ").putString("c" + period, zeros + " ")
                .putString("a" + period, present + " ").commit();
    }

    /** FileProvider keeps its roots for the life of the process, while each test has its own external folder. */
    public static void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
