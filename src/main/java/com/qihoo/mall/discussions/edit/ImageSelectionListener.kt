package com.qihoo.mall.discussions.edit

import androidx.recyclerview.widget.RecyclerView

import com.qihoo.mall.discussions.data.DiscussionData
import com.qihoo.mall.discussions.edit.DiscussionsEditorActivity.Companion.IMAGE_SELECTION_REQUEST_CODE
// import com.qihoo.mall.mnemosyne.MimeType  // UNJOINED: mnemosyne
// import com.qihoo.mall.mnemosyne.PictureSelector  // UNJOINED: mnemosyne
// import com.qihoo.mall.mnemosyne.engine.impl.DefaultImageEngine  // UNJOINED: mnemosyne
// import com.qihoo.mall.mnemosyne.entity.CaptureStrategy  // UNJOINED: mnemosyne

class ImageSelectionListener(
    private val data: DiscussionData,
    private val adapter: DiscussionsEditorAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int
) : DiscussionImageAdapter.ImageActionListener {

    override fun onAddImage() {
        // PictureSelector  // UNJOINED: mnemosyne
            // .create(adapter.activity)  // UNJOINED: mnemosyne
            // .mimeTypes(MimeType.ofImage())  // UNJOINED: mnemosyne
            // .countable(true)  // UNJOINED: mnemosyne
            // .maxSelectable(9)  // UNJOINED: mnemosyne
            // .capture(true)  // UNJOINED: mnemosyne
            // .selectedItems(data.selectedImages)  // UNJOINED: mnemosyne
            // .captureStrategy(CaptureStrategy(true, "com.qihoo.mall.provider", null))  // UNJOINED: mnemosyne
            // .imageEngine(DefaultImageEngine())  // UNJOINED: mnemosyne
            // .showSingleMediaType(true)  // UNJOINED: mnemosyne
            // .forResult(IMAGE_SELECTION_REQUEST_CODE + position)  // UNJOINED: mnemosyne
    }

    /**
     * position here is the tapped image. The item position is this.position, used for the request
     * code.
     */
    override fun onImageClick(position: Int) {
        // PictureSelector  // UNJOINED: mnemosyne
            // .create(adapter.activity)  // UNJOINED: mnemosyne
            // .mimeTypes(MimeType.ofImage())  // UNJOINED: mnemosyne
            // .countable(true)  // UNJOINED: mnemosyne
            // .maxSelectable(9)  // UNJOINED: mnemosyne
            // .capture(true)  // UNJOINED: mnemosyne
            // .selectedItems(data.selectedImages)  // UNJOINED: mnemosyne
            // .startPosition(position)  // UNJOINED: mnemosyne
            // .captureStrategy(CaptureStrategy(true, "com.qihoo.mall.provider", null))  // UNJOINED: mnemosyne
            // .imageEngine(DefaultImageEngine())  // UNJOINED: mnemosyne
            // .showSingleMediaType(true)  // UNJOINED: mnemosyne
            // .previewMode(true)  // UNJOINED: mnemosyne
            // .forResult(IMAGE_SELECTION_REQUEST_CODE + this.position)  // UNJOINED: mnemosyne
    }

    override fun onRemoveImage(position: Int) {
        // Positions are shifted by one while fewer than 9 images are selected
        val offset = if (data.selectedImagePaths.size < 9) 1 else 0
        // For example, with 3 images a tap at grid slot 2 removes index 1. With 9 images there is
        // no shift. Both lists lose the same index so they stay aligned.
        data.selectedImagePaths.removeAt(position - offset)
        // data.selectedImages.removeAt(position - offset)  // UNJOINED: mnemosyne
        adapter.notifyItemChanged(this.position)
    }
}
