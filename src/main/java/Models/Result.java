/*
 * Gson fills one row shape for every kind of answer by matching JSON keys to field names, so a
 * state row carries only id and name and the other fields stay null.
 */
package Models;

/**
 * One row of a backend answer: a state, city or subject (id, name), a new user (user_id) or a
 * report (subject, city, status, create_date, location, message).
 */
public class Result {
    /**
     * The names keep the backend's snake_case keys because Gson matches them literally.
     */
    private String id, name, user_id, subject, city, status, create_date, location, message;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getCity() {
        return city;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getLocation() {
        return location;
    }

    public String getMessage() {
        return message;
    }
}
