package com.tallevo.rho.ui.Model

class UserProfile {

    /**
     * Turns a classification key into the label shown for an account, e.g. "joint_survivor"
     * gives "Joint Survivor" and "roth_ira" gives "Roth IRA". The keys are those of
     * Classification. An unknown key is returned as it is, and a null or blank one gives
     * "Account", so the result is never empty.
     */
    fun displayString(classification: String?): String {
        if (classification.isNullOrBlank()) {
            return "Account"
        }
        val known = Classification.values().firstOrNull {
            it.toString().equals(classification, ignoreCase = true)
        }
        return when (known) {
            Classification.Individual -> "Individual"
            Classification.JointSurvivor -> "Joint Survivor"
            Classification.Entity -> "Entity"
            Classification.TraditionalIRA -> "Traditional IRA"
            Classification.RothIRA -> "Roth IRA"
            Classification.RolloverIRA -> "Rollover IRA"
            Classification.SepIRA -> "SEP IRA"
            Classification.Joint -> "Joint"
            null -> classification
        }
    }

    companion object {
        val sharedInstance = UserProfile()
    }
}
