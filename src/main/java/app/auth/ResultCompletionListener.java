/*
 * Completes a task when its pending result finishes: with the mapped result on success, or with
 * an ApiException for the failed status.
 */
package app.auth;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

final class ResultCompletionListener<R extends Result, T> implements PendingResult.StatusListener {

    private final PendingResult<R> result;
    private final TaskCompletionSource<T> source;
    private final ResultUtils.ResultMapper<R, T> mapper;

    ResultCompletionListener(PendingResult<R> result, TaskCompletionSource<T> source, ResultUtils.ResultMapper<R, T> mapper, SharedToken token) {
        this.result = result;
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void onComplete(Status status) {
        if (status.isSuccess()) {
            // The status says the result is there, so this does not wait.
            source.setResult(mapper.map(result.await(0, TimeUnit.MILLISECONDS)));
        } else {
            source.setException(ApiExceptionUtil.fromStatus(status));
        }
    }
}
