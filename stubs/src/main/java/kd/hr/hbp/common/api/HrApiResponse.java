/*
 * Stand-in for the HR base platform: the answer of an API call, with its code ("200" when it
 * succeeded, "500" when it failed), its data and its error message.
 */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private final String code;
    private final T data;
    private final String errorMessage;

    private HrApiResponse(String code, T data, String errorMessage) {
        this.code = code;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>("200", data, null);
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        return new HrApiResponse<>("500", null, errorMessage);
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
