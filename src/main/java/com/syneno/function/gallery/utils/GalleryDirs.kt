/*
 * Runs the vault's file moves and their bookkeeping. encrypt turns a file into a hidden file in
 * dir plus a plain copy, download and PrivateDirs.load rebuild plain copies from hidden files, and
 * recover writes a hidden file back to its original path. Item records are keyed by hidden file
 * name and name their album; album names and creation times sit in a second preferences file, and
 * albums() joins the two. All file work shares one worker thread, so queued moves run in call
 * order.
 */
package com.syneno.function.gallery.utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.android.absbase.AppContext
import com.syneno.bean.DownloadResult
import com.syneno.bean.LocalThumbnailBean
import com.syneno.bean.ThumbnailBean
import com.syneno.bean.ThumbnailFolder
import com.syneno.utils.FileNameUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * The vault's storage. Hidden files lie flat in dir(), each named by FileNameUtils after its
 * original file; each has a record (SharedPrefsHelper) under the same name with its original path,
 * album, type, time and Uri. Plain copies live in thumbnailDir until reset(). Records are read and
 * written on the calling thread, file work on one worker thread; callbacks come on the main thread.
 */
class GalleryDirs {
    private val context: Context get() = AppContext.getContext()
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * A new main-looper Handler is made on each use; every result is posted through it, so
     * listeners run on the main thread.
     */
    private val main get() = Handler(Looper.getMainLooper())

    /**
     * Both folder getters create their folder on every access, so callers get an existing
     * directory even after it has been removed.
     */
    val dir: File get() = mkdirs(File(context.filesDir, "vault"))

    val thumbnailDir: File get() = mkdirs(File(context.cacheDir, "vault_plain"))

    // album name -> creation time
    private val albumPrefs get() = context.getSharedPreferences("vault_albums", Context.MODE_PRIVATE)

    /**
     * Reverses toThumbnail's field mapping: title, height and timestamp become originalPath, type
     * and time.
     */
    fun toLocalThumbnail(bean: ThumbnailBean) = LocalThumbnailBean().apply {
        originalPath = bean.title
        type = bean.height
        time = bean.timestamp
        uri = bean.uri?.toString()
    }

    /**
     * Moves the file at result.path into the vault: the hidden file is written, the file itself
     * becomes the plain copy, and the record (written before) gets result's album. onSuccess gets
     * the plain copy.
     */
    fun encrypt(result: DownloadResult, listener: ItemListener?) {
        listener?.onStart()
        val name = FileNameUtils.toFileName(result.path)
        // The album is set on the calling thread before the worker starts, and only when a record
        // already exists under this name.
        SharedPrefsHelper.getObject(context, name)?.let {
            it.album = result.albumPath
            SharedPrefsHelper.putObject(context, name, it)
        }
        val hidden = File(dir, name)
        val plain = File(thumbnailDir, name)
        worker.execute {
            try {
                val source = File(result.path)
                transform(source, hidden)
                // renameTo fails when source and target are on different file systems; the copy
                // and delete then do the move.
                if (!source.renameTo(plain)) {
                    source.copyTo(plain, true)
                    source.delete()
                }
                val moved = DownloadResult(plain.length(), result.time, plain.path, result.albumPath)
                main.post { listener?.onSuccess(moved) }
            } catch (e: IOException) {
                // When transform fails, it has already deleted its partial output before this
                // runs.
                main.post { listener?.onFailure(result.path, result) }
            }
        }
    }

    /**
     * Restores the plain copy of the hidden file at path when it is missing.
     */
    fun download(path: String, callback: LoadCallback?) {
        callback?.onStart()
        val hidden = File(path)
        val plain = File(thumbnailDir, hidden.name)
        // path names a hidden file; the album is looked up on the calling thread and carried into
        // the result.
        val album = SharedPrefsHelper.getObject(context, hidden.name)?.album
        worker.execute {
            try {
                // An existing plain copy is reused as it is, so repeated calls cost only the
                // lookup.
                if (!plain.exists()) {
                    transform(hidden, plain)
                }
                val result = DownloadResult(plain.length(), plain.lastModified(), plain.path, album)
                main.post { callback?.onSuccess(result) }
            } catch (e: IOException) {
                main.post { callback?.onFailure(e.toString()) }
            }
        }
    }

    /**
     * The albums, oldest first, each with its items newest first.
     */
    fun albums(): List<ThumbnailFolder> {
        val records = SharedPrefsHelper.getAll(context)
        // createAlbum stores times as Long, so this sort gives oldest first: for {A: 200, B: 100},
        // B comes before A. Albums without items still appear, with no cover, and records whose
        // album is missing from the album file are left out.
        return albumPrefs.all.entries.sortedBy { it.value as Long }.map { album ->
            val items = ArrayList(records.filter { it.value.album == album.key }
                    .map { toThumbnail(it.key, it.value) }
                    .sortedByDescending { it.timestamp })
            ThumbnailFolder().apply {
                path = album.key
                setName(album.key)
                setItems(items)
                count = items.size
                cover = items.firstOrNull()
            }
        }
    }

    fun hasAlbum(name: String): Boolean = albumPrefs.contains(name)

    fun createAlbum(name: String) {
        albumPrefs.edit().putLong(name, System.currentTimeMillis()).commit()
    }

