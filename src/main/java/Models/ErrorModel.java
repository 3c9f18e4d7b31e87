/*
 * Gson fills these fields from the backend's JSON reply by their exact names, and a key the reply
 * lacks leaves its field at 0 or null.
 */
package Models;

import java.util.List;

/**
 * The backend's answer to every call: error 200 on success, another code with a message otherwise,
 * and the rows of the result.
 */
public class ErrorModel {
    private int error;
    private String message;
    private List<Result> result;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<Result> getResult() {
        return result;
    }
}
