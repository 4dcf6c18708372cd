package com.rensatro.wd.library.bean

/**
 * The latest app version the server offers: its version name and the APK's address.
 */
class VersionBean(var versionCode: String = "", var downloadUrl: String = "")
