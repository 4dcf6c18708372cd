/*
 * Base for media screens that sets the onCreate order: grey immersive bars, the subclass's
 * contentLayout, the shared back icon wired to onBackPressed, then initData.
 */
package com.rensatro.wd.library.ui.media

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.rensatro.wd.library.ui.base.BaseActivityInterFace
import com.luck.picture.lib.R
import com.luck.picture.lib.immersive.ImmersiveManage

abstract class MediaActivity :AppCompatActivity(),BaseActivityInterFace{
    private fun immersive() {
        val color = ContextCompat.getColor(this, R.color.bar_grey)
        ImmersiveManage.immersiveAboveAPI23(this, color, color, false)
    }

    /**
     * Final, so subclasses change behaviour only through contentLayout and initData.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersive()
        setContentView(contentLayout)
        // The safe call lets a layout omit the back icon, since findViewById then returns null.
        findViewById<ImageView>(com.rensatro.wd.library.R.id.iv_common_back)?.setOnClickListener{
            onBackPressed()
        }
        initData(savedInstanceState)
    }
}
