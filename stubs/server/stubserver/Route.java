package stubserver;

/** One request path: returns the reply's {@code data} (any Jackson-serializable value, null allowed). */
@FunctionalInterface
public interface Route {
    Object handle(Call call) throws ApiError;
}
