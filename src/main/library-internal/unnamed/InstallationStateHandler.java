/*
 * Completes a pending installation-token request from registration state updates. onError forwards
 * the exception to the CompletionSource. onStateChanged turns a registered entry with a fresh,
 * non-null token into an InstallationToken result. The boolean each returns reports whether the
 * update was handled.
 */
package unnamed;

import com.google.firebase.installations.local.PersistedInstallation$RegistrationStatus;

public final class InstallationStateHandler implements InstallationListener {
    public final InstallationUtils store;
    public final CompletionSource listener;

    public InstallationStateHandler(InstallationUtils store, CompletionSource listener) {
        this.store = store;
        this.listener = listener;
    }

    @Override
    public final boolean onError(Exception e) {
        // Always reports the error as handled, even when trySetError finds the task already
        // finished.
        listener.trySetError(e);
        return true;
    }

    @Override
    public final boolean onStateChanged(InstallationEntry entry) {
        // An unregistered entry, or one whose token the store judges stale, is ignored and yields
        // false.
        if (entry.status == PersistedInstallation$RegistrationStatus.REGISTERED && !store.isTokenStale(entry)) {
            String token = entry.token;
            if (token != null) {
                long tokenLifetime = entry.tokenLifetime;
                long tokenCreatedAt = entry.tokenCreatedAt;
                InstallationToken result = new InstallationToken(token, tokenLifetime, tokenCreatedAt);
                listener.task.trySetResult(result);
                return true;
            }
            // A registered, fresh entry with a null token goes to Failures.nullPointer instead of
            // producing a result.
            Failures.nullPointer("Null token");
        }
        return false;
    }
}
