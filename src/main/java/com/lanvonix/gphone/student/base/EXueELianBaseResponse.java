/*
 * Gson fills status from the answer's "status" object, with its fields code and desc; if an answer
 * has no status, getStatus returns null.
 */
package com.lanvonix.gphone.student.base;

/**
 * Every answer of the server carries a status: code 0 is success, desc says why otherwise.
 */
public class EXueELianBaseResponse {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private int code;
        private String desc;

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
