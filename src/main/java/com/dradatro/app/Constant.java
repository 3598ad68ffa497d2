/*
 * Holds app-wide values: question type codes, the URL the question list is fetched from, and the
 * video file that ShowVideo plays.
 */
package com.dradatro.app;

import java.io.File;

public class Constant {
    // Question type codes, beside "3" (typed answer) and "5" (picture options).
    public static final String TRUE_FALSE = "2";
    // The question server's list; by default the stand-in that stubs/serve runs on this machine.
    public static String QUESTIONS_URL = "http://localhost:8000/questions.json";
    // The downloaded video that ShowVideo plays next.
    public static File videoFile;
}
