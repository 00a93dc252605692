/*
 * Runs a media picker screen driven by the shared SelectionSpec. onInit validates the spec,
 * restores the selection and starts album loading; onPageReady builds the title dropdown, and
 * onAlbumsLoaded then shows the chosen album in an AlbumMediaFragment. Fragment callbacks report
 * selection changes, open the preview screen or ask for the camera. A result is returned from the
 * sure button, from a preview that applies its selection, or from a finished capture. Each result
 * carries three parallel lists: SelectedItem objects, content Uris and file paths.
 */
package com.qihoo.mall.mnemosyne.ui

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.mnemosyne.MimeType
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.model.AlbumCollection
import com.qihoo.mall.mnemosyne.model.SelectedItemCollection
import com.qihoo.mall.mnemosyne.entity.Album
import com.qihoo.mall.mnemosyne.entity.Item
import com.qihoo.mall.mnemosyne.entity.SelectedItem
import com.qihoo.mall.mnemosyne.entity.SelectionSpec
import com.qihoo.mall.mnemosyne.ui.adapter.AlbumsAdapter
import com.qihoo.mall.mnemosyne.ui.adapter.SelectionCallbacks
import com.qihoo.mall.mnemosyne.ui.widget.AlbumDropdown
import com.qihoo.mall.mnemosyne.util.MediaCapture
import com.qihoo.mall.mnemosyne.internal.utils.MediaPathUtils

/**
 * Serves as the dropdown listener, the album-loading callback and the fragment's selection,
 * preview, confirm and camera callback target, so all these flows meet in this activity.
 */
