package com.work.facesdk.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of one course type (DEMAND or LIVE) that {@link StudyHourServer} is started with. Fluent
 * setters; every value goes out as given in the reply of {@code studyinfos}, and the rule types are issued
 * in turn by the RULE handler.
 */
public final class CourseSettings {

    int callRate = 60;
    int expireNum = 60;
    String preValidEnum = "TRUE";
    String startValidEnum = "FALSE";
    String startRuleTypeEnum = "FACE";
    String secondValidEnum = "FALSE";
    int secondValidNum = 60;
    final List<String> ruleTypes = new ArrayList<>();
    String[] startMessage; // {title, content} or null
    final Map<String, List<String[]>> notices = new LinkedHashMap<>();

    /** Seconds between checks (on-demand: of play, live: of the timer). */
    public CourseSettings callRate(int seconds) { callRate = seconds; return this; }

    /** Seconds a check dialog stays open; 0 means no time limit. */
    public CourseSettings expireNum(int seconds) { expireNum = seconds; return this; }

    /** true: a check round shows its dialog; false: the round is reported NOT_VALIDATE. */
    public CourseSettings preValid(boolean on) { preValidEnum = on ? "TRUE" : "FALSE"; return this; }

    /** The start check (before the socket connects) when no face is enrolled; ruleType FACE or LIVINGBODY. */
    public CourseSettings startValid(boolean on, String ruleType) {
        startValidEnum = on ? "TRUE" : "FALSE";
        startRuleTypeEnum = ruleType;
        return this;
    }

    /** The second round of an on-demand course after a failed first one. */
    public CourseSettings secondValid(boolean on, int num) {
        secondValidEnum = on ? "TRUE" : "FALSE";
        secondValidNum = num;
        return this;
    }

    /** The rule types (FACE, LIVINGBODY, NUMBER, IDCARD, SLIDER) issued in turn; none: RULE answers null. */
    public CourseSettings rules(String... types) {
        ruleTypes.clear();
        ruleTypes.addAll(Arrays.asList(types));
        return this;
    }

    /** The message sent with {@code studyinfos} (shown before the session opens). */
    public CourseSettings startMessage(String title, String content) {
        startMessage = new String[]{title, content};
        return this;
    }

    /** A notice for the school (appKey, schoolCode); MESSAGE hands each one to a session once, in order. */
    public CourseSettings notice(String appKey, String schoolCode, String title, String content) {
        notices.computeIfAbsent(key(appKey, schoolCode), k -> new ArrayList<>()).add(new String[]{title, content});
        return this;
    }

    List<String[]> notices(String appKey, String schoolCode) {
        List<String[]> list = notices.get(key(appKey, schoolCode));
        return list == null ? Collections.<String[]>emptyList() : list;
    }

    static String key(String appKey, String schoolCode) {
        return appKey + "\u0000" + schoolCode;
    }
}
