/*
 * Opens the image picker for one review row and edits that row's selection. Both open calls
 * prefill the row's selectedImages, allow up to 9 images, and use the base code plus the row
 * position so that onActivityResult can find the row. Removal edits the lists directly and then
 * rebinds the row.
 */
package com.qihoo.mall.discussions.edit

import androidx.recyclerview.widget.RecyclerView

import com.qihoo.mall.discussions.data.DiscussionData
import com.qihoo.mall.discussions.edit.DiscussionsEditorActivity.Companion.IMAGE_SELECTION_REQUEST_CODE
import com.qihoo.mall.mnemosyne.MimeType
import com.qihoo.mall.mnemosyne.PictureSelector
import com.qihoo.mall.mnemosyne.engine.impl.DefaultImageEngine
import com.qihoo.mall.mnemosyne.entity.CaptureStrategy

class ImageSelectionListener(
    private val data: DiscussionData,
    private val adapter: DiscussionsEditorAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int
) : DiscussionImageAdapter.ImageActionListener {

    override fun onAddImage() {
        PictureSelector
            .create(adapter.activity)
            .mimeTypes(MimeType.ofImage())
            .countable(true)
            .maxSelectable(9)
            .capture(true)
            .selectedItems(data.selectedImages)
            .captureStrategy(CaptureStrategy(true, "com.qihoo.mall.provider", null))
            .imageEngine(DefaultImageEngine())
            .showSingleMediaType(true)
            .forResult(IMAGE_SELECTION_REQUEST_CODE + position)
    }

    /**
     * The parameter is the tapped image's start position in preview; the request code still uses
     * the row position through this.position.
     */
    override fun onImageClick(position: Int) {
        PictureSelector
            .create(adapter.activity)
            .mimeTypes(MimeType.ofImage())
            .countable(true)
            .maxSelectable(9)
            .capture(true)
            .selectedItems(data.selectedImages)
            .startPosition(position)
            .captureStrategy(CaptureStrategy(true, "com.qihoo.mall.provider", null))
            .imageEngine(DefaultImageEngine())
            .showSingleMediaType(true)
            .previewMode(true)
            .forResult(IMAGE_SELECTION_REQUEST_CODE + this.position)
    }

    override fun onRemoveImage(position: Int) {
        // Positions are shifted by one while fewer than 9 images are selected
        val offset = if (data.selectedImagePaths.size < 9) 1 else 0
        data.selectedImagePaths.removeAt(position - offset)
        data.selectedImages.removeAt(position - offset)
        adapter.notifyItemChanged(this.position)
    }
}
