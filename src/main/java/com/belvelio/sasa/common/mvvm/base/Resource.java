package com.belvelio.sasa.common.mvvm.base;

/**
 * Data loaded by a repository, with whether the load succeeded and, on failure, the server's
 * message.
 */
public class Resource<T> {

    private final boolean success;
    private final T data;
    private final String message;

    private Resource(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    /**
     * Loaded data. saved tells whether it was read back after saving a network result (true) or
     * is the cached copy (false); both count as success.
     */
    public static <T> Resource<T> of(T data, boolean saved) {
        return new Resource<>(true, data, null);
    }

    /** The network load failed with message; data is what the database holds. */
    public static <T> Resource<T> error(T data, String message) {
        return new Resource<>(false, data, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
