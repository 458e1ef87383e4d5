/*
 * Runs the start-up work on a background thread, showing progress in a status line: unpack the
 * database, set up full text, check integrity, open the database and load the ads option. Only
 * after that does it build the word list. The list reads its cursors from the content provider,
 * and the menu, the search field and the letter bar each swap in a new cursor or scroll the list.
 */
package com.sylerel.medical.app.ui.mainscreen

import android.app.Activity
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylerel.medical.app.R
import com.sylerel.medical.app.data.contract.ProviderContract
import com.sylerel.medical.app.data.db.DatabaseHelper
import com.sylerel.medical.app.data.unzip.UnzipProgressListener
import com.sylerel.medical.app.ui.mainscreen.widgets.CursorBinderAdapter
import com.sylerel.medical.app.utils.ExecutorProvider
import com.sylerel.medical.app.utils.ads.AdsManager
import com.sylerel.medical.app.utils.display.DensityUtils

/**
 * The launcher screen: unpacks the dictionary on first start, then lists its words, with a search
 * field, a letter bar and a menu for the favourites and the history.
 */
class MainActivity : Activity() {
    private lateinit var status: TextView
    private lateinit var list: RecyclerView
    /**
     * The adapter stays null until the database is ready, and show() does nothing before then.
     */
    private var adapter: CursorBinderAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        status = findViewById(R.id.status)
        list = findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        // Adds DensityUtils.fourDpInPixels of space under every row.
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.bottom = DensityUtils.fourDpInPixels
            }
        })
        val helper = DatabaseHelper.getInstance(this)
        // Progress arrives on the worker thread, so each report is posted to the UI thread before
        // it touches the status view.
        val progress = UnzipProgressListener { step, percent ->
            runOnUiThread { status.text = getString(R.string.progress, step, percent) }
        }
        ExecutorProvider.getExecutor().execute {
            // The database is unpacked before full text is set up and checked. It is opened only
            // when checkIntegrity passes; a failed check leaves the damage message in the status
            // line instead of a list.
            helper.unpackDatabase(progress)
            helper.initFts(progress)
            val intact = helper.checkIntegrity()
            if (intact) {
                helper.openDatabase()
            }
            AdsManager.loadAdsOption(this)
            runOnUiThread { if (intact) showWords() else status.setText(R.string.database_damaged) }
        }
    }

    private fun showWords() {
        status.visibility = View.GONE
        // The adapter is stored before the first show(), which returns early while the adapter is
        // null.
        val adapter = CursorBinderAdapter(this)
        this.adapter = adapter
        list.adapter = adapter
        show(ProviderContract.SearchContract.titlesUri)
        val letters = findViewById<LinearLayout>(R.id.letters)
        // There is one button per section of the current language; a tap scrolls the list so that
        // the section's first row sits at the top.
        adapter.sections.forEachIndexed { section, letter ->
            val button = TextView(this)
            button.text = letter.toString()
            button.setPadding(24, 8, 24, 8)
            button.setOnClickListener {
                (list.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(adapter.alphabetIndexer.getPositionForSection(section), 0)
            }
            letters.addView(button)
        }
        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Every edit runs a new query, with the whole field text as the only selection
            // argument.
            override fun afterTextChanged(s: Editable) {
                show(ProviderContract.SearchContract.searchUri, s.toString())
            }
        })
    }

    private fun show(uri: Uri, term: String? = null) {
        val adapter = adapter ?: return
        // A null cursor leaves the list as it is; a new cursor replaces and closes the previous
        // one.
        contentResolver.query(uri, null, null, term?.let { arrayOf(it) }, null)?.let { adapter.changeCursor(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_words -> show(ProviderContract.SearchContract.titlesUri)
            R.id.menu_favorites -> show(ProviderContract.SearchContract.favoritesUri)
            // Clears the history and leaves the list that is shown unchanged.
            R.id.menu_clear_history -> contentResolver.delete(ProviderContract.HistoryContract.historyUri, null, null)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
