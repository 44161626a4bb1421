/*
 * Collects a four-part PIN from four text fields, stores it and moves on to the main screen. Text
 * watchers chain the fields: typing into one moves focus to the next, and the last one sends a
 * Done editor action instead. The sign-in button checks that every field is non-empty, joins them
 * in order into one string, saves it under the "pin" preference name through Common and starts
 * Main3Activity; otherwise it shows a dialog asking for a valid PIN.
 */
package com.tallevo.rho

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.tallevo.rho.ui.Main3Activity
import com.tallevo.rho.utilities.Common
import kotlinx.android.synthetic.main.activity_create_pin.*

class CreatePinActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_pin)

        edtPin1.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any non-empty text moves focus on, so replacing a character in this field also
                // jumps forward; clearing the field leaves focus here.
                if (s.length > 0) edtPin2.requestFocus()
            }
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        edtPin2.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 0) edtPin3.requestFocus()
            }
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        edtPin3.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 0) edtPin4.requestFocus()
            }
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        edtPin4.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The last field has no next field, so it triggers IME_ACTION_DONE on itself
                // rather than moving focus.
                if (s.length > 0) edtPin4.onEditorAction(EditorInfo.IME_ACTION_DONE)
            }
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        btnSignIn.setOnClickListener( object : View.OnClickListener {
            override fun onClick(view: View?) {
                // All four fields must be non-empty; their contents are not otherwise checked
                // before saving.
                if (edtPin1.text.toString() != "" && edtPin2.text.toString() != "" && edtPin3.text.toString() != "" && edtPin4.text.toString() != "") {
                    // Fields holding "1", "2", "3" and "4" are joined in that order into the PIN
                    // "1234".
                    var pin = edtPin1.text.toString() + edtPin2.text.toString() + edtPin3.text.toString() + edtPin4.text.toString()
                    Common.sharedInsance.saveStringPreference(pin, this@CreatePinActivity, "pin")
                    startActivity(Intent(this@CreatePinActivity, Main3Activity::class.java))
                } else {
                    Common.sharedInsance.showDialog(this@CreatePinActivity, "Please enter a valid 4-digit PIN")
                }
            }
        })
    }
}
