package stubserver;

/** A route's failure: the reply becomes {"code": code, "msg": msg, "data": null}. */
public class ApiError extends Exception {
    private final String code;
    private final String msg;

    public ApiError(String code, String msg) {
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
