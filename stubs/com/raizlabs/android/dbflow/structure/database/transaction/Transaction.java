// Stand-in for DBFlow 4's Transaction (DBFlow is not served here): runs an ITransaction inside one
// SQLite transaction on the database's background queue, then calls success or error on the main
// thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

public final class Transaction {

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    private final ITransaction transaction;
    private final DatabaseDefinition databaseDefinition;
    private final Success success;
    private final Error error;

    private Transaction(Builder builder) {
        transaction = builder.transaction;
        databaseDefinition = builder.databaseDefinition;
        success = builder.success;
        error = builder.error;
    }

    /** Queues the transaction; it runs after the ones queued before it. */
    public void execute() {
        databaseDefinition.queue(this::executeSync);
    }

    public void executeSync() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        try {
            databaseDefinition.executeTransaction(transaction);
            if (success != null) {
                mainThread.post(() -> success.onSuccess(this));
            }
        } catch (final Throwable throwable) {
            if (error == null) {
                throw new RuntimeException(throwable);
            }
            mainThread.post(() -> error.onError(this, throwable));
        }
    }

    /**
     * This builder only sets success and error, while DBFlow's builder can also set a name,
     * whether to run inside a transaction and whether callbacks stay on the executing thread.
     */
    public static final class Builder {

        private final ITransaction transaction;
        private final DatabaseDefinition databaseDefinition;
        private Success success;
        private Error error;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            this.transaction = transaction;
            this.databaseDefinition = databaseDefinition;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Builder error(Error error) {
            this.error = error;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
