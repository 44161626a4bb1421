package com.tallevo.rho.fingerprint

/**
 * Results of BiometricManager.authenticate. Exactly one of the first five, or the prompt's own
 * results (failed, cancelled, successful, help, error), is reported per attempt.
 */
interface BiometricCallback {
    /** The device runs Android older than 9 (API 28), which has no BiometricPrompt. */
    fun onSdkVersionNotSupported()

    /** The device has no biometric hardware. */
    fun onBiometricAuthenticationNotSupported()

    /** The hardware exists but no biometric is enrolled, or it is unavailable right now. */
    fun onBiometricAuthenticationNotAvailable()

    /** The app does not hold USE_BIOMETRIC. */
    fun onBiometricAuthenticationPermissionNotGranted()

    /** The prompt could not be built or shown; error is the reason, if any. */
    fun onBiometricAuthenticationInternalError(error: String?)

    /** A biometric was read but not recognised; the prompt stays up. */
    fun onAuthenticationFailed()

    /** The user pressed the negative button or otherwise dismissed the prompt. */
    fun onAuthenticationCancelled()

    fun onAuthenticationSuccessful()

    fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?)

    fun onAuthenticationError(errorCode: Int, errString: CharSequence?)
}
