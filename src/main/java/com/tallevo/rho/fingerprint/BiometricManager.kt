/*
 * Shows the platform BiometricPrompt behind a builder and a single callback interface.
 * authenticate runs availability checks first and reports the first one that fails on the calling
 * thread. When every check passes, displayBiometricPrompt builds the prompt from the stored texts
 * and maps the platform's results onto BiometricCallback. Those results arrive through the
 * context's main executor. Each call makes a new prompt and CancellationSignal, so calls share
 * only the texts.
 */
package com.tallevo.rho.fingerprint

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal

/**
 * Shows the system biometric prompt (android.hardware.biometrics.BiometricPrompt, API 28+) and
 * reports the outcome to a BiometricCallback. Made through BiometricBuilder.
 */
class BiometricManager private constructor(
    private val context: Context,
    private val title: String?,
    private val subtitle: String?,
    private val description: String?,
    private val negativeButtonText: String?
) {

    /**
     * Checks in order: Android version, biometric hardware, the USE_BIOMETRIC permission, then an
     * enrolled biometric (API 29+ only; on API 28 the prompt reports that itself as an error).
     * The first check that fails is reported and nothing is shown.
     */
    fun authenticate(biometricCallback: BiometricCallback) {
        // Returning here keeps the API 28 classes used below from being touched on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            biometricCallback.onSdkVersionNotSupported()
            return
        }
        val packageManager = context.packageManager
        // Any one of fingerprint, face or iris hardware counts as having biometric hardware.
        val hasHardware = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_FACE) ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS)
        if (!hasHardware) {
            biometricCallback.onBiometricAuthenticationNotSupported()
            return
        }
        // Context.checkSelfPermission reports whether the manifest grant of USE_BIOMETRIC is in
        // effect.
        if (context.checkSelfPermission(Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
            biometricCallback.onBiometricAuthenticationPermissionNotGranted()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val systemManager = context.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
            // canAuthenticate() without arguments is the only form on API 29.
            @Suppress("DEPRECATION")
            val status = systemManager?.canAuthenticate()
            // A null system service gives a null status, which is not BIOMETRIC_SUCCESS, so a
            // missing service is also reported as not available.
            if (status != android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS) {
                biometricCallback.onBiometricAuthenticationNotAvailable()
                return
            }
        }
        // Any exception from building or showing the prompt becomes an internal error instead of
        // escaping authenticate.
        try {
            displayBiometricPrompt(biometricCallback)
        } catch (e: Exception) {
            // BiometricPrompt.Builder refuses an empty title or negative button text.
            biometricCallback.onBiometricAuthenticationInternalError(e.message)
        }
    }

    private fun displayBiometricPrompt(biometricCallback: BiometricCallback) {
        // The main executor delivers both the negative-button click and the authentication results
        // on the main thread.
        val executor = context.mainExecutor
        // A null title becomes "", which build refuses, so a missing title ends in the catch block
        // of authenticate.
        val builder = BiometricPrompt.Builder(context).setTitle(title ?: "")
        subtitle?.let { builder.setSubtitle(it) }
        description?.let { builder.setDescription(it) }
        // A tap on the negative button reaches the callback as a cancel.
        builder.setNegativeButton(negativeButtonText ?: "", executor) { _, _ ->
            biometricCallback.onAuthenticationCancelled()
        }
        val prompt = builder.build()

        prompt.authenticate(CancellationSignal(), executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                // The platform's error codes are folded into the callback's own cases. Both cancel
                // codes report a cancel. Missing hardware reuses the not-supported check. An
                // unavailable sensor or no enrolled biometric reuses the not-available check,
                // which is how API 28 reports enrolment. Any other code is passed on with its
                // text.
                when (errorCode) {
                    BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED,
                    BiometricPrompt.BIOMETRIC_ERROR_CANCELED -> biometricCallback.onAuthenticationCancelled()
                    BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT -> biometricCallback.onBiometricAuthenticationNotSupported()
                    BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE,
                    BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS -> biometricCallback.onBiometricAuthenticationNotAvailable()
                    else -> biometricCallback.onAuthenticationError(errorCode, errString)
                }
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                // Help messages are passed on unchanged; the prompt stays up.
                biometricCallback.onAuthenticationHelp(helpCode, helpString)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                // The result object is not read, so the caller learns only that authentication
                // succeeded.
                biometricCallback.onAuthenticationSuccessful()
            }

            override fun onAuthenticationFailed() {
                // A failed read leaves the prompt up for another try, so this can be reported
                // several times before a success or an error.
                biometricCallback.onAuthenticationFailed()
            }
        })
    }

    /**
     * Collects the prompt's texts. Title and negative button text are required by the system
     * prompt; subtitle and description may be left out.
     */
    class BiometricBuilder(private val context: Context) {
        /**
         * Every text starts null. Setting one again replaces the earlier value, and build copies
         * whatever is set at that moment.
         */
        private var title: String? = null
        private var subtitle: String? = null
        private var description: String? = null
        private var negativeButtonText: String? = null

        fun setTitle(title: String): BiometricBuilder {
            this.title = title
            return this
        }

        fun setSubtitle(subtitle: String): BiometricBuilder {
            this.subtitle = subtitle
            return this
        }

        fun setDescription(description: String): BiometricBuilder {
            this.description = description
            return this
        }

        fun setNegativeButtonText(negativeButtonText: String): BiometricBuilder {
            this.negativeButtonText = negativeButtonText
            return this
        }

        fun build(): BiometricManager {
            // Nothing is checked here; a missing title or button text shows up only when
            // authenticate tries to build the prompt.
            return BiometricManager(context, title, subtitle, description, negativeButtonText)
        }
    }
}
