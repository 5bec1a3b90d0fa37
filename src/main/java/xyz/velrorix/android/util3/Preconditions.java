package xyz.velrorix.android.util3;

public class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not {@code null}.
     *
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
