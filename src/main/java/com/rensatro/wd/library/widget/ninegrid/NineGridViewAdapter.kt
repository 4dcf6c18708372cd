package com.rensatro.wd.library.widget.ninegrid

import android.content.Context
import android.widget.ImageView
import com.luck.picture.lib.entity.LocalMedia

/**
 * The pictures of a [NineGridView], how each is loaded and what a tap does.
 */
abstract class NineGridViewAdapter(val context: Context, imageInfo: List<LocalMedia>) {

    val imageInfo: MutableList<LocalMedia> = imageInfo.toMutableList()

    abstract fun onImageItemClick(position: Int, imageInfo: MutableList<LocalMedia>)

    abstract fun loadImage(image: ImageView, url: String)
}
