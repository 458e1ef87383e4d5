/*
 * Opens one dictionary entry. A background task builds the Detail, its HTML and its picture list,
 * records the visit, and then hands everything to the UI thread to show. The WebView shows the
 * definition, and the gallery row gets one square ImageView per picture, loaded through Glide.
 */
package com.sylerel.medical.app.ui.detailscreen

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.sylerel.medical.app.R
import com.sylerel.medical.app.data.contract.ProviderContract
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.EncryptedFileContainer
import com.sylerel.medical.app.data.models.RepoImages
import com.sylerel.medical.app.utils.ExecutorProvider

/**
 * One entry, by "item_id" or by "url" (an entry's name): its definition as HTML and its pictures.
 * A definition's link "entry:Name" opens that entry here; other links open outside.
 */
class DetailActivity : Activity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        webView = findViewById(R.id.definition)
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("the form that every API level calls")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // For example, entry:Heart%20attack opens this screen with the url extra "Heart
                // attack"; a link with any other scheme goes to whatever app can view it.
                startActivity(
                    if (url.startsWith(ENTRY_LINK))
                        Intent(this@DetailActivity, DetailActivity::class.java)
                            .putExtra("url", Uri.decode(url.substring(ENTRY_LINK.length)))
                    else Intent(Intent.ACTION_VIEW, Uri.parse(url))
                )
                // Returning true stops the WebView from loading the link itself.
                return true
            }
        }
        // Missing extras become an empty bundle, so Detail always gets a bundle.
        val arguments = intent.extras ?: Bundle()
        ExecutorProvider.getExecutor().execute {
            val detail = Detail(this, arguments)
            val html = detail.getHTML(this)
            // The small picture comes first, then the repository's pictures; distinct drops the
            // small one if the repository lists the same url.
            val images = (listOfNotNull(detail.getImageUrl(this)) +
                    RepoImages.getImagesInfo4Item(this, detail.id).map { it.url }).distinct()
            // Only a found entry, with an id above 0, is recorded in the history.
            if (detail.id > 0) {
                contentResolver.insert(ProviderContract.HistoryContract.historyUri,
                    ContentValues().apply { put("itemId", detail.id) })
            }
            // Views may change only on the UI thread, so the results are posted back to it.
            runOnUiThread { show(detail, html, images) }
        }
    }

    private fun show(detail: Detail, html: String, images: List<String>) {
        title = detail.name
        if (detail.error.isEmpty()) {
            // The asset base lets relative links in the page, such as the style sheet, resolve
            // from the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
        } else {
            // An error is shown as plain text with no base URL.
            webView.loadDataWithBaseURL(null, detail.error, "text/plain", "UTF-8", null)
        }
        val gallery = findViewById<LinearLayout>(R.id.images)
        val size = resources.getDimensionPixelSize(R.dimen.detail_image_size)
        for (url in images) {
            val image = ImageView(this)
            gallery.addView(image, LinearLayout.LayoutParams(size, size))
            // Encrypted asset urls are wrapped in EncryptedFileContainer so the loader registered
            // in MyApplication opens them; other urls load as plain strings.
            val model: Any = if (EncryptedFileContainer.isEncryptedFile(url)) EncryptedFileContainer(url) else url
            Glide.with(applicationContext).load(model).into(image)
        }
    }

    companion object {
        const val ENTRY_LINK = "entry:"
    }
}
