package app.callback;

public interface Callback {

        void onComplete();

        /**
         * Failure is reported as a message string rather than an exception.
         */
        void onError(String message);
}
