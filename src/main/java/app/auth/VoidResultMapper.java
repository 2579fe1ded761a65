/*
 * Maps any result to null, for tasks that only report success or failure.
 */
package app.auth;

import com.google.android.gms.common.api.Result;

final class VoidResultMapper<R extends Result> implements ResultUtils.ResultMapper<R, Void> {

    @Override
    public Void map(R result) {
        return null;
    }
}