    /**
     * The album keeps its place; its items follow the new name.
     */
    fun renameAlbum(from: String, to: String) {
        // A missing source album gets the current time, so it moves to the end of albums(); the
        // put and the remove go in one commit.
        albumPrefs.edit().putLong(to, albumPrefs.getLong(from, System.currentTimeMillis())).remove(from).commit()
        SharedPrefsHelper.getAll(context).filter { it.value.album == from }.forEach {
            it.value.album = to
            SharedPrefsHelper.putObject(context, it.key, it.value)
        }
    }

    fun deleteAlbum(name: String) {
        // Each matching item loses its hidden file, plain copy and record before the album entry
        // is removed.
        SharedPrefsHelper.getAll(context).filter { it.value.album == name }.keys.forEach { deleteItem(it) }
        albumPrefs.edit().remove(name).commit()
    }

    /**
     * Removes each item's hidden file, plain copy and record.
     */
    fun delete(items: List<ThumbnailBean>) {
        items.forEach { deleteItem(FileNameUtils.toFileName(it.path)) }
    }

    private fun deleteItem(name: String) {
        File(dir, name).delete()
        File(thumbnailDir, name).delete()
        SharedPrefsHelper.putObject(context, name, null)
    }

    private fun toThumbnail(name: String, record: LocalThumbnailBean) = ThumbnailBean().apply {
        // Any non-zero orientation makes ThumbnailLoader.toBitmapBean use the item's original path
        // instead of path.
        orientation = 1
        path = File(thumbnailDir, name).path
        // the plain copy, which the viewer shares and edits
        tempPath = path
        title = record.originalPath
        height = record.type
        timestamp = record.time
        // When no Uri was stored, a file Uri is built from the original path.
        uri = Uri.parse(record.uri ?: Uri.fromFile(File(record.originalPath)).toString())
    }

    private fun recoverFile(result: DownloadResult, callback: GalleryCallback) {
        callback.onStart()
        val hidden = File(result.path)
        val record = SharedPrefsHelper.getObject(context, hidden.name)
        val plain = File(thumbnailDir, hidden.name)
        worker.execute {
            try {
                // A missing record ends the move through the same error path as a failed read.
                val target = File(record?.originalPath ?: throw IOException("no record: ${hidden.name}"))
                target.parentFile?.mkdirs()
                transform(hidden, target)
                // Both vault copies are deleted only after transform has returned, since a failed
                // transform throws past these lines.
                hidden.delete()
                plain.delete()
                main.post { callback.onFinish() }
            } catch (e: IOException) {
                main.post { callback.onError(e.toString()) }
            }
        }
    }

    private fun loadPrivate(path: String, callback: LoadCallback?) {
        callback?.onStart()
        val target = File(path)
        // Play copies are named by the md5 of the original path, so the record is found by hashing
        // each original path and comparing it with the target's name.
        val name = SharedPrefsHelper.getAll(context).entries
                .firstOrNull { FileNameUtils.md5(it.value.originalPath) == target.name }?.key
        val hidden = File(dir, name ?: "")
        worker.execute {
            try {
                if (!target.exists()) {
                    transform(hidden, target)
                }
                val result = DownloadResult(target.length(), target.lastModified(), target.path, null)
                main.post { callback?.onSuccess(result) }
            } catch (e: IOException) {
                main.post { callback?.onFailure(e.toString()) }
            }
        }
    }

    // The vault's reversible byte transform: each byte XOR 0x5A, so the same call restores.
    private fun transform(from: File, to: File) {
        try {
            // Streams in 8 KB blocks, so one buffer serves a file of any size; only the first
            // count bytes of each block are transformed and written.
            from.inputStream().use { input ->
                to.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var count = input.read(buffer)
                    while (count != -1) {
                        for (i in 0 until count) {
                            buffer[i] = (buffer[i].toInt() xor 0x5A).toByte()
                        }
                        output.write(buffer, 0, count)
                        count = input.read(buffer)
                    }
                }
            }
        } catch (e: IOException) {
            // The output is deleted on any I/O failure, and the error then goes to the caller's
            // catch, which reports it on the main thread.
            to.delete()
            throw e
        }
    }

    private fun mkdirs(file: File): File {
        file.mkdirs()
        return file
    }

    companion object {
        @JvmField
        val INSTANCE = GalleryDirs()

        /**
         * Drops the plain copies; they are restored from the hidden files when needed.
         */
        fun reset() {
            // Only plain copies are removed; dir and the records are untouched. listFiles gives
            // null when a folder can't be listed, and the loop is then skipped.
            INSTANCE.thumbnailDir.listFiles()?.forEach { it.delete() }
            PrivateDirs.path().listFiles()?.forEach { it.delete() }
        }

        fun dir(): File = INSTANCE.dir

        fun dirPath(): String = INSTANCE.thumbnailDir.path

        /**
         * Moves the hidden file at result.path back to its original path.
         */
        fun recover(result: DownloadResult, callback: GalleryCallback) = INSTANCE.recoverFile(result, callback)
    }

    /**
     * Plain copies for playback, each named by the md5 of its original path.
     */
    object PrivateDirs {
        fun path(): File = INSTANCE.mkdirs(File(AppContext.getContext().cacheDir, "vault_play"))

        fun load(path: String, callback: LoadCallback?) = INSTANCE.loadPrivate(path, callback)
    }
}
