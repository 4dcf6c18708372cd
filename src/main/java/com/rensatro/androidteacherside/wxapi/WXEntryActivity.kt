/*
 * Gives the package an entry activity whose behavior comes entirely from WXCallbackActivity.
 */
package com.rensatro.androidteacherside.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
