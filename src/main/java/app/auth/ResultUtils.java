/*
 * Turns a pending API result into a DriveTask. transform registers a ResultCompletionListener that
 * holds the result, a new TaskSource, the mapper and the one shared DefaultSharedToken, and
 * returns the source's task at once. toVoidResult is transform with a VoidResultMapper.
 */
package app.auth;

import results.ApiResult;
import results.PendingApiResult;
import tasks.DriveTask;
import tasks.TaskSource;

public class ResultUtils {

    private static final SharedToken sharedToken = new DefaultSharedToken();

    public static <R extends ApiResult, T> DriveTask<T> transform(PendingApiResult<R> result, ResultMapper<R, T> toResult) {
        SharedToken sharedToken = ResultUtils.sharedToken;
        TaskSource<T> local = new TaskSource<>();
        result.addListener(new ResultCompletionListener(result, local, toResult, sharedToken));
        return local.getTask();
    }

    public static <R extends ApiResult> DriveTask<Void> toVoidResult(PendingApiResult<R> result) {
        return transform(result, new VoidResultMapper());
    }

    public interface ResultMapper<R extends ApiResult, T> {

        T map(R result);
    }
}
