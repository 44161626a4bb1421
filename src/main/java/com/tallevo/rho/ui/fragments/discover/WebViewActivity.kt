package com.tallevo.rho.ui.fragments.discover

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tallevo.rho.R
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows the news article whose address comes in the "url" extra.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