class SelectorActivity : CommonActivity(),
    View.OnClickListener, AdapterView.OnItemSelectedListener,
    AlbumCollection.AlbumCollectionCallbacks, SelectionCallbacks.Selection,
    SelectionCallbacks.Preview,
    SelectionCallbacks.Sure, AlbumMediaFragment.Callbacks {

    companion object {
        /**
         * Result extra keys; every path that sets RESULT_OK fills all three lists.
         */
        const val EXTRA_RESULT_SELECTED = "extra_result_selected"
        const val EXTRA_RESULT_SELECTION = "extra_result_selection"
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"
        const val EXTRA_RESULT_APPLY = "extra_result_apply"
        /**
         * These request codes route onActivityResult; any other code is ignored there.
         */
        private const val REQUEST_CODE_PREVIEW = 23
        private const val REQUEST_CODE_CAPTURE = 24

        /**
         * Used as the permission request code, and checked again inside the permission callback
         * before capturing.
         */
        const val REQUEST_CODE_IMAGES = 10001
    }

    private lateinit var titleView: TextView
    private lateinit var albumsSpinner: AlbumDropdown
    private lateinit var albumsAdapter: AlbumsAdapter
    private val albumCollection: AlbumCollection = AlbumCollection()
    /**
     * Built at field initialisation with this activity, before onInit runs, so it exists when
     * state is restored.
     */
    private val selectedCollection: SelectedItemCollection = SelectedItemCollection(this)
    private lateinit var spec: SelectionSpec
    /**
     * Stays null unless spec.captureEnabled, so every later use goes through a safe call.
     */
    private var mediaCapture: MediaCapture? = null


    override fun getLayoutResId() = R.layout.mnemosyne_selector_activity

    override fun onInit(savedInstanceState: Bundle?) {
        setTheme(R.style.mnemosyne_common)

        spec = SelectionSpec.getInstance()
        // A non-selectable spec cancels at once; the return skips capture, selection and album
        // setup.
        if (!spec.selectable) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        if (spec.hasFixedOrientation()) {
            requestedOrientation = spec.orientation
        }

        if (spec.captureEnabled) {
            mediaCapture =
                MediaCapture(this)
            // Enabling capture without a captureStrategy throws here and stops the activity during
            // onInit.
            spec.captureStrategy?.let {
                mediaCapture?.setCaptureStrategy(it)
            } ?: throw RuntimeException("Don't forget to set CaptureStrategy.")
        }

        // Saved state is restored first, then the spec's default selection is applied on top of
        // it.
        selectedCollection.restore(savedInstanceState)
        selectedCollection.setDefaultSelection(spec.defaultSelection)

        // The first onCreate registers this activity for callbacks, the second restores the saved
        // album position, and only then does load start; results arrive in onAlbumsLoaded.
        albumCollection.onCreate(this, this)
        albumCollection.onCreate(savedInstanceState)
        albumCollection.load()
    }

    override fun createPresenter(): BasePresenter<*, *>? = null

    /**
     * albumsAdapter and albumsSpinner are lateinit and created only in setupActionBar, so
     * onAlbumsLoaded and onItemSelected depend on this having run before they use them.
     */
    override fun onPageReady() {
        super.onPageReady()
        finishLoadingData()
        setupActionBar()
    }

    private fun setupActionBar() {
        setActionBarIconRes(R.drawable.action_bar_back)
        titleView = findViewById(R.id.action_bar_title_text)
        val drawable =
            ContextCompat.getDrawable(this, R.drawable.arrow_down_black)
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        // compoundDrawablePadding is in raw pixels, not dp.
        titleView.compoundDrawablePadding = 4
        (findViewById(R.id.tvSure) as TextView).setOnClickListener(this)
        updateSureButton()
        // Starts with no cursor; onAlbumsLoaded swaps in the album cursor.
        albumsAdapter = AlbumsAdapter(this, null, false)
        albumsSpinner = AlbumDropdown(this)
        albumsSpinner.run {
            setOnItemSelectedListener(this@SelectorActivity)
            setSelectedView(titleView)
            setAnchorView(titleView)
            setAdapter(albumsAdapter as CursorAdapter)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled or failed child result is dropped and the picker stays open.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_PREVIEW -> {
                // Preview results must carry this bundle; a missing intent or bundle throws here.
                val resultBundle = data!!.getBundleExtra("extra_result_bundle")!!
                val selected =
                    resultBundle.getParcelableArrayList<SelectedItem>("state_selection")
                val collectionType =
                    resultBundle.getInt("state_collection_type", 0)

                // Without the apply flag, the preview's selection replaces the current one, the
                // grid reloads and the picker stays open. With it, the preview's selection becomes
                // the final result and the activity finishes.
                if (!data.getBooleanExtra(EXTRA_RESULT_APPLY, false)) {
                    selectedCollection.overwrite(selected, collectionType)
                    val fragment =
                        supportFragmentManager.findFragmentByTag(AlbumMediaFragment::class.java.simpleName)
                    if (fragment is AlbumMediaFragment) {
                        fragment.reload()
                    }
                    updateSureButton()
                    return
                } else {
                    val intent = Intent()
                    val uris = arrayListOf<Uri>().apply {
                        selected?.forEach {
                            add(it.uri())
                        }
                    }
                    // Each path is resolved from its Uri, so the paths list lines up index by
                    // index with the uris list.
                    val paths = arrayListOf<String>().apply {
                        selected?.forEach {
                            add(MediaPathUtils.getPath(this@SelectorActivity, it.uri()))
                        }
                    }
                    intent.putParcelableArrayListExtra(EXTRA_RESULT_SELECTED, selected)
                    intent.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris)
                    intent.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths)
                    setResult(Activity.RESULT_OK, intent)
                }
            }
            // The captured photo goes first, typed as JPEG, followed by the existing selection.
            // For example, two selected items plus one capture give three entries, with the
            // capture at index 0 of each list.
            REQUEST_CODE_CAPTURE -> {
                val captureUri = mediaCapture?.captureUri()
                val capturePath = mediaCapture?.capturePath()
                val selectedItems = arrayListOf<SelectedItem>()
                val selectedUris = arrayListOf<Uri>()
                if (captureUri != null) {
                    selectedItems.add(
                        SelectedItem(captureUri, MimeType.JPEG.toString())
                    )
                    selectedUris.add(captureUri)
                }
                val selectedPaths = arrayListOf<String>()
                if (capturePath != null) {
                    selectedPaths.add(capturePath)
                }
                selectedItems.addAll(selectedCollection.getSelectedItems())
                selectedUris.addAll(selectedCollection.getSelectedUris())
                selectedPaths.addAll(selectedCollection.getSelectedPaths())

                val intent = Intent().apply {
                    putParcelableArrayListExtra(EXTRA_RESULT_SELECTED, selectedItems)
                    putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedUris)
                    putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths)
                }
                setResult(Activity.RESULT_OK, intent)
                // Below API 21 the Uri grants given for the camera are revoked explicitly once the
                // result is built.
                if (Build.VERSION.SDK_INT < 21)
                    this.revokeUriPermission(
                        captureUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )

            }
            else -> return
        }
        // Only the apply branch and the capture branch reach this point; the other branches return
        // earlier.
        finish()
    }

    private fun updateSureButton() {
        val count = selectedCollection.count()
        // With nothing chosen, spec.allowEmptyResult decides if the button works. A single pick in
        // single-choice mode keeps the plain label. Otherwise the label shows count over maximum,
        // e.g. "3/9".
        if (count == 0) {
            (findViewById(R.id.tvSure) as TextView).isEnabled = spec.allowEmptyResult
            (findViewById(R.id.tvSure) as TextView).text =
                getString(R.string.mnemosyne_button_sure_default)
        } else if (count == 1 && spec.singleSelectionModeEnabled()) {
            (findViewById(R.id.tvSure) as TextView).text =
                getString(R.string.mnemosyne_button_sure_default)
            (findViewById(R.id.tvSure) as TextView).isEnabled = true
        } else {
            (findViewById(R.id.tvSure) as TextView).isEnabled = true
            (findViewById(R.id.tvSure) as TextView).text =
                getString(R.string.mnemosyne_button_sure, count.toString() + "/" + spec.maxSelectable.toString())
        }
    }

    /**
     * The cursor swap happens now, but the rest is posted to the main looper. That work moves the
     * cursor to the saved album position before Album.valueOf reads the row, then syncs the
     * dropdown and shows the album.
     */
    override fun onAlbumsLoaded(cursor: Cursor) {
        albumsAdapter.swapCursor(cursor)
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            cursor.moveToPosition(albumCollection.currentSelection())
            albumsSpinner.selectPosition(
                this@SelectorActivity,
                albumCollection.currentSelection()
            )
            val album = Album.valueOf(cursor)
            // The capture tile is added only to the all-media album and only when capture is
            // enabled; onItemSelected applies the same rule.
            if (album.isAll() && SelectionSpec.getInstance().captureEnabled) {
                album.addCaptureItem()
            }
            showAlbum(album)
            spec.run {
                // A valid initialPosition opens the preview on that default item. For example, 0
                // with two default items previews the first, while -1 or 2 skips the preview.
                if (initialPosition > -1 && initialPosition < defaultSelection.size) {
                    val intent =
                        Intent(this@SelectorActivity, PreviewActivity::class.java).apply {
                            putExtra("extra_album", album)
                            putExtra(
                                "extra_item",
                                defaultSelection[initialPosition]
                            )
                            putExtra(
                                "extra_default_bundle",
                                selectedCollection.toBundle()
                            )
                        }
                    startActivityForResult(intent, REQUEST_CODE_PREVIEW)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tvSure) {
            val intent = Intent()
            // The collection's lists are cast straight to ArrayList so they can be put as Intent
            // array-list extras.
            val selectedItems: ArrayList<SelectedItem> =
                selectedCollection.getSelectedItems() as ArrayList<SelectedItem>
            val selectedUris: ArrayList<Uri> =
                selectedCollection.getSelectedUris() as ArrayList<Uri>
            val selectedPaths = selectedCollection.getSelectedPaths() as ArrayList<String>
            intent.putParcelableArrayListExtra(EXTRA_RESULT_SELECTED, selectedItems)
            intent.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedUris)
            intent.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Storing the position lets onSaveInstanceState keep it, and onAlbumsLoaded reselects it
        // after recreation.
        albumCollection.setCurrentSelection(position)
        // The shared adapter cursor must be moved before Album.valueOf reads the current row.
        albumsAdapter.cursor.moveToPosition(position)
        val album = Album.valueOf(albumsAdapter.cursor)
        if (album.isAll() && SelectionSpec.getInstance().captureEnabled) {
            album.addCaptureItem()
        }
        showAlbum(album)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the selection and the album position, which onInit restores on recreation.
        selectedCollection.save(outState)
        albumCollection.onSaveInstanceState(outState)
    }

    /**
     * Hands the shared selection to callers of the selection callback, so they change the same
     * collection this activity reports.
     */
    override fun getSelectedCollection() = selectedCollection
    private fun showAlbum(album: Album) {
        // The empty placeholder appears only for an empty all-media album; any other album, even
        // an empty one, gets the grid.
        if (album.isAll() && album.isEmpty()) {
            (findViewById(R.id.flContainer) as FrameLayout).visibility = View.GONE
            (findViewById(R.id.flEmpty) as FrameLayout).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.flContainer) as FrameLayout).visibility = View.VISIBLE
            (findViewById(R.id.flEmpty) as FrameLayout).visibility = View.GONE
            // Each album switch replaces the fragment, and the class-name tag lets
            // onActivityResult find it to reload.
            val fragment = AlbumMediaFragment.newInstance(album)
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.flContainer,
                    fragment,
                    AlbumMediaFragment::class.java.simpleName
                )
                .commit()
        }
    }

    /**
     * Every selection change refreshes the button label and pushes the current uris and paths to
     * spec.listCallback, if one is set.
     */
    override fun onSelectionChanged() {
        updateSureButton()
        spec.listCallback?.onResult(
            selectedCollection.getSelectedUris(),
            selectedCollection.getSelectedPaths()
        )
    }

    /**
     * The preview gets the album, the tapped item and a bundle of the current selection; its
     * answer returns under REQUEST_CODE_PREVIEW.
     */
    override fun onMediaClick(album: Album?, item: Item, position: Int) {
        val intent = Intent(this@SelectorActivity, PreviewActivity::class.java).apply {
            putExtra("extra_album", album)
            putExtra(
                "extra_item",
                SelectedItem(item.uri(), item.mimeType)
            )
            putExtra(
                "extra_default_bundle",
                selectedCollection.toBundle()
            )
        }
        startActivityForResult(intent, REQUEST_CODE_PREVIEW)
    }

    /**
     * 请求摄像头权限
     */
    override fun requestCameraPermission() {
        requestPermissionsAndCapture(arrayOf(PermissionConstants.cameraPermission), REQUEST_CODE_IMAGES)
    }

    /**
     * Both callbacks compare the requestCode passed here, not the code argument they receive.
     */
    private fun requestPermissionsAndCapture(perms: Array<String>, requestCode: Int) {
        requestPermission(requestCode, perms, object : PermissionCallback {
            override fun onPermissionDenied(code: Int, permanentlyDenied: Boolean, perms: Array<String>) {
                if (requestCode == REQUEST_CODE_IMAGES) {
                    toastShort("您拒绝了相机权限，无法使用拍照功能,请在设置->应用管理->示例应用->权限中允许相关权限")
                }
            }

            // Once the permission is granted, the camera result returns under
            // REQUEST_CODE_CAPTURE. If capture is disabled, mediaCapture is null and nothing
            // starts.
            override fun onPermissionGranted(code: Int, perms: Array<String>) {
                if (requestCode == REQUEST_CODE_IMAGES) {
                    mediaCapture?.dispatchTakePicture(this@SelectorActivity,
                        REQUEST_CODE_CAPTURE
                    )
                }
            }
        })
    }

    /**
     * spec is the shared instance from SelectionSpec.getInstance, so clearing emptyMarker and
     * listCallback affects anyone who reads it later.
     */
    override fun resetSelection() {
        albumCollection.onDestroy()
        spec.emptyMarker = null
        spec.listCallback = null
    }
}
