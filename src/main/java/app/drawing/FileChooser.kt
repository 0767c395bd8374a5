/*
 * A folder browser in a dialog. show refreshes the listing, wraps entries in a ListView and opens
 * the dialog. A tapped row goes to open, which either moves currentPath into a folder and
 * refreshes, or closes the dialog and passes the file's path to onFileSelectedListener. refresh
 * rebuilds entries, the list EntryAdapter was built on, so adapter rows and entries always match
 * by position. Set fileFilter, the icons and the listener before calling show.
 */
package app.drawing

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.io.FileFilter

/**
 * A dialog that lists one folder at a time: ".." goes up, a folder goes into it, and a file is
 * handed to the listener by its path.
 */
object FileChooser {

    class ChooserDialog(private val activity: Activity) {

        interface OnFileSelectedListener {
            fun onFileSelected(s: String?)
        }

        /**
         * Starts at the external storage root.
         */
        var currentPath: String = Environment.getExternalStorageDirectory().path
        var fileIcon: Drawable? = null
        var folderIcon: Drawable? = null
        var fileFilter: FileFilter? = null
        var onFileSelectedListener: OnFileSelectedListener? = null

        private val entries = ArrayList<File>()
        /**
         * Tells the adapter that row 0 is the parent folder, shown as "..".
         */
        private var hasParent = false
        private val adapter = EntryAdapter()
        private var dialog: AlertDialog? = null

        /**
         * Reads the current folder again: ".." first when there is a parent, then the folders,
         * then the files, each by name.
         */
        fun refresh() {
            val dir = File(currentPath)
            // absoluteFile lets a relative path find its parent. At the filesystem root parentFile
            // is null, and no ".." row appears.
            val parent = dir.absoluteFile.parentFile
            entries.clear()
            hasParent = parent != null
            if (parent != null) entries.add(parent)
            // listFiles gives null for a missing or unreadable folder, which then lists nothing; a
            // null filter lists every entry.
            val files = dir.listFiles(fileFilter) ?: emptyArray()
            // false sorts before true, so folders come first; names compare in lower case, so
            // "B.txt" follows "a.txt".
            entries.addAll(files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() })))
            adapter.notifyDataSetChanged()
            // dialog is still null during the first refresh inside show, so the builder sets that
            // title instead.
            dialog?.setTitle(currentPath)
        }

        fun show() {
            refresh()
            val list = ListView(activity)
            list.adapter = adapter
            // Positions index entries directly, since the adapter draws that same list.
            list.setOnItemClickListener { _, _, position, _ -> open(entries[position]) }
            dialog = AlertDialog.Builder(activity)
                .setTitle(currentPath)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        private fun open(file: File) {
            if (file.isDirectory) {
                currentPath = file.path
                refresh()
            } else {
                // The dialog closes before the listener runs.
                dialog?.dismiss()
                onFileSelectedListener?.onFileSelected(file.path)
            }
        }

        private inner class EntryAdapter : ArrayAdapter<File>(activity, android.R.layout.simple_list_item_1, entries) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                val file = entries[position]
                view.text = if (hasParent && position == 0) ".." else file.name
                view.setCompoundDrawablesWithIntrinsicBounds(if (file.isDirectory) folderIcon else fileIcon, null, null, null)
                return view
            }
        }
    }

    /**
     * Lets every folder through, and the files whose whole name matches [regex].
     */
    class RegexFilter(dialog: ChooserDialog, regex: String) : FileFilter {
        /**
         * Compiled once per filter; an invalid pattern throws here, when the filter is built.
         */
        private val pattern = Regex(regex)

        override fun accept(file: File): Boolean {
            return file.isDirectory || pattern.matches(file.name)
        }
    }
}
