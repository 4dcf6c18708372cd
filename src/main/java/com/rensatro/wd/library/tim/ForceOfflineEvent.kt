package com.rensatro.wd.library.tim

/**
 * IM state for the screens: 0 forced offline, 1 signature expired, 2 login failed, 3 logged in
 * elsewhere.
 */
class ForceOfflineEvent(val type: Int)

/**
 * Posted when the IM login succeeds.
 */
class IMLoginSucc
