/*
 * Shows the signed-in user's avatar and name, and lets the user change either one or start a
 * password reset after a face check. For an avatar change, the picker returns an image, its
 * compressed file is uploaded to Qiniu, the resulting URL goes to presenter.updatePortrait, and
 * updatePortraitSuccess refreshes the image and the cached user in UserConfig. Name edits happen
 * in PersonalNameActivity, and the new name comes back through onActivityResult under that
 * activity's request code. For the password path, the captured face goes to presenter.checkFace,
 * and getUserIdByFaceSuccess opens ForgetPwdActivity only when the id that comes back matches the
 * current user.
 */
package com.rensatro.androidteacherside.ui.personal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.ui.login.ForgetPwdActivity
import com.rensatro.androidteacherside.ui.personal.presenter.PersonalPresenter
import com.rensatro.androidteacherside.ui.personal.view.PersonalView
import com.rensatro.wd.library.face.ui.CommonFaceActivity
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.gotoSinglePhotoPicker
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.showToast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig

class PersonalActivity(override val contentLayout: Int = R.layout.activity_personal) :
    MvpActivity<PersonalPresenter>(), PersonalView {

    companion object {
        fun start(context:Context) {
            context.startActivity(Intent(context, PersonalActivity::class.java))
        }
    }

    private val avatarLayout by bindView<View>(R.id.cl_avatar_layout)
    private val avatar by bindView<ImageView>(R.id.iv_avatar)
    private val nameLayout by bindView<View>(R.id.ll_name_layout)
    private val name by bindView<TextView>(R.id.tv_name)
    private val pwd by bindView<View>(R.id.tv_change_pwd)

    override fun initData(savedInstanceState: Bundle?) {

        setTitle(R.string.personal_title)

        initView()
        initEvent()

    }

    private fun initView(){

        val user = UserConfig.userInfo
        if(user!=null){
            avatar.load(user.photo ?: "", true, R.mipmap.default_avatar)
            name.text = user.userName
        }else{
            // With no cached user, the screen closes at once instead of showing empty fields.
            finish()
        }

    }

    private fun initEvent() {
        avatarLayout.setOnClickListener {
            // The picked and cropped image comes back in onActivityResult under
            // PictureConfig.CHOOSE_REQUEST.
            gotoSinglePhotoPicker(enableCrop = true, circleDimmedLayer = true)
        }
        nameLayout.setOnClickListener {
            // The current label text is passed as the starting value, and the edited name returns
            // under PersonalNameActivity.requestCode.
            PersonalNameActivity.start(this@PersonalActivity, name.text.toString())
        }
        pwd.setOnClickListener {
            // Verify the face first; the captured face is then checked against the user
            CommonFaceActivity.startActivityForResult(this@PersonalActivity, R.string.face_verification, true) {
                presenter.checkFace(it)
            }
        }
    }

    /**
     * Shows the progress dialog and uploads the local file; only the success callback is handled
     * here, and it passes the remote image URL to the presenter.
     */
    private fun upload(url:String){
        CommonProgressDialog.show(this@PersonalActivity)

        QiniuUploadHelper.uploadFile(url, object : QiniuUploadHelper.IUploadCallBack {
            override fun onUploadSucceed(imageUrl: String) {
                presenter.updatePortrait(imageUrl)
            }
        })
    }

    override fun getUserIdByFaceSuccess(userId: String, faceUrl: String) {
        // The face lookup returns the id of the user the face belongs to, and the current user id
        // is compared as a string, so a face matching a different account gets a toast instead of
        // the reset screen.
        if (TextUtils.equals(userId, UserConfig.userId.toString())) {
            ForgetPwdActivity.start(this@PersonalActivity, userId, faceUrl)
        } else {
            showToast("用户不存在")
        }
    }

    override fun getUserIdByFaceFailed(message: String) {
        showToast(message)
    }


    override fun updatePortraitSuccess(url:String) {
        showToast("头像上传成功")
        avatar.load(url,true,R.mipmap.default_avatar)

        val user = UserConfig.userInfo

        // The new URL is written into the cached user and saved, so later reads of
        // UserConfig.userInfo see it; with no cached user, only the image view changes.
        user?.let {
            it.photo = url
            UserConfig.saveUser(user)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK, such as a cancelled picker, are ignored here but still
        // reach super.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    if (data != null) {
                        val selectList = PictureSelector.obtainMultipleResult(data)

                        // Only the first selection is used, since the picker is opened for a
                        // single photo, and the compressed path is uploaded rather than the
                        // original file.
                        val localMedia = selectList[0]
                        upload(localMedia.compressPath)
                    }
                }

                PersonalNameActivity.requestCode->{
                    if (data != null) {
                        name.text = data.getStringExtra(PersonalNameActivity.NAME_KEY)
                    }

                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
