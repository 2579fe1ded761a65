/*
 * Turns a pending API result into a Task. transform registers a ResultCompletionListener that
 * holds the result, a new TaskCompletionSource, the mapper and the one shared DefaultSharedToken,
 * and returns the source's task at once. toVoidResult is transform with a VoidResultMapper.
 */
package app.auth;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ResultUtils {

    private static final SharedToken sharedToken = new DefaultSharedToken();

    public static <R extends Result, T> Task<T> transform(PendingResult<R> result, ResultMapper<R, T> mapper) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        result.addStatusListener(new ResultCompletionListener(result, source, mapper, sharedToken));
        return source.getTask();
    }

    public static <R extends Result> Task<Void> toVoidResult(PendingResult<R> result) {
        return transform(result, new VoidResultMapper());
    }

    public interface ResultMapper<R extends Result, T> {

        T map(R result);
    }
}
